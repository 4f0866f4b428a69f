/*
 * Shows another player's profile from the realtime database and runs the challenge cycle between
 * the logged-in player and that player: sending a staked challenge, accepting, rejecting,
 * cancelling and resuming a game in play. onCreate takes the profile user's name and id from
 * intent extras and the logged-in user from shared preferences, then sorts the two names into one
 * pair key, unique. It attaches two live listeners: one on Users/<profile id> that rebuilds the
 * stats rows, and one on ActiveGamesList/<unique> that picks which buttons to show. Click handlers
 * read the request node once, move coins held as string Coins fields, and write several paths in
 * one updateChildren call, then restart the activity or open onlineBoard with a JSON string extra.
 * The hello button writes a chat message; challenges, acceptances and chat messages each leave a
 * notification under notification/<profile id>.
 */
package com.valdetra.cardAfrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Most fields are set in onCreate or by the two database listeners and read later by click
 * handlers, so those handlers rely on onCreate having run and on the listeners having fired at
 * least once.
 */
public class userProfile extends crashRepoting {
    /**
     * logedInAs and prefUserId come from shared preferences; xtraStringUsername and xtraUserId
     * come from the intent extras. unique is the pair key that both players compute the same way,
     * Game_id is made anew on each onCreate, and about keeps the profile's About text for the edit
     * screen.
     */
    String logedInAs,Game_id,xtraStringUsername,img,xtraImg,prefUserId,about,unique,prefUserProfileFIrst;
    LinearLayout userProfileLinearId,secondinnerLinear;
    Button challengeButton,cancelButton,acceptButtonId,rejectButtonId,helloButton;
    Button editProfileButton;
    TextView plsWaitTv;
    ProgressBar progressBarloadProfile,acceptPBar,chalButProg;
    ProgressBar plsWaitProgress;
    String win_message,acceptStatus;
    FirebaseDatabase mDatabase;
    /**
     * TopBarImage is filled by the profile listener from the image field and drawn by the delayed
     * call in onStart. xtraGameId and xtraStake are read only when the alreadyChallenged extra is
     * present.
     */
    String TopBarImage,xtraUserId,profileOwner,profileOwnerId,xtraGameId,xtraStake;
    /**
     * Both listener objects are kept so onDestroy can detach them from the same paths they were
     * attached to.
     */
    ValueEventListener profileListener,gameStatusListener;
    /**
     * Joins the prefix, the current time in 10 ms units and a random number. For example, prefix
     * "AVrsB", time 123456789 ms gives 12345678, random 42 gives "AVrsB1234567842". Neither part
     * is padded or separated, so the result can't be split back into its parts.
     */
    public String generateId(String twoIds) {
        Random generator = new Random();
        // nextInt's bound is exclusive, so n falls in 0..99999.
        int n = 100000;
        n = generator.nextInt(n);
        long ln = System.currentTimeMillis() / 10L;
        return twoIds + ln + Integer.toString(n);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        RelativeLayout innerRelative = (RelativeLayout) findViewById(R.id.inerRelativeId);

        // Both keys can be null if never stored; logedInAs is dereferenced with equals further
        // down, so onCreate expects a logged-in user.
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
       SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
       // This first-visit flag is read only here and in checkForFirstTimer.
       prefUserProfileFIrst = preferences.getString("prefUserProfileFIrst", null);
        challengeButton = (Button) findViewById(R.id.challegeButtonId);
        cancelButton = (Button) findViewById(R.id.cancelButtonId);
        helloButton = (Button) findViewById(R.id.helloButton);

        // The action buttons start hidden; the game-status listener decides which to show once the
        // request node has been read.
        challengeButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        helloButton.setVisibility(View.INVISIBLE);



        mDatabase = FirebaseDatabase.getInstance();


        // If the intent has no extras, getString is called on null and throws; the catch prints it
        // and leaves the username and id fields null and the top bar not yet drawn.
        try{
            Bundle xtraObj = getIntent().getExtras();
            xtraStringUsername = xtraObj.getString("xtraUsername");
            xtraUserId = xtraObj.getString("xtraId");
            // alreadyChallenged carries an existing game id; its presence also makes the cancel
            // button visible further down.
            if (getIntent().hasExtra("alreadyChallenged")) {
                xtraGameId = xtraObj.getString("alreadyChallenged");
                xtraStake = xtraObj.getString("xtraStake");
            }
            // Without an image extra, "johndoe" makes loadTopBar skip base64 decoding and go
            // straight to the default-picture and own-picture checks.
            if (getIntent().hasExtra("xtraImg")) {
                xtraImg = xtraObj.getString("xtraImg");
                System.out.println("the loadTopBar:: : " + xtraImg);
                 loadTopBar(xtraImg);
            }
            else {
                loadTopBar("johndoe");
            }

        }catch (Exception e){
            System.out.println("the Bundle userProfile "+e);
        }
        acceptPBar = (ProgressBar) findViewById(R.id.progressBarProgressId);
        acceptPBar.setVisibility(View.INVISIBLE);
        chalButProg = (ProgressBar)findViewById(R.id.progressBarCHallengeButtonId);

        progressBarloadProfile= (ProgressBar)findViewById(R.id.progressBarloadProfile);
        editProfileButton = (Button)findViewById(R.id.editProfileButtonId);
        acceptButtonId = (Button)findViewById(R.id.acceptButtonId);
        rejectButtonId = (Button)findViewById(R.id.rejectButtonId);
        editProfileButton.setVisibility(View.INVISIBLE);
        chalButProg.setVisibility(View.INVISIBLE);
        acceptButtonId.setVisibility(View.INVISIBLE);
        rejectButtonId.setVisibility(View.INVISIBLE);
        // On one's own profile the hello button stays hidden; on anyone else's it is shown.
        if(logedInAs.equals(xtraStringUsername))acceptPBar.setVisibility(View.INVISIBLE);
        else helloButton.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("alreadyChallenged")) {
            challengeButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        }


        plsWaitTv = (TextView) findViewById(R.id.pleaseWait);
        plsWaitTv.setVisibility(View.GONE);
        plsWaitProgress = (ProgressBar) findViewById(R.id.progressBarWaitId);
        plsWaitProgress.setVisibility(View.GONE);
        secondinnerLinear = findViewById(R.id.secondinnerLinear);

        // Sorting the two names case-insensitively gives both players the same key whoever opens
        // whose profile. For example, "ben" viewing "Ada" and "Ada" viewing "ben" both sort to
        // ["Ada","ben"] and give "AdaVrsben".
        ArrayList<String> names = new ArrayList<String>();

        names.add(logedInAs);
        names.add(xtraStringUsername);
        Collections.sort(names,new Comparator<String>(){
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        String twoNames =  names.get(0)+"Vrs"+names.get(1);
         unique = twoNames;

        // Only initiateChallenge uses Game_id, to name a new game; accept, reject and cancel read
        // GameId from the stored request instead.
        Game_id = generateId(twoNames);

        // Both listeners read xtraUserId, unique and the views set above, so they must be attached
        // after those are ready.
        getUserProfileDetailsFirebase();
        selectGameRequestStatus();
        System.out.println("userProfile loaded");

    }
    @Override
    protected void onStart() {
        super.onStart();
        logedInAs = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        // Redraws the action bar one second later, when the profile listener may have set
        // TopBarImage from the database. If it hasn't fired yet, TopBarImage is still null; the
        // exception from xtraImage.equals is caught inside loadTopBar, and the bar keeps what
        // onCreate drew.
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run(){
                loadTopBar(TopBarImage);
            }
        },1000);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed by the same paths they were added on; the ids and the pair key
        // must still hold the values they had in onCreate.
        FirebaseDatabase.getInstance().getReference().child("Users/"+xtraUserId).removeEventListener(profileListener);
        FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/" + unique).removeEventListener(gameStatusListener);
    }
    @Override
    public String getThePref(String pref) {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        return  preferences.getString(pref, null);

    }
    /**
     * Picks the home-as-up icon in this order: any string other than "" and "johndoe" is tried as
     * base64 image data; then the named male or female default drawables; then, on one's own
     * profile only, a file named after the username in the app's private storage. A later match
     * replaces whatever an earlier step set.
     */
    public void loadTopBar(String xtraImage) {
        System.out.println("xtraImage sting:: "+xtraImage);
        try {

            ActionBar getMe = getSupportActionBar();
            // ORing keeps the display options already set and adds custom-view display to them.
            getMe.setDisplayOptions(getMe.getDisplayOptions() | getMe.DISPLAY_SHOW_CUSTOM);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT);
            layoutParams.leftMargin = 20;
            // The named defaults are not excluded here, so they go through a decode attempt too;
            // the check below then sets their drawable over whatever that attempt produced.
            if(!xtraImage.equals("") && !xtraImage.equals("johndoe")) {
                try {
                    byte[] pictureData = null;
                    pictureData = Base64.decode(xtraImage, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                    getMe.setHomeAsUpIndicator(new BitmapDrawable(getResources(), bitmap));
                }catch (Exception e){
                    System.out.println("Exception: Load Top bar image decode:"+e);
                }
            }
            if(xtraImage.equalsIgnoreCase("default_pic_m"))getMe.setHomeAsUpIndicator(R.drawable.default_pic_m2);
            else if(xtraImage.equalsIgnoreCase("default_pic_f"))getMe.setHomeAsUpIndicator(R.drawable.default_pic_f2);
            else if(xtraStringUsername.equals(logedInAs)){
                if(getApplicationContext().getFileStreamPath(logedInAs).exists()) {
                    Resources res = getResources();
                    Bitmap bitmap_2 = loadImageBitmap(getApplicationContext(), logedInAs);
                    getMe.setHomeAsUpIndicator(new BitmapDrawable(res, bitmap_2));
                }
            }

            // Each call resets the bar color and the title to "<name>'s profile"; the up indicator
            // set above shows only because home-as-up is enabled below.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000"))); // change color of ActionBar
            getSupportActionBar().setTitle(xtraStringUsername+"'s profile"); // Set new title

            getMe.setDisplayHomeAsUpEnabled(true);

        }catch (Exception e){
            System.out.println("exceptions from load bar"+e);
        }
        System.out.println("xtraImage load:: "+xtraImage);
    }
    /**
     * Opens the named file from the app's private storage and decodes it. The result is null if
     * the file is missing or unreadable, since the exception is logged and swallowed, or if the
     * bytes are not an image.
     */
    public Bitmap loadImageBitmap(Context context, String imageName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream    = context.openFileInput(imageName);
            bitmap      = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * True only when an active network exists and reports itself connected; createGame checks it
     * before writing anything.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Shows the action bar again.
     */
    public void bodyClickedUP(View view){
        getSupportActionBar().show();

    }
    /**
     * Opens the stake dialog. The bet button sends the typed stake, with empty text becoming "0";
     * the skip button always stakes "0". Both leave the coin check to initiateChallenge.
     */
    public void challenge(View ignore) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.stake);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.stakeEditTextId);
        Button stakeButton = (Button) dialog.findViewById(R.id.stakeBetButton);
        Button stakeButtonSkipId = (Button) dialog.findViewById(R.id.stakeSkipButton);

        stakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String retStake = editText.getText().toString().trim();
                // After trim only the isEmpty test matters. Non-numeric text is not filtered here;
                // initiateChallenge turns it into -1 and rejects it, so "abc" ends in the "not
                // enough coins" toast.
                if(retStake.equalsIgnoreCase("")||retStake.equalsIgnoreCase(" ")||retStake==null||retStake.isEmpty())retStake="0";
                System.out.println("when stake is empty::"+retStake);
                dialog.dismiss();
                        // view here is the dialog's own button, not challengeButton, and the
                        // dialog is already dismissed.
                        view.setVisibility(View.INVISIBLE);
                initiateChallenge(retStake);
            }
        });
        stakeButtonSkipId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String retStake = "0";
                initiateChallenge(retStake);
                dialog.dismiss();
                        view.setVisibility(View.INVISIBLE);

            }
        });

    }
    /**
     * Reads the pending request once for Stake and GameId, charges the accepter through payStake,
     * and calls createGame with the existing game id only once payStake has written the new
     * balance. The try around it covers only registering the listener; exceptions thrown later
     * inside onDataChange are not caught by it.
     */
    public void AcceptClicked(View view){
        view.setVisibility(View.INVISIBLE);
        rejectButtonId.setVisibility(View.INVISIBLE);
        challengeButton.setVisibility(View.INVISIBLE);
        mDatabase = FirebaseDatabase.getInstance();
        try {
         mDatabase.getReference("ActiveGamesList/" + unique).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Stake and GameId must both be present, because getValue() on an absent child
                // returns null and toString then throws.
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String exsistingGameId = dataSnapshot.child("GameId").getValue().toString();
                payStake(userProfile.this, prefUserId, stake, new Runnable() {
                    @Override
                    public void run() {
                        // createGame receives the accepter as its challenger argument and the
                        // profile user as challenged; the JSON extra it builds names the profile
                        // user as challenger.
                        createGame(exsistingGameId, logedInAs, xtraStringUsername, stake);
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        }catch (Exception e){
            Toast.makeText(this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

    }
    /** An accepted request: takes the stake from the accepter's coins and creates the game, or says the coins are too few. */
    static void payStake(final Context context, final String prefUserId, final String stake, final Runnable createGame) {
        // Reads the accepter's Coins once and parses both values as ints, so a non-numeric value
        // throws inside the callback. For example, coins "50" and stake "20" write "30" and run
        // createGame, while stake "60" only shows the toast. createGame runs as soon as setValue
        // has been issued, without waiting for it to finish.
        FirebaseDatabase.getInstance().getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int nstake = Integer.parseInt(stake);
                int coins = Integer.parseInt(dataSnapshot.child("Coins").getValue().toString());
                // A negative stake is refused; a stake of 0 passes for any non-negative balance.
                if(nstake>=0 && coins>=nstake) {
                    FirebaseDatabase.getInstance().getReference("Users/" + prefUserId + "/Coins").setValue(String.valueOf(coins - nstake));
                    createGame.run();
                }else{
                    Toast.makeText(context,"You do not have enough fund to accept ",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Handles a challenge sent by the profile user, the case where the status listener shows this
     * button. It reads the request, then the logged-in user's Coins, then the profile user's
     * Coins. It credits the stake back to the profile user and, in one update, deletes the
     * request, both UserGames entries and Games/<id>. For example, a stake of 20 and challenger
     * coins of "30" write "50".
     */
    public void RejectClicked(View view){
        rejectButtonId.setVisibility(View.INVISIBLE);
        challengeButton.setVisibility(View.INVISIBLE);
        final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
        try {
            final DatabaseReference dbRef =  mDatabase.getReference("ActiveGamesList/" + unique);
                                                //unique we are looking for where stake is entered
            System.out.println("the stake dataSnapshot::"+Game_id);
        // Each read is nested in the previous one's callback because each needs the value before
        // it: the stake comes from the request, and the new balance comes from the coins read
        // after it.
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String retGameId = dataSnapshot.child("GameId").getValue().toString();

                System.out.println("the stake dataSnapshotssss::"+dataSnapshot);
                final int nstake = Integer.parseInt(stake);
                mDatabase.getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        int logdInAsCoin = Integer.parseInt(dataSnapshot.child("Coins").getValue().toString());

                        mDatabase.getReference("Users/" + xtraUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String coinReading = dataSnapshot.child("Coins").getValue().toString();
                                System.out.println("the stake Coins::"+coinReading);
                                System.out.println("the stake Coins::"+dataSnapshot);
                                int newLogdInAsCoin = Integer.parseInt(coinReading)+ nstake;

                                DatabaseReference mFirebaseDatabase = mDatabase.getReference();
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("Users/"+xtraUserId+"/Coins",String.valueOf(newLogdInAsCoin));
                                // Putting null at a path in updateChildren deletes that node, so
                                // these four entries remove the game and its index entries in the
                                // same atomic update as the coin write.
                                messageMap.put("Users/"+prefUserId +"/UserGames/"+unique,null);
                                messageMap.put("Users/"+xtraUserId +"/UserGames/"+unique,null);
                                messageMap.put("ActiveGamesList/"+unique,null);
                                messageMap.put("Games/"+retGameId,null);

                                mFirebaseDatabase.updateChildren( messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Restarting with the same intent reruns onCreate, which
                                        // attaches fresh listeners and makes a new Game_id, so the
                                        // screen shows the cleared state.
                                        finish(); startActivity(getIntent());

                                    }
                                });



                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        }catch (Exception e){
            System.out.println("Error in userProfile Reject"+e);
            Toast.makeText(this,e.getMessage().toString(),Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Handles the logged-in user's own pending challenge, shown either by the status listener or
     * by the alreadyChallenged extra. The stake goes back to the logged-in user's Coins, and the
     * request, both UserGames entries and the game are deleted in one update. For example, coins
     * "30" and a stake of 20 write "50".
     */
    public void cancelRequest(View view){
        cancelButton.setVisibility(View.INVISIBLE);
       final FirebaseDatabase mDatabase = FirebaseDatabase.getInstance();
       final DatabaseReference dbRef = mDatabase.getReference("ActiveGamesList/" + unique);//unique we are looking for where stake is entered
        System.out.println("the stake dataSnapshot::" + Game_id);
        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                final String stake = dataSnapshot.child("Stake").getValue().toString();
                final String retGameId = dataSnapshot.child("GameId").getValue().toString();
                final int nstake = Integer.parseInt(stake);
                mDatabase.getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        int logdInAsCoin = Integer.parseInt(dataSnapshot.child("Coins").getValue().toString());
                        // The refund is computed from the logged-in user's balance, and only this
                        // value is written to Coins.
                        final int newLogdInAsCoin = logdInAsCoin+ nstake;
                        mDatabase.getReference("Users/" + xtraUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                String coinReading = dataSnapshot.child("Coins").getValue().toString();
                                System.out.println("the stake Coins::"+coinReading);
                                System.out.println("the stake Coins::"+dataSnapshot);
                                int newLogdInAsCoin1 = Integer.parseInt(coinReading)+ nstake;
                                DatabaseReference mFirebaseDatabase = mDatabase.getReference();
                                Map<String, Object> messageMap = new HashMap<>();
                                messageMap.put("Users/"+prefUserId+"/Coins",String.valueOf(newLogdInAsCoin));
                                messageMap.put("Users/"+prefUserId +"/UserGames/"+unique,null);
                                messageMap.put("Users/"+xtraUserId+"/UserGames/"+unique,null);
                                messageMap.put("ActiveGamesList/"+unique,null);
                                messageMap.put("Games/"+retGameId,null);
                                mFirebaseDatabase.updateChildren( messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        Toast.makeText(userProfile.this,"Game Cancelled!",Toast.LENGTH_LONG).show();
                                        finish(); startActivity(getIntent());

                                    }
                                });



                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the challenger's Coins, checks the stake, then in one updateChildren call deducts the
     * stake and creates the request under ActiveGamesList/<unique>, both UserGames index entries
     * and Games/<id>/details. Because the request key is the pair key, writing a new challenge
     * between the same two players overwrites the listed fields of any request already stored
     * there.
     */
    private void initiateChallenge(final String retStake) {
        String theFinalGameId = Game_id;
        String path = "ActiveGamesList/"+unique+"/";
        String path_users = "Users/"+prefUserId+"/";
        String path_games = "Games/"+theFinalGameId+"/"+"details"+"/";
        System.out.println("retStake::"+retStake);
        FirebaseDatabase.getInstance().getReference("Users/" + prefUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                System.out.println("retStake::dataSnapshot::"+dataSnapshot);
                int coins = Integer.parseInt(dataSnapshot.child("Coins").getValue().toString());
                System.out.println("retStake::dataSnapshot:: "+ "one");
                int nstake;
                // A stake that isn't a whole number becomes -1, so it falls into the refusal
                // branch below.
                try { nstake = Integer.parseInt(retStake); } catch (NumberFormatException e) { nstake = -1; }
                // With coins of 50, "20" writes Stake "20" and Coins "30", "0" is allowed even
                // when coins are 0, and "70" is refused with the toast.
                if(nstake>=0 && nstake<=coins){
                    String stake = String.valueOf(nstake);
                    String newCoins = String.valueOf(coins-nstake);

                    Map<String, Object> messageMap = new HashMap<>();
                    messageMap.put("Users/"+prefUserId +"/UserGames/"+unique,theFinalGameId);
                    messageMap.put("Users/"+xtraUserId +"/UserGames/"+unique,theFinalGameId);
                    // "unanswered" is the status the game-status listener matches to show accept
                    // and reject to the challenged player and cancel to the challenger.
                    messageMap.put(path+"Status","unanswered");
                    messageMap.put(path_users+"Coins",newCoins);
                    messageMap.put(path+"GameId",theFinalGameId);
                    messageMap.put(path+"name",unique);
                    messageMap.put(path+"challenger",logedInAs);
                    messageMap.put(path+"challenger",logedInAs);
                    messageMap.put(path+"challenged",xtraStringUsername);
                    messageMap.put(path+"Stake",stake);
                    messageMap.put(path+"timer","10");
                    messageMap.put(path+"competition","notSet");
                    // player1 is always the challenger's id and player2 the challenged player's;
                    // the status listener treats whichever is not prefUserId as the opponent.
                    messageMap.put(path+"player1",prefUserId);
                    messageMap.put(path+"player2",xtraUserId);
                    messageMap.put(path_games+"length","10");
                    messageMap.put(path+"length","10");

                    messageMap.put(path_games+"gameOver","false");

                    String profileOwner = xtraStringUsername;
                    String profileOwnerId = logedInAs;
                    // The toast and the notification run on completion whether or not the write
                    // succeeded, and any exception inside is discarded.
                    FirebaseDatabase.getInstance().getReference().updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        try {
                            Toast.makeText(userProfile.this, "Request Sent!", Toast.LENGTH_LONG).show();
                            String theMessage = logedInAs+" sent u a request";

                            sendNOtification(theMessage);
                        }catch (Exception e){
                        }
                    }
                });




                }else{
                    Toast.makeText(userProfile.this,"You don't have enough coins",Toast.LENGTH_LONG).show();

                }




            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


    }
    /**
     * Adds theCut to the number at general/PcCoins/percentagecut inside a transaction, starting
     * from theCut when the node is missing. The database reruns doTransaction if the value changed
     * concurrently. This value is stored as a number, while user Coins are stored as strings.
     */
    public void increaseMyCut(final int theCut){
        final DatabaseReference metions_ref = FirebaseDatabase.getInstance().getReference("general/PcCoins/percentagecut");
        metions_ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long mLong = mutableData.getValue(Long.class);
                if (mLong == null) {
                    mutableData.setValue(theCut);
                } else {
                    mutableData.setValue(mLong + theCut);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot){

            }
        });
    }
    /**
     * Opens the game for an accepted request when the network is up. It adds 10% of the stake to
     * the shared cut, writes the map built by offlineDbManager.onlineCardShare, and on success
     * notifies the challenger and opens onlineBoard. When offline it only shows a toast.
     */
    public void createGame(String gameId,String challenger,String challenged,String stake){
        final String theGameId = gameId;
        final String theChallenger = challenger;
        final String theChallenged = challenged;
         DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // Integer division rounds the cut down: stake "25" gives 250/100 = 2, and stake "5" gives
        // 0.
        int theCut = (Integer.parseInt(stake)*10)/100;
        if(isNetworkAvailable()){
            increaseMyCut(theCut);
            offlineDbManager dbManager = new offlineDbManager(this,null,null,1);
            // The extra names the profile user as challenger, the logged-in user as challenged and
            // the profile user's id as opponent, built by string concatenation.
            final String pass_to_user = "{\"challenger\":\""+xtraStringUsername+"\",\"challenged\":\""+logedInAs+"\",\"opponent\":\""+xtraUserId+"\",\"GameId\":\""+theGameId+"\",\"xtraStake\":\""+stake+"\"}";
            Map<String, Object> messageMap = dbManager.onlineCardShare(unique,theGameId,theChallenger,theChallenged,prefUserId,"no",stake);
            mFirebaseDatabase.updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    // On a failed write nothing is shown and the board is not opened.
                    if(!task.isSuccessful()) return;
                    String theMessage = logedInAs+" accepted to play!";
                    sendNOtification(theMessage);
                    Intent intent = new Intent(userProfile.this, onlineBoard.class);
                    intent.putExtra("xtra",pass_to_user);
                    startActivity(intent);
                }
            });

        }else
        {
            Toast.makeText(this,"No Internet Connection Detected",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Passes the About text the profile listener loaded; it is null if that listener has not fired
     * yet.
     */
    public void editClicked(View view){

        Intent intent = new Intent(this, EditProfile.class);
        intent.putExtra("note",about);
        startActivity(intent);
    }
    /**
     * Live listener on the viewed user's node that rebuilds the stats rows on every change. Name,
     * Sex, Wins, Loses, Ongoing, image, Coins and About must all exist, or toString on a null
     * value throws. totalAmountWon is optional and defaults to "0". For example, Wins "3" and
     * Loses "2" give "Played games : 5".
     */
    public void getUserProfileDetailsFirebase(){
        System.out.println("test xtraUserId"+xtraUserId);
        profileListener = FirebaseDatabase.getInstance().getReference().child("Users/"+xtraUserId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
              // setTextView only appends, so the rows are cleared first to avoid duplicates. This
              // also removes the BET row added by the status listener, which shares this layout,
              // until that listener fires again.
              secondinnerLinear.removeAllViews();
               String totalAmountWon="0";
               if (dataSnapshot.child("totalAmountWon").exists()) totalAmountWon = dataSnapshot.child("totalAmountWon").getValue().toString();
                String Name =  dataSnapshot.child("Name").getValue().toString();
                String Sex =  dataSnapshot.child("Sex").getValue().toString();
                String Wins =   dataSnapshot.child("Wins").getValue().toString();
                String Loses = dataSnapshot.child("Loses").getValue().toString();
                String Ongoing =   dataSnapshot.child("Ongoing").getValue().toString();;
                String image =   dataSnapshot.child("image").getValue().toString();;
                String Coins =  dataSnapshot.child("Coins").getValue().toString();
                String About =  dataSnapshot.child("About").getValue().toString();
                about = About;
                int Played = Integer.parseInt(Wins) + Integer.parseInt(Loses);
                String playedS= Integer.toString(Played);

                setTextView("NAME : ",Name+"("+Sex+")");
                setTextView("Coins : ",Coins);
                setTextView("Played games : ",playedS);
                setTextView("Won games : ",Wins);
                setTextView("Lost games : ",Loses);
                // The total-won row appears only for a positive amount.
                if(Integer.parseInt(totalAmountWon)>0)setTextView("totalAmountWon : ",totalAmountWon);
                setTextView("On going games : ",Ongoing);
                // The heading and the About text are added as two separate rows.
                setTextView("About user","");
                setTextView("",About);

                // Only stored here; the action bar is redrawn from it by onStart's delayed call,
                // not by this listener.
                TopBarImage = image;

                progressBarloadProfile.setVisibility(View.INVISIBLE);
                // The edit button appears only once the profile has loaded and only on one's own
                // profile.
                if(logedInAs.equals(xtraStringUsername))editProfileButton.setVisibility(View.VISIBLE);

            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Failed to read value
                System.out.println("Failed to read value."+ databaseError.toException());
            }
        });


    }

    /**
     * Sends a fixed "Hello!" from the logged-in user to the profile user through sendMessage.
     */
    public void hello(View view){
        sendMessage(logedInAs,xtraStringUsername,"Hello!");
    }
    /**
     * Returns the child's value as a string, or null when the child is absent, so callers can tell
     * a missing field from an empty one.
     */
    public String assignData(DataSnapshot dbresponse,String toBeFetch){
        String responseValue =null;
        if (dbresponse.child(toBeFetch).exists())
            responseValue = dbresponse.child(toBeFetch).getValue().toString();
        return responseValue;
    }
    /**
     * Live listener on the pair's request node that sets the buttons; it does nothing on one's own
     * profile. If the node or its challenger field is missing, only challenge is offered.
     * Otherwise a BET row is added, and Status decides: an unanswered request from the profile
     * user shows accept and reject, an unanswered request from the logged-in user shows cancel,
     * and "inplay" turns challenge into Continue.
     */
    public void selectGameRequestStatus(){

        gameStatusListener = FirebaseDatabase.getInstance().getReference().child("ActiveGamesList/" + unique).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if(!xtraStringUsername.equalsIgnoreCase(logedInAs)) {
                        System.out.println("userTest xtraStringUsername not equals: "+dataSnapshot);
                        if (dataSnapshot.exists()) {
                            System.out.println("It exist: "+Game_id);

                           String status = assignData(dataSnapshot,"Status");

                            System.out.println("userTest status 1: "+ status);
                           String stake = assignData(dataSnapshot,"Stake");
                           System.out.println("userTest status 2: "+ stake);
                           String challer = assignData(dataSnapshot,"challenger");
                           String challed = assignData(dataSnapshot,"challenged");
                            String gameId = assignData(dataSnapshot,"GameId");
                           System.out.println("userTest status 3: "+ status);
                          String player1 = assignData(dataSnapshot,"player1");
                            String player2 = assignData(dataSnapshot,"player2");
                            System.out.println("userTest status: "+ gameId);

                            // assignData returns either a String or null, so this is a non-null
                            // check on the challenger field.
                            if(challer instanceof String){
                                setTextView("BET: ",stake);
                                System.out.println("This is an instance of: "+ status);
                                // The opponent is player1 unless player1 is the logged-in user's
                                // own id, in which case it is player2.
                                String opponent = player1;
                                if(player1.equalsIgnoreCase(prefUserId)){
                                    opponent = player2;
                                }
                                if (status.equalsIgnoreCase("unanswered")&&challer.equalsIgnoreCase(xtraStringUsername)){
                                    acceptButtonId.setVisibility(View.VISIBLE);
                                    rejectButtonId.setVisibility(View.VISIBLE);
                                    challengeButton.setVisibility(View.INVISIBLE);
                                }else
                                if (status.equalsIgnoreCase("unanswered")&&challer.equalsIgnoreCase(logedInAs)){
                                    challengeButton.setVisibility(View.INVISIBLE);
                                    cancelButton.setVisibility(View.VISIBLE);
                                }else if(status.equalsIgnoreCase("inplay")) {
                                    challengeButton.setText("Continue");
                                    challengeButton.setVisibility(View.VISIBLE);
                                    cancelButton.setVisibility(View.INVISIBLE);
                                    System.out.println("userTest doesnt 444 : " + Game_id);
                                    // opReturn ends up as the other player's username: challed
                                    // when the logged-in user is the challenger, challer
                                    // otherwise.
                                    String opReturn = challed;
                                    if (logedInAs.equals(challer)) opReturn = challed;
                                    else opReturn = challer;

                                    final String tag = "{\"challenger\":\"" + challer + "\"," +
                                            "\"challenged\":\"" + challed + "\"," +
                                            "\"returnStatus\":\"" + status + "\"," +
                                            "\"opReturn\":\"" + opReturn + "\"," +
                                            "\"opponent\":\"" + opponent + "\"," +
                                            "\"GameId\":\"" + gameId + "\"}";

                                    // This listener replaces the button's earlier click handling,
                                    // so for the rest of this activity's life the button opens the
                                    // board instead of starting a challenge.
                                    challengeButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(userProfile.this, onlineBoard.class);
                                            intent.putExtra("xtra", tag);
                                            // finish is called before opening the board, so this
                                            // profile is not left in the back stack behind it.
                                            finish();
                                            System.out.println("userTest tag tag : " + tag);
                                            startActivity(intent);
                                        }
                                    });
                                }else if(status.equalsIgnoreCase(logedInAs)|status.equalsIgnoreCase(xtraStringUsername)){
                                    challengeButton.setVisibility(View.VISIBLE);
                                    System.out.println("userTest doesnt 555 : " + Game_id);

                                }

                            }else{
                                challengeButton.setVisibility(View.VISIBLE);
                                acceptButtonId.setVisibility(View.INVISIBLE);
                                rejectButtonId.setVisibility(View.INVISIBLE);
                                System.out.println("userTest doesnt twoo : " + Game_id);
                            }

                        }else{
                            challengeButton.setVisibility(View.VISIBLE);
                            acceptButtonId.setVisibility(View.INVISIBLE);
                            rejectButtonId.setVisibility(View.INVISIBLE);
                            System.out.println("userTest doesnt onee : " + Game_id);
                        }
                    }else System.out.println("it doesnt exist:" + Game_id);


            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Appends one row, "description  value" with two spaces between, to secondinnerLinear; both
     * listeners write rows into this same layout.
     */
    public void setTextView(String discription, String value){
        String allString = discription + "  " + value;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(10, 10, 10, 10);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.LEFT);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.parseColor("#404040"));
        textView.setTextSize(20);
        textView.setLayoutParams(layoutParams);
        textView.setText(allString);
        secondinnerLinear.addView(textView);
    }
    /**
     * Shows the first-visit dialog; its OK button stores "OFF" for the flag before closing.
     */
    public void userProfileFirst(){
        final Dialog dial = new Dialog(this);
        dial.setContentView(R.layout.activity_user_profile_first_alert);
        dial.show();
        Button okButton = (Button)dial.findViewById(R.id.userProfileFirstButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPreference();
                dial.dismiss();
            }
        });

    }
    public void checkForFirstTimer(){
        prefUserProfileFIrst.equals("ON");
    }
    /**
     * commit writes synchronously and returns whether it succeeded; the result is ignored.
     */
    public void setPreference() {
        SharedPreferences preferences1 = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor1 = preferences1.edit();
        prefsEditor1.putString("prefUserProfileFIrst", "OFF");
        prefsEditor1.commit();
    }
    /**
     * Records the profile user in the logged-in user's blokedUsers map, keyed by the profile
     * user's id with the username as value. The toast runs on completion whether or not the write
     * succeeded.
     */
    public void blockUser(){
        String path = "Users/"+prefUserId+"/";
        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(path+"blokedUsers/"+xtraUserId,xtraStringUsername);
        mFirebaseDatabase.updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Toast.makeText(userProfile.this,"User Bloked!",Toast.LENGTH_LONG).show();

            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The profile menu is inflated on top of whatever the parent adds.
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item is the avatar that loadTopBar sets as the up indicator, so tapping it
        // opens userProfileImageView with the name, image extra and id instead of going up. The
        // default handling still runs afterwards through super.
        if(item.getItemId()==android.R.id.home){
            System.out.println("onOptionsItemSelected rom userProfile");

            Intent intent = new Intent(this, userProfileImageView.class);
            intent.putExtra("xtra",xtraStringUsername);
            intent.putExtra("xtraImg",xtraImg);
            intent.putExtra("xtraUserId",xtraUserId);
            startActivity(intent);

        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Writes note and dtime under notification/<profile id>. The path is fixed per receiver, so
     * each call overwrites the previous notification. The write is fire-and-forget; the catch sees
     * only exceptions thrown while the call is made.
     */
    public void sendNOtification(String message){
        try {
            long theTime = createTime();
            DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
            String path = "notification/"+xtraUserId;
            Map<String, Object> messageMap = new HashMap<>();
            messageMap.put(path+"/note",message);
            messageMap.put(path+"/dtime",theTime);
            mFirebaseDatabase.updateChildren(messageMap);
        }catch (Exception e){
            System.out.println("updateReadMessage failed: "+e);
        }
    }
    /**
     * Returns the time in seconds, negated: a later time gives a smaller number, so an ascending
     * sort on dtime puts the newest first. For example, 1000 s becomes -1000 and 1005 s becomes
     * -1005.
     */
    public long createTime(){
        long tsLong = System.currentTimeMillis()/1000;
        return tsLong*-1;
    }
    /**
     * Writes one chat message under Chat/<unique>/<primaryId>, together with chat-list entries for
     * both users keyed by the same pair key, in one atomic update. The sender's entry is marked
     * read and the receiver's unread; only the sender's entry gets the partner name, id and friend
     * flag.
     */
    public void sendMessage(String from,final String to,String message){
        final long createTime = createTime();
        System.out.println("sendMessage id Before ran: "+message);
        final String theActiveId = unique;
        System.out.println("unique id theFinal: ");
        final DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        String tsLong = Long.valueOf(System.currentTimeMillis() / 1000).toString();

        // int plus String concatenates as text: random 42, "ben", "Ada" and "1000" give
        // "42benAda1000".
        String primaryId = new Random().nextInt(10000) + from+to+tsLong;

        String path = "Chat/"+theActiveId+"/"+primaryId;
        String path_sender = "Users/"+prefUserId+"/ActiveChatList/"+theActiveId;
        String path_receiver = "Users/"+xtraUserId +"/ActiveChatList/"+theActiveId;
        System.out.println("unique id Before ran: "+path_sender);

        final String receiverPrimKey = theActiveId+""+generateId(to);
        Map<String, Object> messageMap = new HashMap<>();
        messageMap.put(path+"/sender",prefUsername);
        messageMap.put(path+"/receiver",to);
        messageMap.put(path+"/message",message);
        messageMap.put(path+"/senderPhonePath","none");
        messageMap.put(path+"/delivered","no");
        // ServerValue.TIMESTAMP is replaced with the server's time in milliseconds on write, while
        // dtime holds the client's negated seconds from createTime.
        messageMap.put(path+"/sentTime",ServerValue.TIMESTAMP);
        messageMap.put(path+"/type","text");
        messageMap.put(path+"/thumbNail","none");

        messageMap.put(path_sender+"/chatWithUsername",to);
        messageMap.put(path_sender+"/chatWithId",xtraUserId);
        messageMap.put(path_receiver+"/unread","yes");
        messageMap.put(path_sender+"/unread","no");
        messageMap.put(path_sender+"/friend","yes");
        messageMap.put(path_receiver+"/dtime",createTime);
        messageMap.put(path_sender+"/dtime",createTime);

        mFirebaseDatabase.updateChildren(messageMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The confirmation toast and the receiver's notification follow only a successful
                // write; a failure only shows a toast.
                if(task.isSuccessful()) {
                    Toast.makeText(userProfile.this, "Sent!", Toast.LENGTH_LONG).show();
                    String theMessage = logedInAs+" said Hello!";
                    sendNOtification(theMessage);
                }else{
                    Toast.makeText(userProfile.this, "Message Not Sent!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
