/*
 * Runs one online two-player card game in landscape on top of the Firebase Realtime Database, with
 * the local player's name from preferences and the game, opponent and challenger ids from a JSON
 * intent extra. A value listener on Games/<gameId> redraws both hands, the board card and the turn
 * text on every change, and an empty hand hands off to endGame, which settles wins, losses and
 * coins in one multi-path update and then opens the won or lost screen. Card taps go through
 * myCardListener, checkForWhot and play; market taps go through goMarket, pickAcard and reshuffle.
 * Chat is written by sendMessageFire, mirrored into a local offlineDbManager store by
 * fireRetrieveMessages and shown by a polling loop. Three Handler loops (clock, messages, news)
 * share the inFocus flag, keep rescheduling only while it is true, and have guard flags so each
 * runs as a single chain.
 */
package com.valdetra.cardAfrik;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Activity for a live game; many fields below are shared between Firebase callbacks, Handler
 * runnables and the inner listener classes, so they hold the state of the current game for the
 * whole screen.
 */
public class onlineBoard extends crash2 {

    /**
     * theClickListen reads this as a finished-game marker: 1 opens the won screen and 2 opens the
     * lost screen; any other value lets the tap be handled as a card choice.
     */
    int wonInt;
    /**
     * Counter used by theAdds while it schedules one runnable per stored ad image.
     */
    int adIndex;
    /**
     * Number of locally stored ad images, read when theAdds starts a cycle and compared with each
     * runnable's index to find the last one.
     */
    int syze;
    /**
     * Number of news items at the moment the news loop starts; the loop's index is compared
     * against it on every tick.
     */
    int syze2;
    /**
     * Stake taken from the optional "xtraStake" field of the intent extra, "0" when that field is
     * absent; it goes only into the local datacollect records, while the coin settlement uses the
     * Stake value read from ActiveGamesList.
     */
    String actualBet;
    /**
     * Set by endGame: reset to "0", then replaced with the user's stored totalAmountWon if that
     * node exists, and raised by the settled stake when the local player wins.
     */
    String totalAmountWon;
    String MyCardspath="Games/neduVrsogoo/MyCards";
    String onBoardCardPath="Games/neduVrsogoo/OnBoardCards";
    /**
     * logedInAs and opponent are user names compared against card owners, turn, wonBy and Status
     * values in the database, while prefUserId and opponentUserId are the keys used under Users/.
     * unique and chat_id both come from produceChatId, so ActiveGamesList and Chat entries for a
     * game are keyed by the sorted pair of names.
     */
    String  logedInAs,prefHeadlines,prefMessageOppHow,
            prefUserId,
            xtraChallenger,
            xtraChallenged,
            opponentUserId,
            opponent,
            xtraGameId,
            theChallenger,theChallenged,
            win_message,
            opponentImage,
            competitionName,unique,chat_id,gameId,turnTimeText,returnedNews="News Headlines";

    String Gpage;
    AdView mAdView;
    AdRequest adRequest;
    String universalOpponent,prefSound;
    TextView admob;
    ImageView imMarket,imO,im,boardImgeView,addImageViewBackground;
    TextView marq,needTv,turnTimeLinear,turnLinear;
    String altCardShape,opponentName,opponentUserName,
            prefMessage,page;
    String boardCardValue;
    /**
     * Replaced by a sound made from R.raw.reqpensound in the delayed start runnable; if that
     * creation fails, this empty player stays and start() on it throws inside the try in
     * buzzClicked.
     */
    MediaPlayer buzzSound= new MediaPlayer();
    MediaPlayer playedSound = new MediaPlayer();
    ImageView addImageView;

    /**
     * admobrelon receives the banner AdView created in onStart.
     */
    RelativeLayout admobRelativeId,admobrelon;
    LinearLayout logedInAslinear,opponentsLinear;
    /**
     * Sizes filled by the delayed layout runnable in onCreate; mainRelayHeightOver3 is the board
     * height divided by divide, not by three.
     */
    int divide,mainRelayHeightOver3,init,mainRelayWidthOver4;
    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams param2;
    /**
     * True from onStart/onResume until onPause/onStop/onDestroy or until a result screen is
     * opened; the Handler loops reschedule only while it is true, timeLoopHandle writes nothing
     * when it is false, and result redirects check it so only one redirect fires.
     */
    boolean inFocus;
    /**
     * Each flag is set while its Handler chain is scheduled and cleared by the chain's own tick
     * when it finds inFocus false, so a restart never creates a second chain.
     */
    boolean clockLooping,messagesLooping,newsLooping;
    /**
     * Kept so onStop can detach exactly the listeners attached in onStart.
     */
    DatabaseReference gamesRef,chatRef;
    ValueEventListener gamesListener,chatListener;

    /**
     * D shows a received board message, dialog shows the shape picker for the w1 to w5 cards.
     */
    Dialog D;
    Dialog dialog;
    String pressedCardKey,pressedCardValue;
    private FirebaseAuth mAuth;
    FloatingActionButton calloutbuttonid,buzzButton;

    /**
     * Sets up the screen: reads identity from preferences and the game description from the
     * intent, wires views, schedules layout sizing and the first loops, and computes the chat and
     * game keys; Firebase listeners are attached later in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        System.out.println("onCreate>>>>>onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_board);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        logedInAs =getThePref("prefUsername");
        prefUserId=getThePref("prefUserId");
        actualBet ="0";


        // The "xtra" extra is a JSON string; a parse failure is only logged and leaves the game
        // ids and opponent null, which later Firebase paths built from them depend on.
        Bundle extras = getIntent().getExtras();
        String xtra = extras.getString("xtra");
        try {
            System.out.println("the problem STARTS"+xtra);
            JSONObject jExtra = new JSONObject(xtra);
            xtraChallenger=jExtra.getString("challenger");
            xtraChallenged=jExtra.getString("challenged");
            // "opponent" in the extra is the other player's user id, kept for the Users/ paths;
            // the opponent's name is derived below.
            opponentUserId=jExtra.getString("opponent");
            xtraGameId=jExtra.getString("GameId");

            if(jExtra.has("xtraStake")){
                actualBet=jExtra.getString("xtraStake");
            }

            // The opponent name is whichever of the two names is not the local user, for example
            // challenger "ada", challenged "ben" and logged in as "ben" gives opponent "ada".
            if(xtraChallenger.equals(logedInAs)){
                opponent=xtraChallenged;
            }else{
                opponent=xtraChallenger;
            }

            System.out.println("xtraChallenger: "+xtraChallenger+" xtraChallenged  "+xtraChallenged+"opponent: "
                    +opponent+"logedInAs: "+logedInAs+"opponentUserId :"+opponentUserId);
        }catch(Exception e){
            System.out.println("the problem Exception"+e);
        }




        // Fixed strings; competitionName is what every result screen receives as its "compete"
        // extra.
        win_message="win_message";
        opponentImage="img";
        competitionName="compete";

        System.out.println("win_message message for onlineB: "+win_message);
        System.out.println("win_message opponentImage onlineB: "+opponentImage);
        System.out.println("win_message competitionName onlineB: "+competitionName);

        SharedPreferences myPrefs = this.getSharedPreferences("myPref",MODE_PRIVATE);
        // Reads the same preference key as the getThePref call above, so logedInAs keeps the same
        // value.
        logedInAs= myPrefs.getString("prefUsername",null);
        prefMessage= myPrefs.getString("prefMessage",null);
        prefSound=myPrefs.getString("prefSound",null);


        prefHeadlines= myPrefs.getString("prefHeadline",null);
        prefMessageOppHow=myPrefs.getString("prefToMessageUser",null);

        marq=(TextView) findViewById(R.id.marqId);
        marq.setGravity(Gravity.CENTER_VERTICAL);
        marq.setTextColor(Color.parseColor("#ffffff"));
        marq.setSelected(true);
        turnTimeLinear=(TextView) findViewById(R.id.turnTimeLinearId);
        turnLinear=(TextView) findViewById(R.id.turnTextViewId);
        turnTimeLinear.setSelected(true);
        turnLinear.setSelected(true);
        turnLinear.setSingleLine(true);
        turnTimeLinear.setPadding(10,10,10,10);
        turnTimeLinear.setGravity(Gravity.CENTER_VERTICAL);
        calloutbuttonid=(FloatingActionButton) findViewById(R.id.calloutbuttonid);
        buzzButton =(FloatingActionButton) findViewById(R.id.buzzId);
        boardImgeView=(ImageView)findViewById(R.id.imageViewOnboardId);

        divide=4;

        addImageView=(ImageView)findViewById(R.id.addsImageView);

        addImageViewBackground=(ImageView)findViewById(R.id.addsBackgroundId);

        // inFocus is still false here because onStart has not run yet, so only the offline toast
        // has an effect at this point.
        if(isNetworkAvailable())
        {
            if(inFocus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                }
            }
        }else{
            Toast.makeText(this,"No Internet Connection", Toast.LENGTH_LONG).show();
        }

        logedInAslinear=(LinearLayout) findViewById(R.id.phoneOwnerLinearHorizontalLayoutId);
        opponentsLinear=(LinearLayout) findViewById(R.id.oponentLinearLayoutHorizontalID);
        imMarket=(ImageView) findViewById(R.id.marketViewId);
        calloutbuttonid.setOnClickListener(new messageListen());


        altCardShape="none";
        // size the card rows once the main layout has been measured
        Handler Ha1 = new Handler();
        Ha1.postDelayed(new Runnable(){
            @Override
            public void run(){
                RelativeLayout relay = (RelativeLayout)findViewById(R.id.mainRelateId);
                // The 20 ms delay lets the main layout be measured first. Both card rows, the
                // market image and the board card get a quarter of the height, the marquee three
                // quarters of the width and the two turn views a third; for a 2000 by 1000 layout
                // that gives rows 250 high, a 1500 wide marquee and 666 wide turn views.
                mainRelayHeightOver3=relay.getMeasuredHeight()/divide;
                mainRelayWidthOver4=relay.getMeasuredWidth()/4;

                int wided=relay.getMeasuredWidth()/3;
                int wided2=relay.getMeasuredWidth()/5;

                int marqWidHalf=relay.getMeasuredWidth()*3/4;

                HorizontalScrollView relay2 = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                ViewGroup.LayoutParams params2 = relay2.getLayoutParams();
                params2.height = mainRelayHeightOver3;
                relay2.requestLayout();

                HorizontalScrollView relay3 = (HorizontalScrollView) findViewById(R.id.oponentScrollViewId);
                ViewGroup.LayoutParams params3 = relay3.getLayoutParams();
                params3.height = mainRelayHeightOver3;
                relay3.requestLayout();


                ImageView relay4 = (ImageView) findViewById(R.id.marketViewId);
                ViewGroup.LayoutParams params4 = relay4.getLayoutParams();
                params4.height = mainRelayHeightOver3;
                relay4.requestLayout();

                ImageView relay6 = (ImageView) findViewById(R.id.imageViewOnboardId);
                ViewGroup.LayoutParams params6 = relay6.getLayoutParams();

                params6.height = mainRelayHeightOver3;
                relay6.requestLayout();


                marq.getLayoutParams().width =marqWidHalf;
                marq.requestLayout();

                turnTimeLinear.getLayoutParams().width =wided;
                turnTimeLinear.requestLayout();

                turnLinear.getLayoutParams().width =wided;
                turnLinear.requestLayout();
            }
        }, 20);



        final ProgressBar pb=(ProgressBar)findViewById(R.id.progressBarId);
        final ProgressBar pbMarkey=(ProgressBar)findViewById(R.id.progressBarMarkeyId);
        pb.setVisibility(View.INVISIBLE);
        pbMarkey.setVisibility(View.INVISIBLE);

        Handler Ha= new Handler();
        // After 500 ms the news and message loops start and the buzz sound is created; the guard
        // flags in those loops stop onResume's startLoops from making a second chain.
        Ha.postDelayed(new Runnable(){
            @Override
            public void run(){
                theNews();
                messageLoop();
                try{
                    buzzSound = MediaPlayer.create(onlineBoard.this, R.raw.reqpensound);
                }catch (Exception e){}
            }
        }, 500);


        Handler HaC= new Handler();
        HaC.postDelayed(new Runnable(){
            @Override
            public void run(){

            }
        }, 500);

        needTv=(TextView) findViewById(R.id.needTvId);
        needTv.setText(null);

        // One LayoutParams object shared by every card ImageView: wrapped width and parent height,
        // so each card takes the row height set by the layout runnable.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        marq.setText("When time is up the player with the highest delay looses");

        // Computed last because produceChatId needs opponent set; with "ben" and "ada" both become
        // "adaVrsben".
        chat_id=produceChatId();
        unique=produceChatId();

    }
    /**
     * Returns null when the key is not stored.
     */
    public String getThePref(String key){
        SharedPreferences myPrefs = this.getSharedPreferences("myPref",MODE_PRIVATE);
        String returneded = myPrefs.getString(key,null);
        return returneded;
    }



    /**
     * Order matters: GeneralCards attaches the game listener, loopDelay starts the clock if it is
     * not already running, and fireRetrieveMessages attaches the chat listener; onStop removes
     * both listeners, so each visible period gets exactly one of each.
     */
    @Override
    protected void onStart ()

    {

        super.onStart();
        inFocus=true;

        GeneralCards();
        loopDelay();
        fireRetrieveMessages();


        // Ads are shown only when the local store answers "yes"; the stored unit record is JSON
        // with "admain" and "adunit", and any failure here is logged without affecting the game.
        try {

            offlineDbManager myne =new offlineDbManager(onlineBoard.this,null,null,1);
            String myBool =myne.showAds();
            if(myBool.equalsIgnoreCase("yes")) {
                String returnedResult= myne.selectUnitId("online_board");
                System.out.println("adds gate 2:");
                JSONObject returnedResultStructured = new JSONObject(returnedResult);
                System.out.println("adds gate 3:");
                final String admain = returnedResultStructured.getString("admain");
                final String adunit = returnedResultStructured.getString("adunit");
                System.out.println("admain second:" + admain + " adunit: " + adunit);
                System.out.println("adds gate 4:");
                Handler h = new Handler();
                // The banner view is created and added after 100 ms; the load below is posted at
                // 1500 ms so it runs after this view and its AdRequest exist.
                h.postDelayed(new Runnable() {
                    public void run() {
                        System.out.println("adds gate 5:");
                        MobileAds.initialize(onlineBoard.this,admain);
                        admobrelon=(RelativeLayout)findViewById(R.id.admobrelon);
                        mAdView = new AdView(onlineBoard.this);

                        System.out.println("adds gate 6:");

                        System.out.println("adds gate 7:");
                        mAdView.setAdUnitId(adunit);
                        System.out.println("adds gate 8:");
                        mAdView.setAdSize(AdSize.BANNER);
                        admobrelon.addView(mAdView);
                        System.out.println("adds gate 9:");
                        adRequest= new AdRequest.Builder().build();

                        System.out.println("adds gate 10:");


                    }
                }, 100);
                Handler h1 = new Handler();
                h1.postDelayed(new Runnable() {
                    public void run() {
                        // Loads the banner and then fetches the in-house ad image from
                        // general/addsImages.
                        mAdView.loadAd(adRequest);
                        retrieveAddPics();
                    }
                }, 1500);


            }
        } catch (Exception e){
            System.out.println("Not Adds error  in"+e);

        }


        // logedInAs is refreshed from preferences on every start; the fallback "none" applies only
        // if reading preferences throws.
        try {

            SharedPreferences myPrefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
            logedInAs = myPrefs.getString("prefUsername", null);
        }catch (Exception e){
            System.out.println("Not logged in"+e);
            logedInAs="none";
        }

    }

    /**
     * Once the window has a size, both ad image views are held to a third of the marquee width.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final int calloutWidth= calloutbuttonid.getWidth();
        final int calloutHeight= calloutbuttonid.getHeight();
        final int heighgt1= marq.getHeight();
        final int width1= marq.getWidth()/3;

        addImageView.setMaxWidth(width1);
        addImageView.setMinimumWidth(width1);

        addImageViewBackground.setMaxWidth(width1);
        addImageViewBackground.setMinimumWidth(width1);
    }


    // knows if network is available
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }


    /**
     * Attaches the long-lived listener on Games/<gameId>. Each card is a child whose key is the
     * card name and whose value is its owner: the local name, the opponent's name, "market_card"
     * or "shuffle"; the "details" child holds the turn, board card and timer fields. Every change
     * clears and rebuilds both hands.
     */
    public void GeneralCards(){

        try{

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("Games").child(xtraGameId);
            gamesRef = myRef;
            gamesListener = myRef.orderByValue().addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot){
                    // One click listener instance is shared by all of the local player's cards; it
                    // identifies the card through the view tag.
                    final myCardListener mycardClickListener = new myCardListener();
                    logedInAslinear.removeAllViews();
                    opponentsLinear.removeAllViews();
                    System.out.println("dataSnapshot  Key::"+dataSnapshot);
                    // A present details/turn means the game is running; its absence means the game
                    // node was deleted or not written yet and is handled in the else branch.
                    if(dataSnapshot.child("details").child("turn").exists()) {

                        System.out.println("dataSnapshot  details exists!!::");
                        try {
                            String onboardCard = dataSnapshot.child("details").child("onboardCard").getValue().toString();
                            String turn =dataSnapshot.child("details").child("turn").getValue().toString();
                            String altCardShape= dataSnapshot.child("details").child("altCardShape").getValue().toString();
                            String returnedCard="need"+altCardShape;

                            // With no chosen shape the board card's own image is shown. When a
                            // shape was chosen and the board card is one of w1 to w5, the image
                            // for "need" plus that shape is shown, for example altCardShape "star"
                            // gives drawable "needstar".
                            if(altCardShape.equalsIgnoreCase("none")) {
                                int boardCardImageId = getResources().getIdentifier(onboardCard, "drawable", getPackageName());
                                boardImgeView.setImageResource(boardCardImageId);
                            }else{
                                if(onboardCard.equalsIgnoreCase("w1")||onboardCard.equalsIgnoreCase("w2")||onboardCard.equalsIgnoreCase("w3")||onboardCard.equalsIgnoreCase("w4")||onboardCard.equalsIgnoreCase("w5")){
                                    int boardCardImageId = getResources().getIdentifier(returnedCard, "drawable", getPackageName());
                                    boardImgeView.setImageResource(boardCardImageId);
                                }else{
                                    int boardCardImageId = getResources().getIdentifier(onboardCard, "drawable", getPackageName());
                                    boardImgeView.setImageResource(boardCardImageId);
                                }
                            }

                            // The turn value is a user name; it becomes "Your turn" for the local
                            // player or "<name>'s turn" otherwise.
                            if(turn.equalsIgnoreCase(logedInAs)){
                                turn="Your turn";
                            }else{
                                turn=turn+"'s turn";
                            }
                            turnLinear.setText(turn);

                            List<String> listOfMyCards = new ArrayList<String>();
                            List<String> listOfOpponentCards = new ArrayList<String>();

                            // The "details" child's value is a map, so it matches none of the
                            // owner names and is skipped; cards marked "shuffle" are also skipped
                            // and appear nowhere.
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                String   cardName = snapshot.getKey();
                                Object cardOwner =snapshot.getValue();

                                // Local cards are face up, tagged with the card name and
                                // clickable; opponent cards all show the back image, and any
                                // market card sets the single market image.
                                if(cardOwner.equals(logedInAs)) {
                                    listOfMyCards.add("cardName");
                                    im= new ImageView(onlineBoard.this);
                                    im.setTag(cardName);
                                    int imId = getResources().getIdentifier(cardName, "drawable", getPackageName());
                                    im.setImageResource(imId);
                                    im.setOnClickListener(mycardClickListener);
                                    im.setLayoutParams(params);
                                    logedInAslinear.addView(im);

                                }else{
                                    if(cardOwner.equals(opponent)){

                                        imO = new ImageView(onlineBoard.this);
                                        int imId = getResources().getIdentifier("backofcard", "drawable", getPackageName());
                                        imO.setImageResource(imId);
                                        imO.setLayoutParams(params);

                                        opponentsLinear.addView(imO);
                                        listOfOpponentCards.add("cardName");
                                        System.out.println("cardOwner:" + cardOwner+" opponent:"+opponent);
                                    }else{
                                        if(cardOwner.equals("market_card")) {
                                            int imId = getResources().getIdentifier("backofcard", "drawable", getPackageName());
                                            imMarket.setImageResource(imId);
                                        }
                                    }
                                }


                            }

                            // The local hand is checked first, so if both hands were empty the
                            // local player would be named winner. The listener is removed before
                            // endGame because endGame deletes this game node, and the removed
                            // listener then cannot react to that deletion.
                            if(listOfMyCards.isEmpty()){
                                Toast.makeText(onlineBoard.this, logedInAs + " won", Toast.LENGTH_LONG).show();
                                myRef.removeEventListener(this);
                                endGame(logedInAs,"notSet");
                            }else{
                                if(listOfOpponentCards.isEmpty()){
                                    Toast.makeText(onlineBoard.this, opponent + " won", Toast.LENGTH_LONG).show();
                                    myRef.removeEventListener(this);
                                    endGame(opponent,"notSet");
                                }
                            }


                        }catch(Exception e){
                            System.out.println("Onlineboard data snapshot for general cards error:: "+e);
                            // Any missing details field or other failure while drawing opens the
                            // online screen on top of this one.
                            Intent myInt=new Intent(onlineBoard.this,online.class);
                            startActivity(myInt);
                        }
                    }else{

                        // Watches the game's ActiveGamesList entry and opens the won or lost
                        // screen once its Status holds one of the two names; any other Status
                        // keeps the listener attached.
                        if(!dataSnapshot.child("details").child("turn").exists()){

                            System.out.println("dataSnapshot  details NOT DOES exists!!::");
                            FirebaseDatabase fb = FirebaseDatabase.getInstance();
                            DatabaseReference myRef2 = fb.getReference("ActiveGamesList/"+unique);


                            // the game node is gone: follow the final status of the game
                            myRef2.addValueEventListener(new ValueEventListener() {

                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Status is compared with user names, the same values endGame
                                    // writes as the winner.
                                    String status = dataSnapshot.child("Status").getValue().toString();
                                    if(status.equalsIgnoreCase(logedInAs)){
                                        myRef2.removeEventListener(this);
                                        Intent earning = new Intent(onlineBoard.this,YouWonOnline.class);
                                        earning.putExtra("xtraGameId",xtraGameId);
                                        earning.putExtra("user1",xtraChallenger);
                                        earning.putExtra("user2",xtraChallenged);
                                        earning.putExtra("opponentUserId",opponentUserId);
                                        earning.putExtra("prefUserId",prefUserId);
                                        earning.putExtra("unique",unique);
                                        earning.putExtra("compete",competitionName);

                                        // inFocus is cleared before finishing so the loops stop
                                        // and no other redirect runs.
                                        inFocus=false;
                                        onlineBoard.this.finish();
                                        startActivity(earning);
                                    }else{
                                        if(status.equalsIgnoreCase(opponent)){
                                            myRef2.removeEventListener(this);
                                            Intent earning = new Intent(onlineBoard.this,youLostOnline.class);
                                            earning.putExtra("xtraGameId",xtraGameId);
                                            earning.putExtra("user1",xtraChallenger);
                                            earning.putExtra("user2",xtraChallenged);
                                            earning.putExtra("opponentUserId",opponentUserId);
                                            earning.putExtra("prefUserId",prefUserId);
                                            earning.putExtra("unique",unique);
                                            earning.putExtra("compete",competitionName);
                                            inFocus=false;
                                            onlineBoard.this.finish();
                                            startActivity(earning);
                                        }
                                    }

                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });

                        }
                    }
                }



                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }catch (Exception e){

            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Settles a finished game in three chained single reads: the ActiveGamesList entry, the local
     * user's Users node, then the opponent's Users node. Only after all three does it build one
     * multi-path update; timeup "notSet" means the game ended by an empty hand, anything else is
     * written as the game's timer value.
     */
    private void endGame(final String  winner,String timeup) {
        String detailsD = "logedInAs::"+logedInAs+" wonBy"+winner+" totalAmountWon:: "+totalAmountWon;
        insertData(detailsD,null);
        offlineDbManager myne= new offlineDbManager(onlineBoard.this,null,null,1);
        myne.datacollect("gid",String.valueOf(new Date().getTime()/1000),"user won  gate 2","LogedInAs:"+logedInAs+",winner"+winner+" opponent"+opponent+", Bet amount"+actualBet);
        // Paths end with "/" so field names can be appended directly.
        final String pathToActive = "ActiveGamesList/"+unique+"/";
        final String pathToLogedInAs = "Users/"+prefUserId+"/";
        totalAmountWon="0";

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference();
        final DatabaseReference ref = database.getReference("ActiveGamesList/"+unique);

        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                System.out.println("length: dataSnapshot1:"+dataSnapshot);
                // Every field read here must exist; a missing one makes getValue() null and
                // toString() throw inside the callback, so nothing is settled.
                String competitionName = dataSnapshot.child("competition").getValue().toString();
                final String retStatus = dataSnapshot.child("Status").getValue().toString();
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String player1=dataSnapshot.child("player1").getValue().toString();
                final String player2=dataSnapshot.child("player2").getValue().toString();
                final String name=dataSnapshot.child("name").getValue().toString();
                final String additionalGameLengthInt=dataSnapshot.child("length").getValue().toString();

                database.getReference("Users/"+prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String logedInAsWins = dataSnapshot.child("Wins").getValue().toString();
                        String logedInAsLoses = dataSnapshot.child("Loses").getValue().toString();
                        String logedInAsCoins = dataSnapshot.child("Coins").getValue().toString();
                        if(dataSnapshot.child("totalAmountWon").exists()){
                            totalAmountWon= dataSnapshot.child("totalAmountWon").getValue().toString();
                        }
                        // opponentUserId is recomputed from the stored player ids, replacing the
                        // value from the intent.
                        if(player1.equalsIgnoreCase(prefUserId)){
                            opponentUserId=player2;

                        }
                        else{
                            opponentUserId=player1;
                        }
                        System.out.println("newstake:stake:"+stake);
                        database.getReference("Users/"+opponentUserId).addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                String opponentWins = dataSnapshot.child("Wins").getValue().toString();
                                String opponentLoses = dataSnapshot.child("Loses").getValue().toString();
                                String opponentCoins = dataSnapshot.child("Coins").getValue().toString();
                                // only settle a game whose status has not been decided yet
                                if(retStatus.equalsIgnoreCase(logedInAs)||retStatus.equalsIgnoreCase(opponent)){

                                }else{
                                    // The winner receives percentageStake of the stored Stake, for
                                    // example Stake "100" adds 180 coins; the loser only gains a
                                    // loss. Status becomes the winner's name, which also makes a
                                    // later call return early, and Games/<gameId> is deleted in
                                    // the same update.
                                    Map map = new HashMap();
                                    int newstake=percentageStake(stake);
                                    System.out.println("newstake::"+newstake);
                                    // A winner that matches neither player, such as "notSet",
                                    // leaves this map without score changes, and redirectIfWon
                                    // then opens nothing.
                                    if(winner.equalsIgnoreCase(logedInAs)){
                                        int TAW=Integer.parseInt(totalAmountWon);
                                        int Loses = Integer.parseInt(opponentLoses)+1;
                                        int Wins = Integer.parseInt(logedInAsWins)+1;
                                        // The running total grows by the same amount added to
                                        // coins, for example a stored total of 400 and a stake of
                                        // 100 gives 580.
                                        int newTotalAomuntWon=TAW+newstake;
                                        int Coins = Integer.parseInt(logedInAsCoins) + newstake;//10%comm removed
                                        System.out.println("newstake: newCoinCount:"+Coins);
                                        map.put(pathToLogedInAs+"Wins" , String.valueOf(Wins) );
                                        map.put(pathToLogedInAs+"totalAmountWon" , String.valueOf(newTotalAomuntWon) );
                                        map.put(pathToLogedInAs+"Coins" ,String.valueOf(Coins) );
                                        map.put("Users/"+opponentUserId+"/Loses" , String.valueOf(Loses) );
                                        map.put("ActiveGamesList/"+unique+"/Status" , winner );
                                        map.put("Games/"+xtraGameId,null);

                                    }
                                    else{
                                        if(winner.equalsIgnoreCase(opponent)){
                                            int Wins = Integer.parseInt(opponentWins) +1;
                                            int Loses = Integer.parseInt(logedInAsLoses) + 1;
                                            int Coins = Integer.parseInt(opponentCoins) + newstake;
                                            map.put("Users/"+opponentUserId+"/Coins", Coins);
                                            map.put("Users/"+opponentUserId+"/Wins", Wins);
                                            map.put(pathToLogedInAs+"Loses", Loses);
                                            map.put("ActiveGamesList/"+unique+"/Status" , winner );
                                            map.put("Games/"+xtraGameId,null);
                                        }
                                    }
                                    // Timer-based endings record their reason on the
                                    // ActiveGamesList entry.
                                    if(!timeup.equalsIgnoreCase("notSet")) {

                                        map.put(pathToActive + "timer", timeup);
                                    }

                                    // The redirect waits for the update to finish, whether it
                                    // succeeded or failed.
                                    myRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                                            redirectIfWon(winner);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Takes 90 percent of the stake, rounded up, and doubles it: "100" gives 90 then 180, and "15"
     * gives 13.5, rounded to 14, then 28. A non-numeric stake makes parseInt throw.
     */
    private int percentageStake(String stake1){
        int stake =Integer.parseInt(stake1);
        System.out.println("percentageStake one:"+stake);
        Double myStake=stake*0.90;
        myStake=Math.ceil(myStake);
        int myStakeInt1=myStake.intValue()+myStake.intValue();

        return myStakeInt1;



    }



    /**
     * Both devices get the same key because the two names are sorted ignoring case before joining:
     * "ben" and "Ada" give "AdaVrsben" on either side. Both names must be non-null, since the
     * comparator calls compareToIgnoreCase on them.
     */
    public String produceChatId(){

        ArrayList<String> chatAndevent = new ArrayList<String>();
        chatAndevent.add(0,logedInAs);
        chatAndevent.add(1,opponent);
        Collections.sort(chatAndevent, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {

                return s1.compareToIgnoreCase(s2);
            }
        });

        String eventChat =chatAndevent.get(0)+"Vrs"+chatAndevent.get(1);
        return eventChat;

    }

    /**
     * Builds a chat message key from the local name, the time in tens of milliseconds, a random
     * number from 0 to 99999 and the opponent's name, for example "ben" + "170000000000" + "4821"
     * + "ada".
     */
    public String generateId(){

        Random r1 = new Random();
        int i1 = r1.nextInt(100000);

        String returned="";
        String niqId= Integer.toString(i1);
        String time1 =Long.valueOf((System.currentTimeMillis()/10))
                .toString();
        returned =logedInAs+time1+niqId+opponent;

        return returned;

    }


    /**
     * Looks up the game's players first so the message can be listed under the other user's id.
     * Nothing is sent while the ActiveGamesList entry has no player2.
     */
    private void sendMessageFire(final String message, final String typeOfMessage){

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference ref = database.getReference("ActiveGamesList/"+unique);


        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("unique id Before dataSnapshot: "+dataSnapshot);
                String player1=dataSnapshot.child("player1").getValue().toString();
                if(dataSnapshot.hasChild("player2")) {
                    String player2 = dataSnapshot.child("player2").getValue().toString();
                    if (player1.equalsIgnoreCase(prefUserId)) {
                        opponentUserId = player2;
                    } else {
                        opponentUserId = player1;
                    }

                    // The message, the sender's and receiver's chat-list entries and the unread
                    // flags all go in one updateChildren call, so they are stored together or not
                    // at all.
                    String chatid = produceChatId();
                    String pushKey = generateId();
                    String chatPath = "Chat/" + chatid + "/" + pushKey;
                    String pathToLogedInAsChatList = "Users/" + prefUserId + "/ActiveChatList/" + chatid;
                    System.out.println("unique id Before opponentUserId: " + opponentUserId);

                    DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                    String pathToreceiverChatList = "Users/" + opponentUserId + "/ActiveChatList/" + chatid;

                    final Map messageMap = new HashMap();
                    messageMap.put(chatPath + "/sender", logedInAs);
                    messageMap.put(chatPath + "/receiver", opponent);
                    messageMap.put(chatPath + "/message", message);
                    messageMap.put(chatPath + "/senderPhonePath", "none");
                    messageMap.put(chatPath + "/delivered", "no");
                    // The server fills in its own time, which MessageExistsOnPhonecheck later
                    // reads back as a number.
                    messageMap.put(chatPath + "/sentTime", ServerValue.TIMESTAMP);
                    messageMap.put(chatPath + "/type", typeOfMessage);
                    messageMap.put(chatPath + "/thumbNail", "none");
                    messageMap.put(pathToLogedInAsChatList + "/chatWithUsername", opponent);
                    messageMap.put(pathToLogedInAsChatList + "/chatWithId", opponentUserId);
                    messageMap.put(pathToreceiverChatList + "/unread", "yes");
                    messageMap.put(pathToLogedInAsChatList + "/unread", "no");
                    messageMap.put(pathToLogedInAsChatList + "/friend", "yes");

                    // Only board messages confirm with a toast; buzzes stay silent.
                    myRef.updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                            if (typeOfMessage.equalsIgnoreCase("board_u")) {
                                Toast.makeText(onlineBoard.this, "sent!", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    // formats a delay given in milliseconds
    public String prepareFireDelay(String millis){
        // Integer division happens before the conversion to double, so every part is truncated:
        // 3,725,000 gives "1hrs:2mins", 125,000 gives "2mins:5secs", 59,000 gives "59secs", and a
        // negative value such as -5,000 gives "-5secs".
        int length1=Integer.parseInt(millis);
        String lengthStr=null;
        if(length1>3600000){
            double hrs = length1/3600000;
            double mins = length1%3600000;

            lengthStr=(int)Math.floor(hrs)+"hrs:"+(int)mins/60000+"mins";
        }else{
            if(length1<=3600000 && length1>60000){
                double mins = length1/60000;
                double secs = length1%60000;
                lengthStr=(int)mins+"mins:"+(int)secs/1000+"secs";
            }
            else{
                double secs = length1/1000;
                lengthStr=(int)secs+"secs";
            }
        }
        return lengthStr;
    }

    /**
     * Attaches the long-lived listener on Chat/<chat_id>; every change walks all messages still
     * stored there and hands each to MessageExistsOnPhonecheck.
     */
    public void fireRetrieveMessages() {
        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference mChildRef = myRef.child("Chat").child(chat_id);
        System.out.println("chat_id" + chat_id);
        chatRef = mChildRef;
        chatListener = mChildRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A message missing any of these fields throws, and the shared catch skips
                    // every message after it in this pass.
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        String receiver = snapshot.child("receiver").getValue().toString();
                        String messageId = snapshot.getKey().toString();
                        String message = snapshot.child("message").getValue().toString();

                        String delivered = snapshot.child("delivered").getValue().toString();
                        // sentTime is stored by the server as a number, so it is cast to Long and
                        // turned back into text for the local store.
                        Long sentTimeLong =(Long)snapshot.child("sentTime").getValue();
                        String sender = snapshot.child("sender").getValue().toString();
                        String type = snapshot.child("type").getValue().toString();

                        String dTime = String.valueOf(sentTimeLong);

                        System.out.println("dTime"+dTime+" message:: "+message);
                        // Delivered is passed as "yes" for every message read here, regardless of
                        // its stored flag.
                        MessageExistsOnPhonecheck(messageId,message,sender,receiver,"yes",dTime,type);

                    }
                }catch (Exception e){
                    System.out.println("Firebase costum"+e);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(ContentValues.TAG, "DatabaseError:"+databaseError);
            }
        });
    }

    /**
     * Copies a server message into the local chat store at most once. Messages already stored are
     * ignored; others are stored only when newer than the chat's recorded delete time, which then
     * advances. When the local user is the receiver and delivered is "yes", the server copy is
     * deleted.
     */
    public void MessageExistsOnPhonecheck(String messageId,String message,String sender,String receiver,String delivered,String dTime,String type){
        System.out.println("Alre11111 dTime::"+dTime);
        boolean check =false;
        check =new offlineDbManager(onlineBoard.this,null,null,1).checkIfCahtMessageExistsOnPhone(chat_id,messageId,"no");
        if(!check){
            // selectFromDelete must return a numeric string. Example: delete time 1000 and a
            // message sent at 1500 is stored and the delete time becomes 1500, while a
            // later-arriving message sent at 1200 is skipped.
            Long firstInt=Long.valueOf(new offlineDbManager(onlineBoard.this,null,null,1).selectFromDelete(chat_id));
            Long secondInt =Long.valueOf(dTime);

            // only keep messages newer than the last delete time of this chat
            if(firstInt<secondInt){
                new offlineDbManager(onlineBoard.this,null,null,1).insertIntoChat(chat_id,messageId,message,sender,receiver,dTime,delivered,type,"none","none","no");
                new offlineDbManager(onlineBoard.this,null,null,1).processDeleteTime(chat_id,dTime);
                System.out.println(" insertIntoChat message: "+message+"  type::"+type+"  dTime::"+dTime);
            }

            // Runs whether or not the message was new enough to store, so old received messages
            // are still removed from the server.
            if(receiver.equalsIgnoreCase(logedInAs) && delivered.equalsIgnoreCase("yes")){
                deleteMessageFromFireBase(messageId);
            }


            System.out.println("hanging"+check);
        }else{
            System.out.println("Already Exist:::"+check);
        }
    }

    /**
     * Removes one message by writing null under its key in Chat/<chat_id>.
     */
    public void deleteMessageFromFireBase(String messageId){

        String pathLead="Chat/"+chat_id;
        DatabaseReference myRs = FirebaseDatabase.getInstance().getReference(pathLead);

        Map chnges = new HashMap();

        chnges.put(messageId , null);
        myRs.updateChildren(chnges);

    }
    private void deleteChatFromFirebase(String extra1, final String extra){

        String pathLead= "Chat/"+extra1;
        DatabaseReference myRef=FirebaseDatabase.getInstance().getReference(pathLead);

    }

    /**
     * One clock tick. The server time is written to details/now, then the details are read back so
     * every delay uses server time rather than the phone clock. The seconds since the last play
     * are added to the delay of whoever holds the turn, lastPlayedTime is reset to now, and once
     * the game time has run out the winner is chosen by delay.
     */
    public void timeLoopHandle(){
        String pathToDetails = "Games/"+xtraGameId+"/details/";
        System.out.println("Wetin first");

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        System.out.println("Wetin 1");
        // Nothing is written while the screen is out of focus, so a hidden screen does not charge
        // delay to anyone.
        if(inFocus) {
            DatabaseReference myRef = database.getReference();
            Map map = new HashMap();
            map.put(pathToDetails + "now", ServerValue.TIMESTAMP);

            // stamp the server time first, then read it back to compute delays
            myRef.updateChildren(map).addOnCompleteListener(new OnCompleteListener<Void>() {

                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {

                    final DatabaseReference myRef2 = database.getReference("Games/" + xtraGameId + "/details");
                    System.out.println("Wetin xtraGameId:" + xtraGameId);
                    myRef2.addListenerForSingleValueEvent(new ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                System.out.println("Wetin dataSnapshot:" + dataSnapshot);

                                // A game without details/turn is treated as over and its whole
                                // Games node is deleted.
                                if (dataSnapshot.child("turn").exists()) {
                                    String wonBy = dataSnapshot.child("wonBy").getValue().toString();
                                    System.out.println("snapshot exist 1");

                                    // wonBy must exist; if it holds either player's name the game
                                    // is decided and the tick changes nothing.
                                    if (!wonBy.equalsIgnoreCase(logedInAs) && !wonBy.equalsIgnoreCase(opponent)) {

                                        String delayMy = dataSnapshot.child(logedInAs).getValue().toString();
                                        String delayOppo = dataSnapshot.child(opponent).getValue().toString();
                                        String startTime = dataSnapshot.child("startTime").getValue().toString();
                                        String gameOver = dataSnapshot.child("gameOver").getValue().toString();
                                        String additionalGameLength = dataSnapshot.child("length").getValue().toString();
                                        // length is in minutes: startTime 0 and length 5 give an
                                        // end time of 300,000 ms, and with now at 120,000 the time
                                        // left is 180,000, shown as "3mins:0secs".
                                        int additionalGaInt = Integer.parseInt(additionalGameLength) * 60 * 1000;
                                        System.out.println("Wetin 4");
                                        String turn = dataSnapshot.child("turn").getValue().toString();
                                        String lastPlayedTime = dataSnapshot.child("lastPlayedTime").getValue().toString();
                                        Long endGameIN = Long.parseLong(startTime) + additionalGaInt;
                                        Long lastplay = Long.parseLong(lastPlayedTime);
                                        String presentTimestring = dataSnapshot.child("now").getValue().toString();

                                        System.out.println("Wetin  now");
                                        Long timeLeftinMilliSecs = endGameIN - Long.parseLong(presentTimestring);
                                        String timeLeft = timeLeftinMilliSecs.toString();
                                        String timeLeftString = prepareFireDelay(timeLeft);
                                        System.out.println("Wetin timeLeftString::" + timeLeftString);

                                        int nowLastPlayed;

                                        // While time remains the charge runs up to now; after the
                                        // end it stops at the end time, so waiting after the
                                        // deadline adds nothing. Example: lastPlayedTime 114,000
                                        // and now 120,000 adds 6 seconds to the current player's
                                        // delay.
                                        if (timeLeftinMilliSecs > 1) {
                                            nowLastPlayed = Long.valueOf(Long.parseLong(presentTimestring)-lastplay).intValue()/1000;
                                        } else{
                                            nowLastPlayed = Long.valueOf(endGameIN-lastplay).intValue()/1000;
                                        }

                                        System.out.println("Wetin 5");

                                        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference();
                                        Map map = new HashMap();
                                        // add the seconds since the last play to the delay of whoever holds the turn
                                        if (turn.equalsIgnoreCase(logedInAs)) {
                                            System.out.println("Wetin 6");
                                            int delayInt = Integer.parseInt(delayMy) + nowLastPlayed;
                                            map.put(pathToDetails+logedInAs, delayInt);
                                        } else {
                                            System.out.println("Wetin 7");
                                            int delayInt = Integer.parseInt(delayOppo) + nowLastPlayed;
                                            map.put(pathToDetails+opponent, delayInt);
                                            System.out.println("Wetin 8");

                                        }

                                        // Each tick after the deadline calls endGame again; once
                                        // endGame has written a Status naming a player, those
                                        // calls return without writing.
                                        if (timeLeftinMilliSecs < 1) {
                                            // time is up: the player with the smaller delay wins
                                            String winner = wonByFromDelay(delayMy, delayOppo);
                                            System.out.println("Wetin 99");
                                            endGame(winner, "timeup");
                                        }

                                        if (gameOver.equalsIgnoreCase("true")) {
                                            String winner = wonByFromDelay(delayMy, delayOppo);

                                        }
                                        // Resetting lastPlayedTime each tick means the next tick
                                        // charges only the new interval instead of counting from
                                        // the last card again.
                                        map.put(pathToDetails + "now", ServerValue.TIMESTAMP);

                                        map.put(pathToDetails + "lastPlayedTime", ServerValue.TIMESTAMP);

                                        myRef.updateChildren(map);
                                        // Shows the delays read before this tick's addition, for
                                        // example "TL:3mins:0secs my:12oppo dlay:7".
                                        turnTimeLinear.setText("TL:" + timeLeftString + " my:" + delayMy + "oppo dlay:" + delayOppo);
                                    }
                                }else{
                                    if(!dataSnapshot.child("turn").exists()) {
                                        System.out.println("snapshot exist 1 does not");
                                        database.getReference("Games/"+xtraGameId).setValue(null);
                                    }
                                }

                            } catch (Exception e) {
                                System.out.println("Online board Exception occurred ");
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }

            });
            System.out.println("Wetin 2");
        }
    }

    /**
     * Puts a game back to its starting state: both delays "0", wonBy "notSet", Status "inplay",
     * gameOver "false" and a fresh server startTime in both the game details and the
     * ActiveGamesList entry, all in one update.
     */
    public void  resetTimeforTest(){
        String pathToDetails = "Games/"+xtraGameId+"/details/";
        String pathToActive = "ActiveGamesList/"+unique+"/";

        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final DatabaseReference myRef = database.getReference();
        Map map = new HashMap();

        Toast.makeText(this, pathToDetails,Toast.LENGTH_LONG).show();

        map.put(pathToDetails+"wonBy", "notSet");
        map.put(pathToActive+"Status", "inplay");


        map.put(pathToDetails + opponent, "0");
        map.put(pathToDetails + logedInAs, "0");
        map.put(pathToDetails + "gameOver", "false");
        map.put(pathToActive+"startTime", ServerValue.TIMESTAMP);
        map.put(pathToDetails+"startTime", ServerValue.TIMESTAMP);
        myRef.updateChildren(map);

    }

    /**
     * The lower delay wins, and a tie goes to the local player: "30" against "25" names the
     * opponent, "20" against "20" names logedInAs. Both values must be numeric strings.
     */
    public String wonByFromDelay(String delayMy , String delayOppo){
        String winner=null;
        if(Integer.parseInt(delayOppo)<Integer.parseInt(delayMy)){
            winner=opponent;
        }else{
            winner=logedInAs;
        }

        return winner;
    }

    /**
     * First tick after 6 seconds; each tick reschedules itself while inFocus is true. If the
     * screen pauses and resumes within one interval the flag is still set, so no second chain
     * starts and the existing one carries on.
     */
    public void loopDelay(){
        if(clockLooping) return;
        clockLooping=true;
        final Handler Ha = new Handler();
        final int delay=6000;
        Ha.postDelayed(new Runnable(){
            @Override
            public void run(){

                try {
                    timeLoopHandle();
                }catch (Exception e){
                    System.out.println(" timeLoopHandle exception: "+ e);
                }
                if(inFocus) {
                    Ha.postDelayed(this, delay);
                }else{
                    // Clearing the flag here, not in onPause, is what lets the next loopDelay call
                    // start a new chain.
                    clockLooping=false;
                }
            }
        }, delay);
    }

    /**
     * Same scheme as loopDelay with an 8 second period, polling the local store through
     * showMessages.
     */
    public void messageLoop(){
        if(messagesLooping) return;
        messagesLooping=true;
        final Handler Ha = new Handler();
        final int delay=8000;
        Ha.postDelayed(new Runnable(){
            @Override
            public void run(){

                try {
                    showMessages();
                }catch (Exception e){
                    System.out.println(" timeLoopHandle exception: "+ e);
                }
                if(inFocus) {
                    Ha.postDelayed(this, delay);
                }else{
                    messagesLooping=false;
                }
            }
        }, delay);
    }

    // starts the clock, message and news loops that are not running; each ends at a tick out of focus
    public void startLoops(){
        loopDelay();
        messageLoop();
        theNews();
    }


    /**
     * Returns a value from 0 to size minus 1; a size of 0 makes nextInt throw, which pickAcard
     * avoids by checking for an empty list first.
     */
    public int randomGen(int size){
        Random r1 = new Random();
        int i1 = r1.nextInt(size);

        return i1;
    }

    /**
     * Detaches the game and chat listeners attached in onStart and stops the loops at their next
     * tick.
     */
    @Override
    public void onStop(){
        super.onStop();
        inFocus=false;
        if(gamesListener!=null) gamesRef.removeEventListener(gamesListener);
        if(chatListener!=null) chatRef.removeEventListener(chatListener);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        inFocus=false;
    }


    /**
     * Runs a clock tick first so the delay is charged up to the draw, then draws only on the local
     * player's turn: two cards when the board card is reported as "2" and viability is "true",
     * otherwise one.
     */
    public void goMarket(View view){
        timeLoopHandle();
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRefj = database.getReference("Games/"+xtraGameId+"/details");
        myRefj.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                final String turn = (String)dataSnapshot.child("turn").getValue();
                final String onboardCard = (String)dataSnapshot.child("onboardCard").getValue();
                final String viability = (String)dataSnapshot.child("viability").getValue();
                // The board card's number comes from the local offlineDbManager, not from the
                // database.
                final String  returnedResultBoardCard= new offlineDbManager(onlineBoard.this,null,null,1).FirebasecheckBoardCardNo(onboardCard);

                if(turn.equalsIgnoreCase(logedInAs)) {

                    if(returnedResultBoardCard.equalsIgnoreCase("2")) {
                        if (viability.equalsIgnoreCase("true")) {
                            Toast.makeText(onlineBoard.this, "PICKING 2" , Toast.LENGTH_LONG).show();
                            pickAcard(2);
                        }else{
                            pickAcard(1);
                        }

                    }else{

                        Toast.makeText(onlineBoard.this, "picking a card" , Toast.LENGTH_LONG).show();
                        pickAcard(1);

                    }
                }else{
                    Toast.makeText(onlineBoard.this, "please wit for turn" , Toast.LENGTH_LONG).show();
                }

            }
            @Override
            public void onCancelled(DatabaseError e) {
            }
        });

    }

    /**
     * Reads only the children whose value is "market_card", moves up to count distinct random ones
     * into the local hand, clears viability and passes the turn in one update. A market with fewer
     * cards than count gives all it has, and an empty market only passes the turn.
     */
    public void pickAcard(final int count){

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("Games/"+xtraGameId);

        ref.orderByValue().equalTo("market_card").
                addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The count is taken before drawing, so with 4 market cards and count 2
                        // the two cards are drawn and the market is refilled.
                        int marketCount = (int) dataSnapshot.getChildrenCount();
                        HashMap m = dataSnapshot.exists() ? (HashMap)dataSnapshot.getValue() : new HashMap();
                        // draw distinct cards from the one snapshot
                        List<String> marketKeys = new ArrayList<String>(m.keySet());
                        System.out.println("jobValue count::"+marketCount);



                        DatabaseReference myRefj= FirebaseDatabase.getInstance().getReference();


                        String pathToGames = "Games/"+xtraGameId+"/";
                        String pathToDetails = "Games/"+xtraGameId+"/details/";

                        Map maps = new HashMap();
                        for (int i = 0; i < count && !marketKeys.isEmpty(); i++) {
                            // Removing each chosen key from the list keeps the draws distinct.
                            maps.put(pathToGames+marketKeys.remove(randomGen(marketKeys.size())), logedInAs);
                        }
                        maps.put(pathToDetails+"viability", "false");
                        maps.put(pathToDetails+"turn", opponent);

                        myRefj.updateChildren(maps);

                        // refill the market when it runs low
                        if(marketCount<5){
                            reshuffle();
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });

    }


    /**
     * Opens the won screen when the winner is the local player and the lost screen for any other
     * name except "notSet"; both need inFocus, which is cleared first so repeated calls do not
     * open a second screen. finish() comes before startActivity so this board leaves the back
     * stack.
     */
    public void redirectIfWon(final String winner){

        if(winner.equals(logedInAs)){
            if(inFocus) {

                Intent earning = new Intent(onlineBoard.this, YouWonOnline.class);
                earning.putExtra("xtraGameId", xtraGameId);
                earning.putExtra("user1", xtraChallenger);
                earning.putExtra("user2", xtraChallenged);
                earning.putExtra("opponentUserId", opponentUserId);
                earning.putExtra("prefUserId", prefUserId);
                earning.putExtra("unique", unique);
                earning.putExtra("compete", competitionName);
                inFocus=false;
                onlineBoard.this.finish();
                startActivity(earning);
            }
        }
        else{
            if(!winner.equals(logedInAs)){

                if(!winner.equals("notSet")){
                    if(inFocus) {
                        Intent earning = new Intent(onlineBoard.this, youLostOnline.class);
                        earning.putExtra("xtraGameId", xtraGameId);
                        earning.putExtra("user1", xtraChallenger);
                        earning.putExtra("user2", xtraChallenged);
                        earning.putExtra("opponentUserId", opponentUserId);
                        earning.putExtra("prefUserId", prefUserId);
                        earning.putExtra("unique", unique);
                        earning.putExtra("compete", competitionName);
                        inFocus=false;
                        onlineBoard.this.finish();
                        startActivity(earning);
                    }
                }
            }
        }

    }

    // cycles through the locally stored ad images, then starts over
    public void theAdds(){

        // The list of stored ad names is read once per cycle; an empty list schedules nothing and
        // the cycle stops.
        List<String> listofAddNames = new offlineDbManager(onlineBoard.this,null,null,1).getListOfLiteAddsNames();
        syze=listofAddNames.size();
        Handler handler = new Handler();
        // All runnables are posted at once with growing delays, 10, 20, 30 seconds and so on,
        // rather than one after another.
        adIndex=1;
        while (adIndex<=syze){

            handler.postDelayed(new Runnable(){


                // These fields are set when each runnable is created, fixing that runnable's
                // position even though adIndex keeps changing.
                int prevIndex=adIndex-1;
                int currentIndex=adIndex;

                @Override
                public void run(){

                    String addName1 = listofAddNames.get(prevIndex);
                    Bitmap addsImage;
                    byte[] adBytes;

                    String byteInString=null;

                    offlineDbManager myne =new offlineDbManager(onlineBoard.this,null,null,1);

                    try {
                        byteInString = myne.getAddsNamesDetails(addName1);
                        adBytes = Base64.decode(byteInString, Base64.DEFAULT);
                        addsImage= BitmapFactory.decodeByteArray(adBytes,0,adBytes.length);
                        // The new image fades in on the front view, and when the fade ends the
                        // same bitmap is copied to the background view underneath.
                        Animation fadeOut= AnimationUtils.loadAnimation(onlineBoard.this,R.anim.fadeout);
                        Animation fadeIn = AnimationUtils.loadAnimation(onlineBoard.this,R.anim.fadinimgv);

                        fadeIn.reset();
                        addImageView.clearAnimation();
                        addImageView.startAnimation(fadeIn);
                        addImageView.setImageBitmap(addsImage);

                        fadeIn.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                addImageViewBackground.setImageBitmap(addsImage);


                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });


                    }catch (Exception e){

                        System.out.println("offlineBoard theAdds "+e);
                    }


                    // The runnable for the last ad starts a new cycle; with 3 ads the images show
                    // at 10, 20 and 30 seconds and the next cycle's first image at 40. This cycle
                    // does not check inFocus.
                    if(syze==currentIndex){
                        theAdds();
                    }
                }

            }, adIndex*10000);

            adIndex++;
        }

    }
    /**
     * Shows one stored headline per tick in the marquee, first after 5 seconds, then every 50
     * seconds while inFocus is true. The position lives in the "newsLoop" preference, so it
     * carries over between screens and visits.
     */
    public void theNews(){
        if(newsLooping) return;
        newsLooping=true;
        List<List<String>> newsList = new offlineDbManager(onlineBoard.this,null,null,1).getListOfLiteNews();
        syze2=newsList.size();
        System.out.println("online test::syze:"+syze2);
        Handler handler = new Handler();

        // The size is fixed when the chain starts, while the item itself is read from the store
        // again on every tick.
        handler.postDelayed(new Runnable(){

            @Override
            public void run(){
                try {


                    SharedPreferences myPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
                    String initialNewsLoop = myPrefs.getString("newsLoop", null);

                    // A missing or non-numeric "newsLoop" value throws here; the catch logs it and
                    // the tick shows nothing but still reschedules.
                    int initialNewsLoopInt = Integer.parseInt(initialNewsLoop);
                    System.out.println("online test::initialNewsLoopInt:" + initialNewsLoopInt+"::syze"+syze2);
                    // With 3 items and a position of 2, item 2 is shown and 3 is stored; the next
                    // tick finds 3 not below 3, stores 0 and shows nothing; the one after shows
                    // item 0.
                    if (initialNewsLoopInt < syze2) {
                        System.out.println("online test::initialNewsLoopInt < syze:" + initialNewsLoopInt);
                        List<String> theNews = (List<String>) new offlineDbManager(onlineBoard.this, null, null, 1).getListOfLiteNews().get(initialNewsLoopInt);
                        String newsId = theNews.get(0);
                        String newsRefId = theNews.get(1);
                        // The ids are inserted without quotes, so the tag parses as JSON in
                        // newsTextViewClick only when they are numeric.
                        final String tagTextView = "{\"newsId\":" + newsId + ",";
                        String tagTextView2 = tagTextView + "\"newsrefId\":" + newsRefId + "}";

                        newsTextViewClick newsText = new newsTextViewClick();

                        String headline = theNews.get(2);
                        String source = theNews.get(3);
                        String site = theNews.get(4);

                        marq.setTag(tagTextView2);
                        marq.setOnClickListener(newsText);

                        marq.setGravity(Gravity.CENTER_VERTICAL);
                        marq.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        marq.setPadding(8, 0, 0, 4);

                        // Headlines are stored URL-encoded and decoded as UTF-8 before display; a
                        // dash is appended as a separator for the scrolling text.
                        String decodedHeadline = URLDecoder.decode(headline, "UTF-8");

                        marq.setText(decodedHeadline + "\u2014");
                        marq.setSelected(true);
                        marq.setSingleLine(true);
                        int newNewsInt = initialNewsLoopInt + 1;
                        System.out.println("online test::newNewsInt:" + newNewsInt );
                        System.out.println("initialNewsLoopInt workning newNewsInt online: " + decodedHeadline);

                        String newNewsString = String.valueOf(newNewsInt);
                        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                        editor.putString("newsLoop", newNewsString);
                        editor.commit();

                    } else {
                        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                        editor.putString("newsLoop", "0");
                        editor.commit();
                        System.out.println("initialNewsLoopInt workning newNewsInt ELSE: " + initialNewsLoopInt);

                    }
                }catch (Exception e){
                    System.out.println("initialNewsLoopInt workning: "+e);
                }
                if(inFocus) {
                    handler.postDelayed(this, 50000);
                }else{
                    newsLooping=false;
                }
            }
        }, 5000);




    }

    /**
     * Validates the tapped card against the board through offlineDbManager. On success one update
     * marks the card "shuffle", makes it the board card, sets viability "true" and stores the
     * chosen shape; a failed check only shows a toast.
     */
    public void play(final String onboardCard, final String clickedCardName, final String altCardShape,final String altCardShapeFromBoard){

        boolean passed=new offlineDbManager(onlineBoard.this,null,null,1).firebaseHumanPlay(clickedCardName,onboardCard,altCardShapeFromBoard);
        if(passed){
            final DatabaseReference ref=FirebaseDatabase.getInstance().getReference();
            String pathToGames = "Games/"+xtraGameId+"/";
            String pathToDetails = "Games/"+xtraGameId+"/details/";
            Map map2 = new HashMap();

            map2.put(pathToGames+clickedCardName,"shuffle");
            map2.put(pathToDetails+"onboardCard",clickedCardName);
            // Setting viability to "true" is what makes a following board check treat a "2" or
            // "14" card as still in force, until pickAcard writes "false".
            map2.put(pathToDetails+"viability","true");
            map2.put(pathToDetails+"altCardShape",altCardShape);

            String returnedResultBoardCard= new offlineDbManager(onlineBoard.this,null,null,1).FirebasecheckHumanPlayedCardNo(clickedCardName);
            if(!returnedResultBoardCard.equals("1")){
                // a card numbered 1 keeps the turn, anything else passes it on
                map2.put(pathToDetails+"turn",opponent);
            }
            ref.updateChildren(map2);

        }else{

            Toast.makeText(this,"Wrong card",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Cards w1 to w5 open the shape dialog, and play is called only when a shape is picked;
     * dismissing the dialog any other way plays nothing. Every other card is played immediately
     * with shape "none".
     */
    public void checkForWhot(final String onboardCard, final String clickedCardName, String altCardShapeFromBoard){

        if(clickedCardName.equalsIgnoreCase("w1")||clickedCardName.equalsIgnoreCase("w2")||clickedCardName.equalsIgnoreCase("w3")||clickedCardName.equalsIgnoreCase("w4")||clickedCardName.equalsIgnoreCase("w5")){

            dialog = new Dialog(onlineBoard.this);
            dialog.setTitle("SELECT A CARD");
            dialog.setContentView(R.layout.custom_dialog);

            dialog.show();

            ImageView triangle= (ImageView) dialog.findViewById(R.id.imageViewTriangleId);
            ImageView circle= (ImageView) dialog.findViewById(R.id.imageViewcircleId);
            ImageView cross= (ImageView) dialog.findViewById(R.id.imageViewCrossId);
            ImageView square= (ImageView) dialog.findViewById(R.id.imageViewsquareId);
            ImageView star= (ImageView) dialog.findViewById(R.id.imageViewStarId);
            // Reset before the dialog so a shape from an earlier play is not reused.
            altCardShape="none";


            triangle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    System.out.println(clickedCardName+"::onBoardCard>>>>"+onboardCard);
                    altCardShape="triangle";
                    play(onboardCard, clickedCardName,altCardShape,altCardShapeFromBoard);

                    dialog.dismiss();

                }
            });

            star.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    altCardShape="star";
                    play(onboardCard, clickedCardName,altCardShape,altCardShapeFromBoard);
                    dialog.dismiss();

                }
            });

            circle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    altCardShape="circle";
                    play(onboardCard, clickedCardName,altCardShape,altCardShapeFromBoard);
                    dialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    altCardShape="cross";
                    play(onboardCard, clickedCardName,altCardShape,altCardShapeFromBoard);
                    dialog.dismiss();
                }
            });

            square.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    altCardShape="square";
                    play(onboardCard, clickedCardName,altCardShape,altCardShapeFromBoard);
                    dialog.dismiss();
                }
            });
        }else{
            System.out.println(clickedCardName+"::onBoardCard>>>>"+onboardCard);
            play(onboardCard, clickedCardName,"none",altCardShapeFromBoard);

        }
    }
    /**
     * Only the values "2" and "14" produce a toast; any other value shows nothing.
     */
    public void viabilityMessage(String returnedResult) {
        if(returnedResult.equalsIgnoreCase("2")){
            Toast.makeText(this, "Pick 2", Toast.LENGTH_LONG).show();

        }else{
            if(returnedResult.equalsIgnoreCase("14")){
                Toast.makeText(this, "Pick a Card", Toast.LENGTH_LONG).show();

            }
        }


    }


    // shows an unread board message from the local chat store, or plays a buzz
    public void showMessages(){

        offlineDbManager myne= new offlineDbManager(onlineBoard.this,null,null,1);

        // The result list holds message id, sender, message text and type in that order; an empty
        // list makes get(0) throw, which the catch treats as nothing to show.
        List<Object> messages = myne.selectFromChatWhereReceiverAndType(logedInAs,"board_u");
        try {
            int messageId = Integer.parseInt(messages.get(0).toString());
            String sender = messages.get(1).toString();
            String message = messages.get(2).toString();
            String typeRead = messages.get(3).toString();
            // The sender URL-encoded the text in messageListen, so it is decoded before display.
            String messageDe = URLDecoder.decode(message);

            if (typeRead.equalsIgnoreCase("board_u")) {
                D = new Dialog(onlineBoard.this);
                D.setContentView(R.layout.custom_message_view);

                Button seenButton = (Button) D.findViewById(R.id.seenButtonId);
                TextView showMessage = (TextView) D.findViewById(R.id.customMessageId);
                D.setTitle("Message From "+sender);


                showMessage.setText(messageDe);
                System.out.println("body of" + messages);

                D.show();

                // Marking the message "board_r" right after showing it keeps the next poll from
                // showing it again.
                myne.updateChatType(messageId, "board_r");

                seenButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        D.dismiss();
                    }
                });
            } else {
                // A buzz plays once and is changed to "text" so it does not repeat.
                if (typeRead.equalsIgnoreCase("buzz")) {
                    buzzSound.start();
                    myne.updateChatType(messageId, "text");
                }
            }
        }catch (Exception e){

            System.out.println("showMessages   error"+e);

        }


    }

    /**
     * Plays the buzz locally and sends a "buzz" message through the same path as board messages,
     * which skips the "sent!" toast for this type.
     */
    public void buzzClicked(View view){
        try {
            buzzSound.start();
            sendMessageFire("buzzed!", "buzz");
        }catch (Exception e){
            System.out.println("Buzzed clicked exception:: "+e);

        }
    }

    /**
     * Restarts the loops; chains already scheduled are not duplicated because of their guard
     * flags.
     */
    @Override
    protected void onResume(){
        super.onResume();

        inFocus=true;
        startLoops();

    }

    @Override
    protected void onPause(){
        super.onPause();
        inFocus=false;
    }

    /**
     * Reads the in-house ad from general/addsImages once; it is shown only when showAd is "yes"
     * and the image string is not empty.
     */
    public void retrieveAddPics(){

        DatabaseReference mChildRef = FirebaseDatabase.getInstance().getReference("general/addsImages");

        mChildRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {

                    System.out.println("dTime::::>>>>link::dataSnapshot::::" + dataSnapshot+" image:: ");
                    // The link is stored URL-encoded; a link of "notSet" later means the ad gets
                    // no click action.
                    String link = URLDecoder.decode(dataSnapshot.child("link").getValue().toString());
                    String showAd = dataSnapshot.child("showAd").getValue().toString();
                    String image =  dataSnapshot.child("image").getValue().toString();
                    Bitmap bit=decodeBase64AnUrlDecode(image);
                    if(!image.isEmpty() && showAd.equalsIgnoreCase("yes")){
                        showAd(bit,link);
                    }
                    System.out.println("dTime::::>>>>link::::::" + link+" image:: "+image);
                } catch (Exception e) {
                    System.out.println("Firebase costum" + e);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Replaces the ad image and, unless the link is "notSet", opens the link in any app that
     * handles ACTION_VIEW; a missing handler is caught and logged.
     */
    public void showAd(Bitmap image,final String link){
        try {

            addImageView = (ImageView) findViewById(R.id.addsImageView);
            addImageView.setImageBitmap(image);

            if(!link.equalsIgnoreCase("notSet")){
                addImageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        try{

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(link));
                            startActivity(i);
                        }catch(Exception e){
                            System.out.println("show Ad exception:22: "+e);

                        }


                    }
                });
            }
        } catch (Exception e){
            System.out.println("show Ad exception:: "+e);
        }
    }

    public Bitmap decodeBase64AnUrlDecode(String str){
        String newString = URLDecoder.decode(str);

        byte[] BytesArray = Base64.decode(str,Base64.DEFAULT);

        // decodeByteArray returns null when the bytes are not a supported image format;
        // Base64.decode throws on malformed input.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(BytesArray, 0, BytesArray.length);

        return decodedByte;
    }

    // puts every played ("shuffle") card back into the market
    public void reshuffle() {

        final FirebaseDatabase database = FirebaseDatabase.getInstance();

        final DatabaseReference ref = database.getReference("Games").child(xtraGameId);
        final DatabaseReference myRef = database.getReference();

        final Map baseCard=new HashMap();
        final String pathToGames = "Games/"+xtraGameId+"/";
        ref.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot datasnapShot) {
                try {
                    // Every card whose owner is "shuffle" goes back to "market_card" in a single
                    // update; the keys and all other owners are left as they are.
                    for (DataSnapshot snapshot : datasnapShot.getChildren()) {
                        String cardName = snapshot.getKey().toString();
                        String cardOwner= snapshot.getValue().toString();


                        if(cardOwner.equalsIgnoreCase("shuffle")){

                            baseCard.put(pathToGames+cardName,"market_card");
                        }

                    }

                    System.out.println("cardname baseCard"+String.valueOf(baseCard)+" cardOwner:  ");
                    myRef.updateChildren(baseCard);


                } catch (Exception e) {
                    System.out.println("Firebase reshuffle error:  " + e);

                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.d(ContentValues.TAG, "DatabaseError:" + error);
            }
        });

    }

    /**
     * Stores a local record keyed "gid" with the time in epoch seconds and the given key, and text
     * made of details, the local date and time and the user and bet; null details become the text
     * "null" at the start.
     */
    public void insertData(String keyW,String details){

        Date date = new Date();
        long millies=date.getTime();
        long secs= millies/1000;
        String log = "gid";
        String emotion = "LogedInAs:"+logedInAs+", Bet amount::"+actualBet;
        String timer = String.valueOf(secs);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String logedInTime=sdf.format(new Date(millies));


        new offlineDbManager(onlineBoard.this,null,null,1).datacollect(log, timer, keyW, details+logedInTime+"::: "+emotion);
    }



    //to click news
public class newsTextViewClick implements View.OnClickListener {
    String tagId,tagRefId;
    Dialog mDialog;

    /**
     * Opens the full story for the headline in the marquee. The tag is parsed for the news id and
     * the image ref, the body and images come from the local store, and the loops are paused while
     * the story is open.
     */
    @Override
    public void onClick(View view) {

        try {
            // Setting inFocus false stops the clock, message and news loops at their next tick;
            // the dismiss listener below restarts them.
            inFocus=false;
            offlineDbManager myne= new offlineDbManager(onlineBoard.this,null,null,1);

            String tag = (String)view.getTag();
            System.out.println("ONCLICK TAGERIAN "+tag);
            JSONObject j = null;
            j = new JSONObject(tag);
            tagId = j.getString("newsId");
            tagRefId = j.getString("newsrefId");


            String newsBody=myne.selectNewsBodyWhereId(tagId);
            List<String> newsImage=myne.newsImage(tagRefId);
            Bitmap coverPhotoBitmap;
            ImageView newsImageView= new ImageView(onlineBoard.this);



            // Every image is decoded into the same view, so only the last image in the list stays
            // visible.
            for(String image1:newsImage){
                System.out.println("ONCLICK image1 "+image1);
                byte[] coverPhotoBytes = Base64.decode(image1, Base64.DEFAULT);
                coverPhotoBitmap = BitmapFactory.decodeByteArray(coverPhotoBytes,0,coverPhotoBytes.length);
                newsImageView.setImageBitmap(coverPhotoBitmap);

            }
            // The stored body is JSON with URL-encoded "topic" and "body" fields, each decoded as
            // UTF-8.
            j = new JSONObject(newsBody);
            String topic = j.getString("topic");
            topic = URLDecoder.decode(topic, "UTF-8");
            String body = j.getString("body");
            body = URLDecoder.decode(body, "UTF-8");


            mDialog = new Dialog(onlineBoard.this);
            mDialog.setContentView(R.layout.newsbox);
            // however the story is closed, the loops stopped while it was open start again
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    inFocus=true;
                    startLoops();
                }
            });

            LinearLayout newsBodyLinear = (LinearLayout) mDialog.findViewById(R.id.newsImgVerticalLayout);

            Button cancelButton= (Button)mDialog.findViewById(R.id.closeButtonId);
            Button saveButton= (Button)mDialog.findViewById(R.id.saveAndCloseButton);

            cancelButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    inFocus=true;
                    mDialog.dismiss();
                }
            });

            // Saving copies the story and its images into the saved items before the dialog
            // closes, which also triggers the restart in the dismiss listener.
            saveButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                    offlineDbManager myne= new offlineDbManager(onlineBoard.this,null,null,1);
                    myne.saveNews(tagId);
                    myne.saveNewsImage(tagRefId);
                    inFocus=true;
                    mDialog.dismiss();
                    Toast.makeText(onlineBoard.this,"view in saved items",Toast.LENGTH_LONG).show();
                }
            });


            TextView newsbodyTextView = new TextView(onlineBoard.this);
            TextView topicTextView= new TextView(onlineBoard.this);
            topicTextView.setText(topic);
            newsbodyTextView.setText(body);

            newsBodyLinear.addView(topicTextView);
            newsBodyLinear.addView(newsImageView);
            newsBodyLinear.addView(newsbodyTextView);

            mDialog.show();



        }catch (Exception e){
            System.out.println("ONCLICK NEWS ERROR "+e);
        }

    }
}

    /**
     * Click handler whose work runs in a runnable posted 1 ms later. Offline taps only show a
     * toast; wonInt 1 or 2 opens the won or lost screen; otherwise the tag must be JSON with
     * "name" and "shape", and shape "whot" opens the shape picker, whose choices set altCardShape.
     */
    public class theClickListen implements View.OnClickListener{

        @Override
        public void onClick(final View view){

            Handler handler= new Handler();
            handler.postDelayed(new Runnable(){
                @Override
                public void run(){


                    if (isNetworkAvailable()) {

                        // listener for the cards in hand
                        String tag = (String) view.getTag();
                        if (wonInt == 1 && inFocus) {
                            Intent earning = new Intent(onlineBoard.this, YouWonOnline.class);
                            earning.putExtra("xtraGameId", xtraGameId);
                            earning.putExtra("user1", xtraChallenger);
                            earning.putExtra("user2", xtraChallenged);
                            earning.putExtra("opponentUserId", opponentUserId);
                            earning.putExtra("prefUserId", prefUserId);
                            earning.putExtra("unique", unique);
                            earning.putExtra("compete", competitionName);

                            inFocus = false;
                            onlineBoard.this.finish();
                            startActivity(earning);
                        } else {

                            if (wonInt == 2 && inFocus) {

                                Intent earning = new Intent(onlineBoard.this, youLostOnline.class);
                                earning.putExtra("xtraGameId", xtraGameId);
                                earning.putExtra("user1", xtraChallenger);
                                earning.putExtra("user2", xtraChallenged);
                                earning.putExtra("opponentUserId", opponentUserId);
                                earning.putExtra("prefUserId", prefUserId);
                                earning.putExtra("unique", unique);
                                earning.putExtra("compete", competitionName);

                                inFocus = false;
                                onlineBoard.this.finish();
                                startActivity(earning);
                            } else {

                                try {
                                    // A tag that is not JSON with both fields throws and is only
                                    // logged.
                                    JSONObject jSonText = new JSONObject(tag);
                                    String name = jSonText.getString("name").trim();
                                    String shape = jSonText.getString("shape").trim();
                                    if (shape.equals("whot")) {
                                        dialog = new Dialog(onlineBoard.this);
                                        dialog.setTitle("SELECT A CARD");
                                        dialog.setContentView(R.layout.custom_dialog);

                                        dialog.show();

                                        ImageView triangle = (ImageView) dialog.findViewById(R.id.imageViewTriangleId);
                                        ImageView circle = (ImageView) dialog.findViewById(R.id.imageViewcircleId);
                                        ImageView cross = (ImageView) dialog.findViewById(R.id.imageViewCrossId);
                                        ImageView square = (ImageView) dialog.findViewById(R.id.imageViewsquareId);
                                        ImageView star = (ImageView) dialog.findViewById(R.id.imageViewStarId);


                                        triangle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                altCardShape = "triangle";

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                }

                                                dialog.dismiss();


                                                // Picking triangle sets altCardShape and then resets
                                                // it to "none" right after dismissing, unlike the
                                                // other four shapes, which keep their choice.
                                                altCardShape = "none";
                                            }
                                        });

                                        star.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                altCardShape = "star";
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                }

                                                dialog.dismiss();

                                            }
                                        });

                                        circle.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                altCardShape = "circle";
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                }

                                                dialog.dismiss();
                                            }
                                        });

                                        cross.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                altCardShape = "cross";

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                }

                                                dialog.dismiss();

                                            }
                                        });

                                        square.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                altCardShape = "square";
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                                }

                                                dialog.dismiss();
                                            }
                                        });


                                    } else {

                                        altCardShape = "none";
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {


                                        }
                                    }


                                } catch (Exception e) {
                                    System.out.println("need EXCEPT: " + e);


                                }
                            }

                        }


                    }
                    else{
                        Toast.makeText(onlineBoard.this,"No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }

            },1);

        }
    }






    /**
     * Handles a tap on one of the local player's cards, whose tag holds the card name. It reads
     * the game details once and decides between playing, refusing and opening a result screen.
     */
    public class myCardListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            final String clickedCardName= view.getTag().toString();
            FirebaseDatabase database= FirebaseDatabase.getInstance();
            final DatabaseReference ref = database.getReference("Games/"+xtraGameId+"/details");
            System.out.println("executePlay:::::: :::xtraGameId::"+xtraGameId);
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {


                    // Each of these fields must exist; a missing one makes toString() throw
                    // outside the try block below.
                    String viability = dataSnapshot.child("viability").getValue().toString();
                    String turn = dataSnapshot.child("turn").getValue().toString();
                    String onboardCard = dataSnapshot.child("onboardCard").getValue().toString();
                    String  wonBy = dataSnapshot.child("wonBy").getValue().toString();
                    String altCardShapeFromBoard= dataSnapshot.child("altCardShape").getValue().toString();
                    System.out.println("viability:" + viability + " turn::" + turn + "::altCardShapeFromBoard ::wonBy ::" + wonBy);
                    try {
                        String returnedResultBoardCard = new offlineDbManager(onlineBoard.this, null, null, 1).FirebasecheckBoardCardNo(onboardCard);
                        System.out.println("logedInAs :"+logedInAs);

                        // wonBy "notSet" means the game is still open; any other value is compared
                        // with both names to open the matching result screen.
                        if(wonBy.equalsIgnoreCase("notSet")){
                            if (turn.equals(logedInAs)) {
                                // a live pick-2 / pick-a-card on the board blocks playing
                                if (returnedResultBoardCard.equals("2")||returnedResultBoardCard.equals("14")) {

                                    // Example: the board card is reported as "2" and viability is
                                    // "true", so only the "Pick 2" toast appears. The player has
                                    // to use the market, where goMarket draws two cards and
                                    // pickAcard writes viability "false"; after that, a card tap
                                    // goes on to checkForWhot.
                                    if(viability.equals("true")){
                                        viabilityMessage(returnedResultBoardCard);
                                        System.out.println("BoardCardNo :"+returnedResultBoardCard);
                                    }else{
                                        System.out.println("BoardCardNo executePlay :"+onboardCard+"clickedCardName "+clickedCardName);
                                        checkForWhot(onboardCard,clickedCardName,altCardShapeFromBoard);
                                    }


                                } else {
                                    System.out.println("BoardCardNo executePlay :"+onboardCard+"clickedCardName "+clickedCardName);
                                    checkForWhot(onboardCard,clickedCardName,altCardShapeFromBoard);

                                }


                            } else {
                                Toast.makeText(onlineBoard.this, "Please Wait for your turn", Toast.LENGTH_LONG).show();
                            }


                        }else{
                            if(wonBy.equalsIgnoreCase(logedInAs)){

                                System.out.println("the won by::"+xtraChallenger+opponentUserId);
                                Intent earning = new Intent(onlineBoard.this, YouWonOnline.class);
                                earning.putExtra("xtraGameId", xtraGameId);
                                earning.putExtra("user1", xtraChallenger);
                                earning.putExtra("user2", xtraChallenged);
                                earning.putExtra("opponentUserId", opponentUserId);
                                earning.putExtra("prefUserId", prefUserId);
                                earning.putExtra("unique", unique);
                                earning.putExtra("compete", competitionName);

                                inFocus = false;
                                onlineBoard.this.finish();
                                startActivity(earning);



                            }else{
                                if(wonBy.equalsIgnoreCase(opponent)){

                                    Intent earning = new Intent(onlineBoard.this, youLostOnline.class);
                                    earning.putExtra("xtraGameId", xtraGameId);
                                    earning.putExtra("user1", xtraChallenger);
                                    earning.putExtra("user2", xtraChallenged);
                                    earning.putExtra("opponentUserId", opponentUserId);
                                    earning.putExtra("prefUserId", prefUserId);
                                    earning.putExtra("unique", unique);
                                    earning.putExtra("compete", competitionName);

                                    inFocus = false;
                                    onlineBoard.this.finish();
                                    startActivity(earning);
                                }
                            }

                        }

                    }catch (Exception e){
                        System.out.println("OnboardCard: exception:"+e);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }
    }
    /**
     * Opens a dialog to type a board message to the opponent; sending and cancelling both close
     * the dialog.
     */
    public class messageListen implements View.OnClickListener{

        private Dialog mDialog;
        private EditText me;
        @Override
        public void onClick(View view) {
            try {

                mDialog = new Dialog(onlineBoard.this);
                mDialog.setContentView(R.layout.custom_message_dialog);
                mDialog.setTitle("SEND MESSAGE");
                mDialog.show();
                Button sendMessage= (Button)mDialog.findViewById(R.id.sendMessageButtonId);
                Button cancellEvent= (Button)mDialog.findViewById(R.id.cancelMessageSendId);
                me = (EditText) mDialog.findViewById(R.id.editTextMessageId);
                sendMessage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The text is trimmed before encoding, so text made only of spaces becomes
                        // an empty string and is refused below.
                        String message = me.getText().toString().trim();

                        try {
                            // The message is URL-encoded as UTF-8 for storage; showMessages on the
                            // receiving side decodes it.
                            message = URLEncoder.encode(message.trim(), "UTF-8");
                        }catch (Exception e){

                        }

                            if(isNetworkAvailable()){
                                if(!message.equals("")&&!message.equals(" ")){

                                    sendMessageFire(message,"board_u");
                                }else{
                                    Toast.makeText(onlineBoard.this, "Cant send Empty message", Toast.LENGTH_LONG).show();
                                }
                            }else{
                                Toast.makeText(onlineBoard.this,"No Internet Connection", Toast.LENGTH_LONG).show();
                            }
                            // The dialog closes after any send attempt, including refused or
                            // offline ones, so the typed text is lost.
                            mDialog.dismiss();



                    }
                });

                cancellEvent.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        mDialog.dismiss();



                    }
                });
            }catch (Exception e){


            }
        }
    }

}
