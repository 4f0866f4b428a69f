/*
 * Runs a single-player card game against the computer, reading every hand, the top board card and
 * the market card from offlineDbManager and redrawing those views after each move. A tap on a
 * human card or the market card records the move through offlineMG and then calls
 * onCreateCheckTurn. That method ends the game, or schedules the computer's move 1200 ms later and
 * calls itself again, or returns to wait for the human. An optional countdown, stored as the
 * "tempTime" string in the "myPref" preferences, is ticked once a second by loopOnboardTime; when
 * it runs out, the game is decided by comparing card totals. The inFocus flag gates the timer, the
 * news ticker and the result checks: onPause, onDestroy and the news dialog clear it, and start,
 * resume and taps set it. updateScore is set by taps and 15 ms after resume, and it guards the win
 * counters and coin moves.
 */
package com.valdetra.cardAfrik;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class offlineBoard extends crash2 {
    RelativeLayout.LayoutParams params;
    /**
     * Shared store handle. getScore and the dealing methods each replace it with a new
     * offlineDbManager, and the listeners, turn logic and score code use whichever instance was
     * created last.
     */
    public offlineDbManager offlineMG;
    /**
     * True while the board should keep running. The countdown and news chains repost themselves
     * only while it is true, and onCreateCheckTurn checks for results and turns only while it is
     * true.
     */
    boolean inFocus;
    RelativeLayout relativeLayout;
    /**
     * Number, viability, player and id of the top board card, copied by dealingWithOnboardCards on
     * each redraw. The click listeners read these copies, not the store, to spot a pending 14 or 2
     * from the computer.
     */
    public String onBoardCardNumber;
    public String onBoardViability;
    LinearLayout linearLayout;
    ImageView imgV, im, addImageViewBackground, addImageView;
    /**
     * Vertical offset in pixels used by the card animations. It is recomputed from the board
     * height just before each animation.
     */
    int onBoardCradsPostionH;
    RelativeLayout admobrel;
    /**
     * Replaced in onCreate by the rightplay clip and played on market taps when sound is "ON". If
     * MediaPlayer.create fails, the empty player created here stays in place.
     */
    MediaPlayer marketSound = new MediaPlayer();
    String id;
    int screenHeight;
    /**
     * Card rows are sized to the board's measured height divided by this value. onCreate sets it
     * to 4, so each row takes a quarter of the board.
     */
    int divide;
    int count;
    /**
     * Set to 1 by any card or market tap and 15 ms after onResume, and set back to 0 when a result
     * is recorded. While it is 0, a finished countdown or a finished hand does not change the win
     * counters.
     */
    int updateScore;
    /**
     * Coin balance of the logged-in user, read once in onCreate. When a bet extra is present it
     * becomes the stake.
     */
    int theCoin;
    /**
     * actualBet is "none" when no bet extra was given, otherwise the coin balance as text. It is
     * passed to offlineWin and offlineLoss and written into every logged event.
     */
    String logedInAs, actualBet;
    String prefMessage, prefSound, prefHeadlines, SettingsPrefTime;
    TextView newsTextView, newsSecond;
    AdRequest adRequest;
    AdView mAdView;
    Button refreshB;
    TextView newsTv;
    /**
     * Number of saved news items, counted once in theNews and used as the upper bound of the
     * ticker position.
     */
    int syze;
    public String onBoardPlayedBy;
    public String onBoardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_board);
        // The banner is set up only when the store's showAds() returns "yes". selectUnitId returns
        // JSON with the keys "admain" and "adunit". Any exception here, such as bad JSON or a
        // missing setting, leaves the screen without a banner and does not stop the board.
        try {
            offlineDbManager offM = new offlineDbManager(this, null, null, 1);
            if (offM.showAds().equalsIgnoreCase("yes")) {
                String adunit = offM.selectUnitId("offline_board");
                JSONObject jObject = new JSONObject(adunit);
                String admain = jObject.getString("admain");
                String adunitSecond = jObject.getString("adunit");

                System.out.println("admain second:" + admain + " adunit: " + adunitSecond);


                // Two delayed steps share state: the 100 ms runnable initialises MobileAds with
                // "admain", builds the banner with "adunit" and fills mAdView and adRequest, and
                // the 1500 ms runnable then loads the ad with them.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobileAds.initialize(offlineBoard.this, admain);

                        admobrel = (RelativeLayout) findViewById(R.id.admobrel);
                        mAdView = new AdView(offlineBoard.this);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(adunitSecond);
                        admobrel.addView(mAdView);

                        adRequest = new AdRequest.Builder().build();


                    }
                }, 100);
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mAdView.loadAd(adRequest);
                    }
                }, 1500);

            }

        } catch (Exception e) {
        }

        System.out.println("Not logged logedInAs " + logedInAs);
        // checking if user is logged in
        try {
            // The username saved under "prefUsername" keys every coin, game-over and log call in
            // this class.
            SharedPreferences sharedPreferences = getSharedPreferences("myPref", Context.MODE_PRIVATE);
            String username = sharedPreferences.getString("prefUsername", null);
            logedInAs = username;
            offlineDbManager offlineDb = new offlineDbManager(offlineBoard.this, null, null, 1);
            theCoin =  offlineDb.getCoinAmount(logedInAs);
            // a game started with a bet stakes the user's coins
            Bundle extras = getIntent().getExtras();
            // Only the presence of the "actualBet" extra is checked; its value is ignored and the
            // whole coin balance becomes the stake. For example, a balance of 250 gives actualBet
            // "250" and the label "Your bet is 250 coins".
            if (getIntent().hasExtra("actualBet")) {
                actualBet = Integer.toString(theCoin);
                // The countdown label doubles as the stake label. With a stake no countdown runs,
                // because checkRemainingTime and onCreateCheckTurn both require actualBet "none",
                // so this text stays on screen.
                TextView textV = (TextView) findViewById(R.id.timeLoopId);
                textV.setText(" Your bet is " + theCoin + " coins");
            } else {
                actualBet = "none";
            }
        } catch (Exception e) {
            // If the preferences or the coin lookup throw, the user is treated as "none". The
            // other work in onCreate still runs.
            System.out.println("Not logged in" + e);
            logedInAs = "none";
            System.out.println(" actualBet Exception::" + e);
        }

        System.out.println("administartion  second: 1");
        offlineDbManager offMG = new offlineDbManager(this, null, null, 1);
        relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        // Tapping the board background restarts the countdown once focus was lost, for example
        // after the news dialog cleared inFocus. While inFocus is already true the tap does
        // nothing, which keeps a second ticking chain from starting.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inFocus) {
                    System.out.println("administartion  second: 3");
                    inFocus = true;
                    checkRemainingTime();
                }

            }
        });

        System.out.println("administartion  second: 4");
        linearLayout = (LinearLayout) findViewById(R.id.humanLinearHorizontalLayoutId);
        divide = 4;
        System.out.println("administartion  second: 5");
        // Fills the score label from the stored win counters. This also creates the first
        // offlineMG before the dealing methods run.
        getScore();
        System.out.println("administartion  second: 6");
        try {
            marketSound = MediaPlayer.create(this, R.raw.rightplay);
        } catch (Exception e) {

        }

        System.out.println("administartion  second: 7");
        // These settings are read once per board. prefSetTime "5" turns the countdown off; any
        // other value is a number of minutes, which checkRemainingTime multiplies by 60.
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefMessage = prefs.getString("prefMessage", null);
        prefSound = prefs.getString("prefSound", null);
        prefHeadlines = prefs.getString("prefHeadline", null);
        SettingsPrefTime = prefs.getString("prefSetTime", null);
        // A countdown spent by an earlier game ("0" or less) starts again at full length before the
        // first turn check at 50 ms, as checkRemainingTime does only after 2 s; else that check
        // reads the earlier game's "0" as this game's time up and ends it at once.
        try {
            if (!SettingsPrefTime.equals("5") && Integer.parseInt(prefs.getString("tempTime", null)) <= 0) {
                prefs.edit().putString("tempTime", Integer.toString(Integer.parseInt(SettingsPrefTime) * 60)).commit();
            }
        } catch (Exception e) {
        }
        // Results are not counted until a tap, or onResume's delayed step, sets updateScore to 1.
        updateScore = 0;
        refreshB = findViewById(R.id.refreshId);
        newsTv = findViewById(R.id.newsViewId);
        Handler handler = new android.os.Handler();
        // runAsCreated is deferred by 50 ms so the first layout pass can run first. The dealing
        // methods size their views from getMeasuredHeight, which is 0 until the board has been
        // measured.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runAsCreated();
                System.out.println("administartion  second: 2");
            }
        }, 50);
        // A marquee scrolls only when the TextView is single-line and selected, so these settings
        // are applied together with the placeholder text.
        newsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        newsTv.setTextColor(Color.parseColor("#FFFFFF"));
        newsTv.setText("Change or remove time count down from settings—" + " When time is up, the person with the highest card number losses");
        newsTv.setSingleLine(true);
        newsTv.setSelected(true);
        // addpicservice is started on each board creation.
        Intent serviceIntent = new Intent(this, addpicservice.class);
        startService(serviceIntent);
        inFocus = true;
        Handler handlerTheNews = new android.os.Handler();
        // The news ticker starts 1 s after creation. Its first headline then appears 5 s after
        // that.
        handlerTheNews.postDelayed(new Runnable() {
            @Override
            public void run() {
                theNews();

            }
        }, 1000);
    }

    /**
     * Starts the one-second countdown only when a countdown is set (prefSetTime is not "5") and no
     * stake was placed. A stored value of 0 or less is first reset to the full length; for
     * example, prefSetTime "3" writes "180" seconds. The test reads prefSetTime from preferences,
     * while the length comes from SettingsPrefTime as read in onCreate. Every call starts its own
     * chain in loopOnboardTime, which is why the tap handlers call it only after inFocus was
     * false.
     */
    public void checkRemainingTime() {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        String initTempTime = prefs.getString("tempTime", null);
        String prefSetTime = prefs.getString("prefSetTime", null);
        System.out.println("prefSetTime : :: " + prefSetTime + "checkRemainingTime InitialTemp::" + initTempTime);
        System.out.println("prefSetTime SettingsPrefTime: :: " + SettingsPrefTime);
        if (!prefSetTime.equals("5") && (actualBet.equals("none"))) {
            Integer initTempTimeInt = Integer.parseInt(initTempTime);
            Integer SettingsPrefTimeInt = Integer.parseInt(SettingsPrefTime);
            if (initTempTimeInt <= 0) {
                edit.putString("tempTime", Integer.toString(SettingsPrefTimeInt * 60));
                edit.commit();
                loopOnboardTime();
            } else {
                loopOnboardTime();
            }
        } else {
            System.out.println("infinity : ::  Started");
        }

    }


    /**
     * Every 1000 ms, reads tempTime, writes it back one lower and shows the value read before the
     * decrement. The chain reposts only while inFocus is true, so onPause stops it at its next
     * tick and a later checkRemainingTime starts a new one. Starting from "3", the label shows 3,
     * 2, 1 and 0; the store then holds -1, and the next tick takes the result branch.
     */
    public void loopOnboardTime() {
        System.out.println("OBJECT loopOnboardTime");
        if (inFocus) {
            final android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                    Integer tempT = Integer.parseInt(prefs.getString("tempTime", null));
                    // The test is >= 0, so the tick that reads 0 still shows "0 secs" and writes
                    // -1. The game is decided one second later.
                    if (tempT >= 0) {
                        String min = prefs.getString("tempTime", null);
                        String newMin = Integer.toString(Integer.parseInt(min) - 1);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("tempTime", newMin);
                        edit.commit();
                        TextView textV = (TextView) findViewById(R.id.timeLoopId);
                        textV.setText(" Time Left:" + min + " secs");
                        System.out.println("the obj :" + inFocus);
                        if (inFocus) {
                            handler.postDelayed(this, 1000);
                            System.out.println("the obj inside H :" + inFocus);
                        } else {
                            System.out.println("else :" + inFocus);
                        }
                    } else {
                        // Time is up: the lower card total wins. This branch never reposts, so the
                        // chain ends here even when updateScore is 0 and nothing is recorded.
                        String theWinner = calculateRemainingCardNum();
                        if (updateScore == 1) {
                            updateScore = 0;
                            //result: render win or loss
                            if (theWinner.equals("human")) {
                                offlineMG.updateWins("human");
                                setTempTimeToNull();
                                // With a stake, the coin balance is moved into the pending-won
                                // amount. For example, coins 250 and pending 100 send 350 to
                                // updatpendinWonAmount, then coins are set to 0 and
                                // ServiceUpdateWonCoin is started.
                                if(!actualBet.equals("none")){
                                    System.out.println("ServiceUpdateWonCoin actualBet not none3::"+actualBet);
                                    offlineDbManager offDb = new offlineDbManager(offlineBoard.this, null, null, 1);
                                    int interWonAmount = offDb.getCoinAmount(logedInAs);
                                    int pendinWonAmount = offDb.pendinWonAmount(logedInAs);
                                    int totalWonAmount = pendinWonAmount + interWonAmount;
                                    offDb.updatpendinWonAmount(logedInAs, totalWonAmount);
                                    offDb.updateCoin("coins", logedInAs, 0);
                                    Intent intentService = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                                    startService(intentService);
                                }
                                System.out.println("Intent offlineWin Gate 2");
                                // The game-over mark and the logged event are written before the
                                // activity switches to the result screen.
                                new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                                insertData("user won  gate 2",null);
                                Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                                intent.putExtra("actualBet", actualBet);
                                // finish() does not cancel the startActivity call that follows.
                                // Clearing inFocus stops this board's remaining loops at their
                                // next tick.
                                finish();
                                startActivity(intent);
                                inFocus = false;

                            } else {
                                // Any result other than "human", including a tie, counts as a win
                                // for "system" and leads to offlineLoss.
                                offlineMG.updateWins("system");
                                setTempTimeToNull();
                                // go to lose
                                System.out.println("Intent offlineWin Gate 4");
                                new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                                insertData("user lost  gate 4",null);
                                Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                                intent.putExtra("actualBet", actualBet);
                                finish();
                                startActivity(intent);
                                inFocus = false;
                            }

                        }

                    }
                }

            }, 1000);

        }
    }

    // show the scores
    public void getScore() {
        // Reads the win counters for "human" and "system". If either lookup throws, scores stays
        // null and the label shows no text.
        offlineMG = new offlineDbManager(offlineBoard.this, null, null, 1);
        TextView scoresTextView = (TextView) findViewById(R.id.scoresId);
        String scores = null;
        try {
            int scoreHuman = offlineMG.selectScores("human");
            int scoreSystem = offlineMG.selectScores("system");
            scores = " You:" + scoreHuman + ", Computer: " + scoreSystem + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        scoresTextView.setText(scores);
    }


    //start the game
    public void runAsCreated() {

        // The order matters: both hands, then the board card (which fills the onBoard* fields the
        // listeners read), then the market card, then the turn check. dealingWithMarketCards uses
        // offlineMG without creating it, so an earlier dealing method must set it first.
        dealingWithComputersCard();
        dealingWithHumansCards();
        dealingWithOnboardCards();
        dealingWithMarketCards();
        onCreateCheckTurn();
        // The refresh button is hidden once the board has been dealt. The tap handlers hide it as
        // well.
        refreshB.setVisibility(View.INVISIBLE);


    }

    // check turn
    public void onCreateCheckTurn() {
        // Decides what follows each move. First, an expired countdown ends the game by card
        // totals. Next, an empty human hand is a win and an empty computer hand is a loss.
        // Otherwise, if checkTurn() returns "system", the computer's move runs 1200 ms later and
        // this method is called again; on the human's turn it simply returns and waits for a tap.
        // An exception in the countdown part is printed, and the hand checks still run.
        System.out.println(" OBJECT onCreateCheckTurn  CHECK TURN");
        // end the game when the countdown has run out
        try {
            // The same rule as checkRemainingTime applies: the time limit is checked only when
            // prefSetTime is not "5" and actualBet is "none".
            SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            String tempTime = prefs.getString("tempTime", null);
            String prefSetTime = prefs.getString("prefSetTime", null);
            // countdown is on and no bet was placed
            if (!prefSetTime.equals("5") && actualBet.equals("none")) {
                // time is up
                if (!tempTime.equals(null) && Integer.parseInt(tempTime) < 1) {
                    // The card totals are compared only after the stored seconds have dropped
                    // below 1. For example, "0" or "-1" ends the game here, while "1" lets play
                    // continue.
                    String theWinner = calculateRemainingCardNum();
                    // calculate the unaccounted for cards for Human and Computer
                    System.out.println("calculateRemainingCardNum");
                    if (updateScore == 1) {
                        updateScore = 0;
                        //result: render win or loss
                        if (theWinner.equals("human")) {
                            setTempTimeToNull();
                            offlineMG.updateWins("human");
                            if(!actualBet.equals("none")){
                                System.out.println("ServiceUpdateWonCoin actualBet not none::"+actualBet);
                                int interWonAmount = offlineMG.getCoinAmount(logedInAs);
                                int pendinWonAmount = offlineMG.pendinWonAmount(logedInAs);
                                int totalWonAmount = pendinWonAmount + interWonAmount;
                                offlineMG.updatpendinWonAmount(logedInAs, totalWonAmount);
                                Intent intentService = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                                startService(intentService);
                            }
                            System.out.println("Intent offlineWin Gate 3");
                            new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                            insertData("user won  gate 3",null);
                            Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                            intent.putExtra("actualBet", actualBet);
                            finish();
                            startActivity(intent);
                            inFocus = false;
                        } else {
                            setTempTimeToNull();
                            offlineMG.updateWins("system");
                            // go to lose
                            System.out.println("Intent offlineWin Gate 5");
                            new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                            insertData("user lost  gate 5",null);
                            Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                            intent.putExtra("actualBet", actualBet);
                            finish();
                            startActivity(intent);
                            inFocus = false;
                        }
                    }
                }

            }

        } catch (Exception e) {
            System.out.println("Error checking turn " + e);
        }
        // The hand checks run only while focused. The human's empty hand is tested first, so if
        // both hands are empty the human wins.
        if (inFocus) {
            int noOfPcCardsLeft = offlineMG.noOfPcCardsLeft();
            int noOfHumansLeft = offlineMG.noOfHumanCardsLeft();
            // updateScore guards only the win counter and the coin transfer. The game-over mark,
            // the log entry and the switch to offlineWin happen whenever the human hand is empty.
            if (noOfHumansLeft < 1) {
                //go to win
                if (updateScore == 1) {
                    updateScore = 0;
                    setTempTimeToNull();
                    offlineMG.updateWins("human");
                    if(!actualBet.equals("none")){
                        System.out.println("ServiceUpdateWonCoin actualBet not none2::"+actualBet);
                        // The pending-won amount grows by the coin balance and the coins are then
                        // set to 0, as in the countdown path in loopOnboardTime, so the stake is
                        // credited once.
                        int interWonAmount = offlineMG.getCoinAmount(logedInAs);
                        int pendinWonAmount = offlineMG.pendinWonAmount(logedInAs);
                        int totalWonAmount = pendinWonAmount + interWonAmount;
                        offlineMG.updatpendinWonAmount(logedInAs, totalWonAmount);
                        offlineMG.updateCoin("coins", logedInAs, 0);
                        int newAmount = offlineMG.getCoinAmount(logedInAs);
                        Intent intentService = new Intent(offlineBoard.this, ServiceUpdateWonCoin.class);
                        startService(intentService);
                    }
                }
                System.out.println("Intent offlineWin Gate 1");
                new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                insertData("user WON  gate 1",null);
                Intent intent = new Intent(offlineBoard.this, offlineWin.class);
                intent.putExtra("actualBet", actualBet);
                finish();
                startActivity(intent);
            } else if (noOfPcCardsLeft < 1) {
                // As in the win branch, only the counter update depends on updateScore; the switch
                // to offlineLoss always happens once the computer hand is empty.
                if (updateScore == 1) {
                    updateScore = 0;
                    setTempTimeToNull();
                    offlineMG.updateWins("system");
                }
                // go to lose
                System.out.println("Intent offlineWin Gate 6");
                new offlineDbManager(offlineBoard.this, null, null, 1).updateGameOver(logedInAs, 1);
                insertData("userlost gate 6",null);
                Intent intent = new Intent(offlineBoard.this, offlineLoss.class);
                intent.putExtra("actualBet", actualBet);
                finish();
                startActivity(intent);
            } else if (offlineMG.checkTurn().equals("system")) {
                Handler handler_computer = new Handler();
                // The computer's move runs 1200 ms later on the main thread. pcPlay's result
                // chooses an animation: 1 and 2 each animate a different view, and any other value
                // skips the animation, but the board is still redrawn and the turn checked again.
                handler_computer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int pcPlay = offlineMG.pcPlay();
                        System.out.println("pcPlay int::" + pcPlay);
                        if (pcPlay == 1) {
                            try {
                                if (prefSound.equals("ON")) {
                                    MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                    mp.start();
                                }
                            } catch (Exception e) {

                            }
                            imgV = (ImageView) findViewById(R.id.disapearImageId2);
                            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
                            // The card image height is a quarter of the board height, since divide
                            // is 4. For example, a 1600 px board gives 400 px cards.
                            int screenHeight = relativeLayout.getMeasuredHeight();
                            int imgHeightBy4 = screenHeight / divide;
                            imgV.getLayoutParams().height = imgHeightBy4;
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                            imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                            int[] location = new int[2];
                            imgV.getLocationOnScreen(location);
                            HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                            // Clipping is turned off on the board, the scroller and the row so the
                            // animated card can be drawn outside its parent's bounds.
                            relativeLayout.setClipChildren(false);
                            vcompHS.setClipChildren(false);
                            linearLayout.setClipChildren(false);
                            onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 4;
                            // The hidden card image slides down by a quarter of the board height
                            // over 50 ms and is made invisible after 500 ms.
                            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, onBoardCradsPostionH);
                            animate.setDuration(50);
                            imgV.startAnimation(animate);
                            imgV.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    imgV.setVisibility(View.INVISIBLE);
                                }
                            }, 500);


                        } else if (pcPlay == 2) {
                            try {
                                if (prefSound.equals("ON")) {
                                    MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                    mp.start();
                                }
                            } catch (Exception e) {

                            }
                            imgV = (ImageView) findViewById(R.id.marketImageViewId2);
                            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                            imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                            int[] location = new int[2];
                            imgV.getLocationOnScreen(location);
                            HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                            relativeLayout.setClipChildren(false);
                            vcompHS.setClipChildren(false);
                            linearLayout.setClipChildren(false);
                            // This recomputed offset is not used by the animation that follows,
                            // which uses the view's own screen position instead.
                            onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                            // Translating by minus the view's screen coordinates moves it toward
                            // the top-left corner of the screen.
                            TranslateAnimation animate = new TranslateAnimation(0, -location[0], 0, -location[1]);
                            animate.setDuration(50);
                            imgV.startAnimation(animate);
                            imgV.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    imgV.setVisibility(View.INVISIBLE);
                                }
                            }, 500);

                        }
                        // The computer row is cleared before redealing, because
                        // dealingWithComputersCard only appends. The recursive call re-evaluates
                        // results and the turn, so if checkTurn() still returns "system", another
                        // computer move is scheduled.
                        ClearingComputersCards();
                        dealingWithOnboardCards();
                        dealingWithComputersCard();
                        dealingWithMarketCards();
                        System.out.println(" OBJECT ?>>>>>>>>>>>>>>>>>.......NA My TURN");
                        onCreateCheckTurn();

                    }
                }, 1200);


            }
        }
    }


    // functions to help me clear and load UI
    public void computerCardsRefresh() {
        // Redraws only the computer side, the board card and the market card; the human row is
        // left as it is. The computer row is cleared first because dealingWithComputersCard
        // appends.
        ClearingComputersCards();
        dealingWithOnboardCards();
        dealingWithComputersCard();
        dealingWithMarketCards();
    }

    /**
     * Writing "0" keeps the stored countdown non-positive after a result. The next board's onCreate
     * (or checkRemainingTime) then starts a full new countdown instead of continuing the old one.
     */
    public void setTempTimeToNull() {
        // when game ends reset tempTime to 0 so it won't execute again.
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // commit() writes synchronously, so "0" is stored before the next activity reads tempTime.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("tempTime", "0");
        edit.commit();
    }


    /**
     * Takes the clicked View, as an android:onClick handler does, and hides it after redrawing.
     * Both rows are cleared before dealing because the dealing methods append views.
     */
    public void generalRefresh(View v) {
        computerCardsRefresh();
        ClearingHumansCards();
        dealingWithHumansCards();
        v.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the top board card from onBoardCard(). Its list holds the image name at index 0, the
     * number at 1, who played it at 3, the viability at 4 and the id at 5. The values are copied
     * to the onBoard* fields for the tap handlers, and card effects are applied: a 20 shows a
     * "need" shape image, and a 14 or 2 played by the human with viability "1" makes the computer
     * draw from the market after 600 ms.
     */
    public void dealingWithOnboardCards() {
        RelativeLayout relative_Layout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        int screenHeight = relative_Layout.getMeasuredHeight();

        // The board card gets the same quarter-of-board height as the other rows.
        int imgHeightBy4 = screenHeight / divide;
        offlineMG = new offlineDbManager(this, null, null, 1);
        ImageView onboardView = (ImageView) findViewById(R.id.imageViewOnboardId);
        onboardView.getLayoutParams().height = imgHeightBy4;
        onboardView.invalidate();
        List cardDetail = offlineMG.onBoardCard();
        String imageString = (String) cardDetail.get(0);
        String number = (String) cardDetail.get(1);
        String played = (String) cardDetail.get(3);
        String viability = (String) cardDetail.get(4);
        id = (String) cardDetail.get(5);
        String extra2 = (String) cardDetail.get(6);
        // set the value of the card: it helps when i want to check upon click
        onBoardCardNumber = number;
        onBoardViability = viability;
        onBoardPlayedBy = played;
        onBoardId = id;
        // check image and set accordingly
        onboardView.setImageResource(getResources().getIdentifier(imageString, "drawable", getPackageName()));
        // A 20 shows "need" plus a shape instead of its own face. For a human play the shape comes
        // from getAltCardName(); for a system play it comes from selectFromPcWhereNot20(), which
        // is also toasted and saved on the card with updateAltCardShape. For example, the shape
        // "circle" loads the drawable "needcircle".
        if (number.equals("20")){
            // interchangeable card: show the shape that is asked for
            System.out.println(played+"::This is the viability:::"+ viability);
            if(played.equals("human")){
                String altCardName = offlineMG.getAltCardName();
                String altCardNameImg= "need"+altCardName;
                onboardView.setImageResource(getResources().getIdentifier(altCardNameImg, "drawable", getPackageName()));
            }else if(played.equals("system")){
               // This branch runs on every redraw while a system-played 20 is on top, so the
               // query, the toast and the update are repeated each time.
               String nonTwenty = offlineMG.selectFromPcWhereNot20();
                makeToast(nonTwenty);
                offlineMG.updateAltCardShape(nonTwenty,id);
                String nonTwentyImg= "need"+nonTwenty;
                onboardView.setImageResource(getResources().getIdentifier(nonTwentyImg, "drawable", getPackageName()));
            }
        } else if (number.equals("14")){
            // A human 14 that is still viable makes the computer draw one market card after 600
            // ms. updateViability(id) is then called for the board card, and the effect fires only
            // while its viability reads "1".
            if (played.equals("human") && viability.equals("1")) {
                Handler handler_computer = new Handler();
                handler_computer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //animation
                        imgV = (ImageView) findViewById(R.id.marketImageViewId2);
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                        imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                        int[] location = new int[2];
                        imgV.getLocationOnScreen(location);
                        HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                        relativeLayout.setClipChildren(false);
                        vcompHS.setClipChildren(false);
                        linearLayout.setClipChildren(false);
                        onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                        TranslateAnimation animate = new TranslateAnimation(0, -location[0], 0, -location[1]);
                        animate.setDuration(50);
                        imgV.startAnimation(animate);
                        imgV.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                imgV.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                        offlineMG.goMarketPc();
                        offlineMG.updateViability(id);
                        // The computer row is redrawn after the draw so the new face-down card
                        // appears.
                        computerCardsRefresh();
                    }
                },600);
            } else if (played.equals("system") && viability.equals("1")) {
                // A viable 14 from the computer only shows a toast here. The card tap handler
                // blocks normal play and the market tap resolves it.
                makeToast("GO TO MARKET");
            }
        } else if(number.equals("2")){
            // A viable human 2 works like the 14 above, but goMarketPc() is called twice before
            // the viability update.
            if (played.equals("human") && viability.equals("1")) {
                Handler handler_computer = new Handler();
                handler_computer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //animation
                        imgV = (ImageView) findViewById(R.id.marketImageViewId2);
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
                        imgV.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
                        int[] location = new int[2];
                        imgV.getLocationOnScreen(location);
                        HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
                        relativeLayout.setClipChildren(false);
                        vcompHS.setClipChildren(false);
                        linearLayout.setClipChildren(false);
                        onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                        TranslateAnimation animate = new TranslateAnimation(0, -location[0], 0, -location[1]);
                        animate.setDuration(50);
                        imgV.startAnimation(animate);
                        imgV.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                imgV.setVisibility(View.INVISIBLE);
                            }
                        }, 300);
                        offlineMG.goMarketPc();
                        offlineMG.goMarketPc();
                        offlineMG.updateViability(id);
                        computerCardsRefresh();

                    }
                },600);
            } else if (played.equals("system") && viability.equals("1")) {
                // A viable 2 from the computer is announced here. The market tap handler then
                // calls pick2 for the human.
                makeToast("PICK 2");
            }
        }
    }

    /**
     * Appends one face-down image for each computer card, so the number of cards is visible but
     * not their faces. The row is not cleared here, so callers clear it first (as
     * computerCardsRefresh does); otherwise the images would double.
     */
    public void dealingWithComputersCard() {
        RelativeLayout relative_Layout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        int screenHeight = relative_Layout.getMeasuredHeight();

        int imgHeightBy4 = screenHeight / divide;
        offlineMG = new offlineDbManager(this, null, null, 1);

        LinearLayout compLinearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
        HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.compHorizontalScrollViewId);
        // The scroller height is set before the images are added, and the images scale to that
        // quarter-of-board row.
        vcompHS.getLayoutParams().height = imgHeightBy4;
        vcompHS.invalidate();
        List<List> compCards = offlineMG.computersCards();
        for (List one : compCards) {
            String cardName = (String) one.get(0);
            im = new ImageView(this);
            im.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
            compLinearLayout.addView(im);
        }
    }

    /**
     * Appends a clickable image for each human card, tagged with its drawable name.
     * ListenForClicks sends that tag to humanPlay. One ListenForClicks instance is shared by every
     * card in a pass, so its fields hold the last tapped card. The row is not cleared here.
     */
    public void dealingWithHumansCards() {
        RelativeLayout relative_Layout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        int screenHeight = relative_Layout.getMeasuredHeight();
        int imgHeightBy4 = screenHeight / divide;
        LinearLayout humanLinearLayout = (LinearLayout) findViewById(R.id.humanLinearHorizontalLayoutId);
        HorizontalScrollView owerScroller = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
        owerScroller.getLayoutParams().height = imgHeightBy4;
        owerScroller.invalidate();
        ListenForClicks click = new ListenForClicks();
        offlineMG = new offlineDbManager(this, null, null, 1);
        // Each card row holds the drawable name at index 0, the number at 1 and the shape at 2. A
        // number that is not an integer makes parseInt throw and stops the deal.
        List<List> allCards = offlineMG.humansCards();
        for (List one : allCards) {
            String cardName = (String) one.get(0);
            String cNumber = (String) one.get(1);
            String cShape = (String) one.get(2);
            int cardValue;
            if (cShape.equals("star")) {
                int cardValueInt = Integer.parseInt(cNumber);
                int cardStarValueInt = (cardValueInt * 2);
            } else {
                cardValue = Integer.parseInt(cNumber);
            }
            im = new ImageView(this);
            im.setTag(cardName);
            im.setOnClickListener(click);
            im.setImageResource(getResources().getIdentifier(cardName, "drawable", getPackageName()));
            humanLinearLayout.addView(im);
        }
    }

    /**
     * The market card is always drawn face down. Its tag is the name at index 0 of marketSelect(),
     * which marketClickListener does not read. A new listener is attached on each redraw,
     * replacing the previous one.
     */
    public void dealingWithMarketCards() {
        RelativeLayout relative_Layout = (RelativeLayout) findViewById(R.id.relativeLayoutId);
        int screenHeight = relative_Layout.getMeasuredHeight();

        int imgHeightBy4 = screenHeight / divide;
        ImageView markerImage = (ImageView) findViewById(R.id.marketImageViewId2);
        // Both market image views get the quarter-of-board height.
        markerImage.getLayoutParams().height = imgHeightBy4;
        markerImage.invalidate();
        List oneCardDetails = offlineMG.marketSelect();
        String oneCard = (String) oneCardDetails.get(0);

        ImageView marketCard = (ImageView) findViewById(R.id.marketViewId);
        marketCard.getLayoutParams().height = imgHeightBy4;
        marketCard.invalidate();
        marketCard.setImageResource(getResources().getIdentifier("backofcard", "drawable", getPackageName()));
        marketCard.setTag(oneCard);
        marketCard.setOnClickListener(new marketClickListener());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; every other item goes to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void ClearingHumansCards() {
        // removeAllViewsInLayout drops the children without requesting a layout; the dealing call
        // that follows adds views, which does request one.
        LinearLayout humanLinearLayout = (LinearLayout) findViewById(R.id.humanLinearHorizontalLayoutId);
        humanLinearLayout.removeAllViewsInLayout();
    }

    public void ClearingComputersCards() {
        LinearLayout compLinearLayout = (LinearLayout) findViewById(R.id.compLinearLayoutHorizontalID);
        compLinearLayout.removeAllViewsInLayout();
    }

    public void makeToast(String text) {
        // Shows a long toast on this activity; it is used for game prompts such as "GO TO MARKET"
        // and "WRONG PLAY".
        Toast toast = Toast.makeText(offlineBoard.this, text, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Handles taps on the market card. The tap counts as activity: updateScore becomes 1, so a
     * result reached afterwards is recorded, and a stopped countdown restarts. On the human's turn
     * it either answers a pending 2 from the computer with pick2 or draws one card with
     * goMarketHuman. It then sets the turn values, redraws the board and calls onCreateCheckTurn,
     * which schedules the computer's move.
     */
    public class marketClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            updateScore = 1;
            refreshB.setVisibility(View.INVISIBLE);
            if (!inFocus) {
                inFocus = true;
                checkRemainingTime();
            }
           try {
               if(prefSound.equals("ON")){
                   marketSound.start();
               }
           }catch (Exception e){

           }
            if (offlineMG.checkTurn().equals("human")) {
                // A viable 2 played by the computer must be answered from the market. pick2 runs
                // instead of a single draw, and then the board card's viability is updated.
                if (onBoardCardNumber.equals("2") && onBoardPlayedBy.equals("system") && onBoardViability.equals("1")) {
                    offlineMG.pick2();
                    //animation
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int cHeight = v.getMeasuredHeight();
                    HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                    relativeLayout.setClipChildren(false);
                    vcompHS.setClipChildren(false);
                    linearLayout.setClipChildren(false);
                    onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                    // The tapped view slides left by its screen x position and down by half the
                    // board height plus its own height, over 100 ms.
                    TranslateAnimation animate = new TranslateAnimation(0, 0 - location[0], 0, onBoardCradsPostionH + cHeight);
                    animate.setDuration(100);
                    v.startAnimation(animate);
                    offlineMG.updateViability(onBoardId);
                    int sysPlay = 1;
                    // Turn values are written before the redraw and the turn check.
                    // onCreateCheckTurn reads checkTurn() to decide whether to schedule the
                    // computer.
                    offlineMG.switchTurns("system", sysPlay);
                    int humPlay = 0;
                    offlineMG.switchTurns("human", humPlay);
                    ClearingHumansCards();
                    dealingWithHumansCards();
                    dealingWithOnboardCards();
                    dealingWithMarketCards();
                    onCreateCheckTurn();
                } else {
                    // A normal draw animates the face-down marketImageViewId2 image, not the
                    // tapped view, using the tapped view's position.
                    offlineMG.goMarketHuman();
                    ImageView markerView = (ImageView) findViewById(R.id.marketImageViewId2);
                    //animation
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int cHeight = v.getMeasuredHeight();
                    HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                    relativeLayout.setClipChildren(false);
                    vcompHS.setClipChildren(false);
                    linearLayout.setClipChildren(false);
                    onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                    TranslateAnimation animate = new TranslateAnimation(0, 0 - location[0], 0, onBoardCradsPostionH + cHeight);
                    animate.setDuration(100);
                    markerView.startAnimation(animate);

                    offlineMG.updateViability(onBoardId);
                    int sysPlay = 1;
                    offlineMG.switchTurns("system", sysPlay);
                    int humPlay = 0;
                    offlineMG.switchTurns("human", humPlay);
                    ClearingHumansCards();
                    dealingWithHumansCards();
                    dealingWithOnboardCards();
                    dealingWithMarketCards();
                    onCreateCheckTurn();
                }

            } else {
                // Off-turn taps change nothing in the store, but they have already set updateScore
                // and may have restarted the countdown.
                makeToast("WAIT FOR YOUR TURN");
            }
        }
    }


    /**
     * Handles taps on the human's cards. A viable 14 or 2 from the computer blocks normal play:
     * the tap only shows a toast and plays a sound, and the market card must be tapped instead.
     * Cards tagged "w1" to "w5" open a dialog of five shapes and are played with the chosen shape;
     * other cards are played with altCard "none". If humanPlay returns 1 the card is animated,
     * otherwise "WRONG PLAY" is shown. In every played case the hand and board are redrawn and the
     * turn is checked.
     */
    public class ListenForClicks implements View.OnClickListener {
        /**
         * These live on the listener instance shared by one deal's cards. The shape callbacks read
         * cName as it stands when a shape is chosen, and dialog holds the last dialog opened.
         */
        Dialog dialog;
        String cName;

        @Override

        public void onClick(View v) {
            updateScore = 1;
            refreshB.setVisibility(View.INVISIBLE);
            if (!inFocus) {
                inFocus = true;
                checkRemainingTime();
            }
            if (offlineMG.checkTurn().equals("human")) {
                if (onBoardCardNumber.equals("14") && onBoardPlayedBy.equals("system") && onBoardViability.equals("1")) {
                    makeToast("GO TO MARKET");
                    try {
                        if(prefSound.equals("ON")){
                            MediaPlayer go_market = MediaPlayer.create(offlineBoard.this, R.raw.gomarketna);
                            go_market.start();
                        }
                    }catch (Exception e){

                    }
                } else if (onBoardCardNumber.equals("2") && onBoardPlayedBy.equals("system") && onBoardViability.equals("1")) {
                    makeToast("PICK 2");
                    try {
                        if(prefSound.equals("ON")){
                            MediaPlayer go_market = MediaPlayer.create(offlineBoard.this, R.raw.gomarketna);
                            go_market.start();
                        }
                    }catch (Exception e){

                    }
                } else {
                    cName = (String) v.getTag();
                    // check for alternative card
                    String altCard = "none";
                  // Only these five tags open the shape dialog. The dialog stays open until a
                  // shape is picked, and each shape plays the card, redraws, checks the turn and
                  // then dismisses the dialog.
                  if(cName.equals("w1") || cName.equals("w2") || cName.equals("w3") || cName.equals("w4") || cName.equals("w5")){
                      dialog = new Dialog(offlineBoard.this);
                      dialog.setContentView(R.layout.custom_dialog);
                      dialog.show();
                      ImageView imageViewTriangle = (ImageView) dialog.findViewById(R.id.imageViewTriangleId);
                      ImageView imageViewC = (ImageView) dialog.findViewById(R.id.imageViewcircleId);
                      ImageView imageViewCross = (ImageView) dialog.findViewById(R.id.imageViewCrossId);
                      ImageView imageViewSquare = (ImageView) dialog.findViewById(R.id.imageViewsquareId);
                      ImageView imageViewStar = (ImageView) dialog.findViewById(R.id.imageViewStarId);
                      imageViewTriangle.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  if(prefSound.equals("ON")){
                                      MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                      mp.start();
                                  }
                              }catch (Exception e){

                              }

                              // The chosen shape is passed as the second argument of humanPlay;
                              // the other four buttons differ only in the shape string.
                              offlineMG.humanPlay(cName, "triangle");
                              ClearingHumansCards();
                              dealingWithHumansCards();
                              dealingWithOnboardCards();
                              onCreateCheckTurn();
                              dialog.dismiss();
                          }
                      });
                      imageViewC.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  if(prefSound.equals("ON")){
                                      MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                      mp.start();
                                  }
                              }catch (Exception e){

                              }


                              offlineMG.humanPlay(cName, "circle");
                              ClearingHumansCards();
                              dealingWithHumansCards();
                              dealingWithOnboardCards();
                              onCreateCheckTurn();
                              dialog.dismiss();

                          }
                      });
                      imageViewCross.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  if(prefSound.equals("ON")){
                                      MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                      mp.start();
                                  }
                              }catch (Exception e){

                              }

                              offlineMG.humanPlay(cName, "cross");
                              ClearingHumansCards();
                              dealingWithHumansCards();
                              dealingWithOnboardCards();
                              onCreateCheckTurn();
                              dialog.dismiss();
                          }
                      });
                      imageViewSquare.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  if(prefSound.equals("ON")){
                                      MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                      mp.start();
                                  }
                              }catch (Exception e){

                              }

                              offlineMG.humanPlay(cName, "square");
                              ClearingHumansCards();
                              dealingWithHumansCards();
                              dealingWithOnboardCards();
                              onCreateCheckTurn();
                              dialog.dismiss();
                          }
                      });
                      imageViewStar.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              try {
                                  if(prefSound.equals("ON")){
                                      MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                      mp.start();
                                  }
                              }catch (Exception e){

                              }

                              offlineMG.humanPlay(cName, "star");
                              ClearingHumansCards();
                              dealingWithHumansCards();
                              dealingWithOnboardCards();
                              onCreateCheckTurn();
                              dialog.dismiss();
                          }
                      });
                  }else {
                    // A return of 1 means the store accepted the play; any other value leaves the
                    // hand unchanged apart from the redraw.
                    if (offlineMG.humanPlay(cName,altCard) == 1) {
                        try {
                            if(prefSound.equals("ON")){
                                MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                mp.start();
                            }
                        }catch (Exception e){

                        }

                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int cHeight = v.getMeasuredHeight();
                        HorizontalScrollView vcompHS = (HorizontalScrollView) findViewById(R.id.phoneOwnerScrollId);
                        relativeLayout.setClipChildren(false);
                        vcompHS.setClipChildren(false);
                        linearLayout.setClipChildren(false);
                        onBoardCradsPostionH = relativeLayout.getMeasuredHeight() / 2;
                        // The accepted card slides left by its screen x position and up by half
                        // the board height less its own height, toward the board card.
                        TranslateAnimation animate = new TranslateAnimation(0, 0 - location[0], 0, -onBoardCradsPostionH + cHeight);
                        animate.setDuration(100);
                        v.startAnimation(animate);

                    } else {
                        makeToast("WRONG PLAY");
                        try {
                            if(prefSound.equals("ON")){
                                MediaPlayer mp = MediaPlayer.create(offlineBoard.this, R.raw.rightplay);
                                mp.start();
                            }
                        }catch (Exception e){

                        }
                    }
                    // The redraw and turn check run for both results. After an accepted play,
                    // onCreateCheckTurn can end the game or schedule the computer.
                    ClearingHumansCards();
                    dealingWithHumansCards();
                    dealingWithOnboardCards();
                    onCreateCheckTurn();
                  }
                }

            }
        }
    }

    /**
     * Rotates saved news headlines through the ticker. selectSavedItems() is counted once; then, 5
     * s later and every 50 s while focused, the item at position "newsLoop" of getListOfLiteNews()
     * is shown and the position advances. When the position reaches the count, it resets to "0"
     * and nothing new is shown that round. For example, with 3 items, positions 0, 1 and 2 are
     * shown, then a reset round follows, then 0 again.
     */
    public void theNews() {
        newsTv = (TextView) findViewById(R.id.newsViewId);
        offlineDbManager offlineMG = new offlineDbManager(this, null, null, 1);
        List newsList = offlineMG.selectSavedItems();
      syze = newsList.size();
        System.out.println("offline test::syze:"+syze);
        System.out.println("offline test::syze:"+newsList);
        final android.os.Handler handlerNews = new android.os.Handler();
        handlerNews.postDelayed(new Runnable() {
            @Override
            public void run() {
                // newsLoop holds the position of the next news item to show
                try {
                    SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                    // If "newsLoop" has never been stored, parseInt throws. The catch prints it,
                    // and since the repost sits outside the try, the ticker keeps its current text
                    // and tries again 50 s later.
                    String initialNewsLoop = prefs.getString("newsLoop", null);
                    int initialNewsLoopInt = Integer.parseInt(initialNewsLoop);
                    System.out.println("offline test::initialNewsLoopInt:"+initialNewsLoopInt+"::syze"+syze);
                    if (initialNewsLoopInt < syze) {
                        System.out.println("offline test::initialNewsLoopInt < syze:"+initialNewsLoopInt);
                        int newNewsInt =initialNewsLoopInt;
                        // Each news row holds the id at index 0, the reference id at 1, the
                        // URL-encoded topic at 2, the body at 3 and a picture at 4; only the id,
                        // the reference id and the topic are used here.
                        List oneItem = (List) new offlineDbManager(offlineBoard.this, null, null, 1).getListOfLiteNews().get(newNewsInt);
                        String onItemNId = (String) oneItem.get(0);
                        String onItemNrefId = (String) oneItem.get(1);
                        String onItemNtopics = (String) oneItem.get(2);
                        String onItemNbody = (String) oneItem.get(3);
                        String onItemNpic = (String) oneItem.get(4);
                        // The tag is built by string concatenation with the two ids unquoted.
                        // newsTextViewClick parses it with JSONObject and reads both values with
                        // getString.
                        String tag = "{\"newsId\":" + onItemNId + "," + "\"newsrefId\":" + onItemNrefId + "}";
                        newsTextViewClick newsDecipher = new newsTextViewClick();
                        newsTv.setTag(tag);
                        newsTv.setOnClickListener(newsDecipher);
                        newsTv.setGravity(Gravity.CENTER_VERTICAL);
                        newsTv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        newsTv.setPadding(8, 0, 0, 4);
                        String topics = URLDecoder.decode(onItemNtopics, "UTF-8");
                        newsTv.setText(topics + "—");
                        newsTv.setSelected(true);
                        newsTv.setSingleLine(true);
                        newNewsInt++;
                        System.out.println("offline test::newNewsInt:"+newNewsInt);
                        System.out.println("initialNewsLoopInt workning newNewsInt offline: " + topics);
                        String newNewsIntStr = String.valueOf(newNewsInt);
                        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        // The stored position always points one past the item just shown, so after
                        // 0 is shown it holds "1".
                        edit.putString("newsLoop", newNewsIntStr); // position of the next item
                        edit.commit();

                    } else {

                        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("newsLoop", "0");
                        edit.commit();
                        System.out.println("initialNewsLoopInt workning newNewsInt ELSE: " + initialNewsLoopInt);
                    }

                } catch (Exception e) {
                    System.out.println("initialNewsLoopInt workning Exception : " + e);
                }
                // continues to loop after a delay

                if (inFocus) {
                    // The repost depends on inFocus. Once the flag is false the chain ends, and in
                    // this class only onCreate starts a new chain.
                    handlerNews.postDelayed(this, 50000);

                }
            }

        }, 5000);
    }

    /**
     * Opens the tapped headline in a dialog. inFocus is cleared before anything else, so the
     * countdown and ticker chains stop even if a later step fails. It reads both ids from the
     * view's tag, loads a JSON body with URL-encoded "topic" and "body" fields plus any Base64
     * images, and shows them. Any exception is printed and no dialog appears.
     */
    public class newsTextViewClick implements View.OnClickListener {
        Dialog mDialog;
        String tagId, tagRefId;

        @Override
        public void onClick(View v) {
            try {
                inFocus = false;

                offlineDbManager offlineMG = new offlineDbManager(offlineBoard.this, null, null, 1);
                String oneItemJsonTd = (String) v.getTag();
                JSONObject jObject = new JSONObject(oneItemJsonTd);
                tagId = jObject.getString("newsId");
                tagRefId = jObject.getString("newsrefId");

                String newsRef = offlineMG.selectNewsBodyWhereId(tagId);

                List img = offlineMG.newsImage(tagRefId);
                ImageView oneImgView = new ImageView(offlineBoard.this);

                // Every image is decoded into the same ImageView, so only the last image in the
                // list is visible.
                for (Object aImg : img) {
                    byte[] encodeByte = Base64.decode(aImg.toString(), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                    oneImgView.setImageBitmap(bitmap);
                }
                JSONObject jObject1 = new JSONObject(newsRef);
                String topic1 = jObject1.getString("topic");
                String topicDecipher1 = URLDecoder.decode(topic1, "UTF-8");
                String body = jObject1.getString("body");
                String bodyDecipher = URLDecoder.decode(body, "UTF-8");
                mDialog = new Dialog(offlineBoard.this);
                mDialog.setContentView(R.layout.newsbox);
                LinearLayout newsLinearLayout = (LinearLayout) mDialog.findViewById(R.id.newsImgVerticalLayout);
                Button close = (Button) mDialog.findViewById(R.id.closeButtonId);
                Button sabe_and_close = (Button) mDialog.findViewById(R.id.saveAndCloseButton);
                // Both buttons are hidden, so their listeners cannot fire. The dialog closes only
                // by being cancelled, for example with the back key; that leaves inFocus false
                // until a board or card tap restarts the countdown.
                close.setVisibility(View.GONE);
                sabe_and_close.setVisibility(View.GONE);


                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inFocus = true;
                        checkRemainingTime();
                        mDialog.dismiss();
                    }
                });

                sabe_and_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            System.out.println("tagId :: " + tagId + "  tagRefId :: " + tagRefId);
                            offlineDbManager offlineMG = new offlineDbManager(offlineBoard.this, null, null, 1);
                            // Saving copies the news row and its image by the two ids, then
                            // restores focus and restarts the countdown before dismissing.
                            offlineMG.saveNews(tagId);
                            offlineMG.saveNewsImage(tagRefId);
                            inFocus = true;
                            checkRemainingTime();
                            mDialog.dismiss();

                            Toast.makeText(offlineBoard.this, "View in saved items", Toast.LENGTH_LONG).show();

                        } catch (Exception e) {
                            System.out.println("Save and close exception :: " + e);

                        }


                    }
                });

                // The topic at size 20, the image, and the body at size 15 are stacked in that
                // order in the dialog's vertical layout.
                TextView textView = new TextView(offlineBoard.this);
                TextView TopTextView = new TextView(offlineBoard.this);
                TopTextView.setTextSize(20);
                textView.setTextSize(15);
                TopTextView.setText(topicDecipher1);
                textView.setText(bodyDecipher);
                newsLinearLayout.addView(TopTextView);
                newsLinearLayout.addView(oneImgView);
                newsLinearLayout.addView(textView);
                mDialog.show();


            } catch (Exception e) {
                System.out.println("ONCLICK NEWS ERROR " + e);
            }
        }
    }

    // i want to find the difference of cards left between the human and the computer,
    // the one with the lowest score wins
    public String calculateRemainingCardNum() {
        // Sums the numbers on each hand, counting star cards double. For example, a human holding
        // a 5 circle and a 3 star totals 5 + 6 = 11; against a computer total of 12 the result is
        // "human". A tie returns "computer", so an equal total counts as a loss at the callers.
        // Each card row gives its number at index 1 and its shape at index 2.
        int totalHuman = 0;
        int totalComputer = 0;
        List<List> humanCards = offlineMG.humansCards();
        for (List one : humanCards) {
            String cNumber = (String) one.get(1);
            String cShape = (String) one.get(2);
            if (cShape.equals("star")) {
                int cardValueInt = Integer.parseInt(cNumber);
                int cardStarValueInt = (cardValueInt * 2);
                totalHuman = totalHuman + cardStarValueInt;
            } else {
                int cardValueInt = Integer.parseInt(cNumber);
                totalHuman = totalHuman + cardValueInt;
            }
        }

        List<List> compCards = offlineMG.computersCards();
        for (List one : compCards) {
            String cNumber = (String) one.get(1);
            String cShape = (String) one.get(2);
            if (cShape.equals("star")) {
                int cardValueInt = Integer.parseInt(cNumber);
                int cardStarValueInt = (cardValueInt * 2);
                totalComputer = totalComputer + cardStarValueInt;
            } else {
                int cardValueInt = Integer.parseInt(cNumber);
                totalComputer = totalComputer + cardValueInt;
            }
        }
        String theLast;
        if (totalHuman < totalComputer) {
            theLast = "human";
        } else {
            theLast = "computer";
        }
        return theLast;
    }

    /**
     * Opens a file from the app's private file storage and decodes it into a Bitmap. Any exception
     * is logged and null is returned.
     */
    public Bitmap loadImageBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    protected void onResume() {
        // Sets inFocus again so the next countdown and result checks can run. updateScore becomes
        // 1 after 15 ms, so a result reached after returning to the board is recorded even without
        // a new tap.
        super.onResume();
        inFocus = true;
        Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateScore = 1;
            }
        }, 15);
    }

    @Override
    protected void onStart() {
        // On every start, including the first one after onCreate, the image ad is fetched and
        // checkRemainingTime is called 2 s later. inFocus is set at once, before that delayed
        // runnable.
        super.onStart();
        Handler handlerStart = new android.os.Handler();
        handlerStart.postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         retrieveAddPics();
                                         checkRemainingTime();
                                     }
                                 }, 2000
        );
        inFocus = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        inFocus = true;
    }

    @Override
    protected void onPause() {
        // Clearing inFocus makes the countdown and news chains stop at their next tick and skips
        // the hand checks in onCreateCheckTurn. A computer move that is already posted still runs.
        super.onPause();
        inFocus = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing inFocus here also ends any chain still posted when the activity is destroyed.
        inFocus = false;

    }

    /**
     * Reads Users/<logedInAs>/Coins once and writes back the old value plus twice retStake, as a
     * string. For example, 400 stored and a stake of 150 give "700". A missing or non-integer
     * value throws inside the callback, and a cancelled read does nothing.
     */
    private void wonCoinUpdate(final String retStake) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef;
        final String pathToUser = "Users/" + logedInAs + "/";
        System.out.println("retStake::" + retStake);
        myRef = database.getReference(pathToUser + "Coins");
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                System.out.println("retStake::dataSnapshot::" + dataSnapshot);
                String theProces = dataSnapshot.getValue().toString();
                Integer theProcessInt = Integer.parseInt(theProces);
                Integer retStakeInt = Integer.parseInt(retStake);
                Integer newAmountInt = retStakeInt * 2;
                Integer newTotalAmountInt = theProcessInt + newAmountInt;
                String newAmountTotalSrt = String.valueOf(newTotalAmountInt);
                Map<String, Object> childUpdates = new HashMap<>();
                childUpdates.put(pathToUser + "Coins", newAmountTotalSrt);
                FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }

        });
    }

    // read the ad image and its link
    public void retrieveAddPics() {
        // Reads general/addsImages once and expects the children "link", "showAd" and "image": a
        // URL-encoded link and a Base64 picture. The ad is shown only when the image text is not
        // empty and showAd equals "yes" in any letter case. A missing child throws inside the try,
        // and the exception is only printed.
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef;
        final String pathToAds = "general/addsImages";
        myRef = database.getReference(pathToAds);
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    System.out.println("dTime::::>>>>link::dataSnapshot::::" + dataSnapshot + " image:: " );
                    String link = dataSnapshot.child("link").getValue().toString();
                    String showAd = dataSnapshot.child("showAd").getValue().toString();
                    String newsLink = URLDecoder.decode(link);
                    String image = dataSnapshot.child("image").getValue().toString();
                    Bitmap bmpFor = decodeBase64AnUrlDecode(image);
                    if(!image.isEmpty() && (showAd.equalsIgnoreCase("yes"))){
                        showAd(bmpFor,newsLink);
                    }
                    System.out.println("dTime::::>>>>link::::::" + newsLink + " image:: " + image);
                } catch (Exception e) {
                    System.out.println("Firebase costum" + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
            }
        });
    }

    /**
     * Puts the ad picture into addsImageViewId. A link of "notSet", in any case, leaves the
     * picture without a click action; any other link opens with ACTION_VIEW, and an exception from
     * that is printed.
     */
    public void showAd(Bitmap bmp, final String link){
        try {
            addImageView = (ImageView)findViewById(R.id.addsImageViewId);
            addImageView.setImageBitmap(bmp);
            if(!link.equalsIgnoreCase("notSet")){
                addImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(browserIntent);
                        }catch (Exception e){
                            System.out.println("show Ad exception:22: "+e);
                        }
                    }
                });
            }


        }catch (Exception e){
            System.out.println("show Ad exception:: "+e);
        }
    }

    /**
     * Decodes Base64 text with default flags into bytes and then into a Bitmap. BitmapFactory
     * returns null when the bytes are not a decodable image.
     */
    public Bitmap decodeBase64AnUrlDecode(String base64){
        URLDecoder.decode(base64);
        byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);
      return  BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Logs one game event through datacollect. The time argument is the epoch time in seconds; the
     * detail joins moreDetail, the local time as dd/MM/yyyy HH:mm:ss, the user and the stake.
     * Every caller in this class passes null for moreDetail, so the detail begins with the text
     * "null".
     */
    public void  insertData(String eventId, String moreDetail){
        long epoch = new Date().getTime();
        // Integer division drops the milliseconds: a getTime() of 12,345,678 gives "12345".
        String time =String.valueOf(epoch/1000);
        SimpleDateFormat simple = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date result = new Date(epoch);
        String realTime = simple.format(result);
        String reallocalTimeDetail = moreDetail+realTime+"::: LogedInAs:"+logedInAs+", Bet amount::"+actualBet;
        offlineDbManager offlineDb = new offlineDbManager(this, null, null, 1);
        offlineDb.datacollect("gid", time, eventId, reallocalTimeDetail);
    }


}
