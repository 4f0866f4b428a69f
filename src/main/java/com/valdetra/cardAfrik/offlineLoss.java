/*
 * Shows the defeat screen after an offline game: it plays one of two randomly chosen animations,
 * settles the bet into shared Firebase counters and offers two ways to leave. onCreate first
 * stores offlineGameInProgress as "no" and starts the animation. Then, if an "actualBet" extra
 * other than "none" arrived, it derives the amounts and adds them to three nodes under
 * general/PcCoins through read-modify-write transactions. endGame and continueGame both restore
 * tempTime from prefSetTime and call offlineDbManager. endGame also calls truncateScores and opens
 * MainActivity, while continueGame opens PlaceOfflineBet.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.Random;

public class offlineLoss extends crash2{
    SharedPreferences sharedP;
    SharedPreferences sharedPEdit;
    offlineDbManager offlineMG;
    ImageView lossTopText;
    String actualBet;
    ImageView lostBottomText;
    /**
     * Position in the animation that is running; each dance method resets it to 0, and the frame
     * runnable advances it.
     */
    int frameIndex;
    ImageView humanImv;
    int count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_offline_loss);
        humanImv=findViewById(R.id.humanAnim);
        lossTopText=findViewById(R.id.lossTopText);
        lostBottomText=findViewById(R.id.lostBottomText);
        sharedP= getSharedPreferences("myPref", MODE_PRIVATE);
        try{
            sharedPEdit= getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPEdit.edit();
            editor.putString("offlineGameInProgress", "no");
            // commit writes synchronously, so the flag is stored before any later step here can
            // fail.
            editor.commit();


            // A value of 1 or 2 (about one time in five) plays frontToBackDance; 3 to 10 play
            // backToFrontDance.
            int randNum=getRandomNumber(1,10);
            try{
                if(randNum<3){
                    frontToBackDance();

                }else {
                    backToFrontDance();
                }

            }catch(Exception e){System.out.println("Loop image Exception and shared prefernces"+e);}

        }catch(Exception e){}

        try{
            Bundle extras = getIntent().getExtras();
            // Without the extra, or with the value "none", no coins move and only a log line is
            // printed.
            if (getIntent().hasExtra("actualBet")) {
                actualBet = extras.getString("actualBet");
                System.out.println("offline win page getIntent  actualBet: " + actualBet);
                if (!actualBet.equals("none")) {
                    // Example: actualBet "100" gives wonAmount 200 and wonAmountLessCut 180, then
                    // increaseMyCut(10), myWinnings(180) and AvailableCoins(90). Integer division
                    // truncates: "15" gives 30, then 30 - 3 = 27, a cut of 1 and
                    // AvailableCoins(13). A non-numeric bet throws here before any counter is
                    // touched.
                    int actualBetInt=Integer.parseInt(actualBet);
                    int wonAmount=2*actualBetInt;
                    int wonAmountLessCut=wonAmount-((wonAmount*10)/100);
                    String toastText = "You lost " + actualBet+" conis";
                    // The cut passed here is ten percent of the bet itself, not of the doubled
                    // amount used in the lines above.
                    increaseMyCut(Integer.parseInt(actualBet)*10/100);
                    myWinnings(wonAmountLessCut);
                    AvailableCoins(wonAmountLessCut/2);
                    Toast.makeText(this,toastText, Toast.LENGTH_LONG).show();
                } else {
                    System.out.println("offline win page getIntent  wonAmount:two " + actualBet);

                }

            } else {
                System.out.println("offline win page getIntent  wonAmount:three " + actualBet);

            }

        }catch (Exception e){
            System.out.println("offline loss page getIntent  Exception: "+e);
        }


    }


    private int getRandomNumber(int min,int max) {
        // nextInt(max - min + 1) returns 0 to max - min, so the result runs from min to max
        // inclusive; (1,10) gives 1 to 10.
        return (new Random()).nextInt((max - min) + 1) + min;
    }
    /**
     * Firebase runs doTransaction on its cached value and reruns it whenever the server value
     * differs, so concurrent additions to this node are not lost. An absent node reads as null and
     * starts at the amount. onComplete is empty, so the outcome is never checked.
     */
    public void increaseMyCut(int percentagecut){
        final int finalAmount=percentagecut;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("general/PcCoins/percentagecutoffline");
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(finalAmount);
                } else {
                    mutableData.setValue(value + finalAmount);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot) {
            }
        });
    }


    /**
     * Same transaction pattern as increaseMyCut, adding to general/PcCoins/mywinings; it receives
     * the full wonAmountLessCut.
     */
    public void myWinnings(int coins){
        final int finalAmount=coins;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("general/PcCoins/mywinings");
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(finalAmount);
                } else {
                    mutableData.setValue(value + finalAmount);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot) {
            }
        });

    }
    /**
     * Same transaction pattern, adding to general/PcCoins/AvailableCoins; onCreate passes half of
     * wonAmountLessCut, e.g. 90 for a bet of 100.
     */
    public void AvailableCoins(int coins){
        final int finalAmount=coins;
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("general/PcCoins/AvailableCoins");
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(finalAmount);
                } else {
                    mutableData.setValue(value + finalAmount);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot) {
            }
        });

    }

    public void endGame(View view){
        // Disabling the tapped view keeps a second tap from running the cleanup and the launch
        // twice.
        view.setClickable(false);
        offlineMG=new offlineDbManager(this,null,null,1);
        // If prefSetTime is missing, getString returns null and equals throws, which skips all
        // three offlineDbManager calls. The screen still closes and MainActivity still opens,
        // because those lines sit outside the try. Example: "3" stores tempTime "180".
        try{
            // the next game starts with the full countdown, as after Continue; a "0" left by the
            // board would end it as soon as it opens
            if(!sharedP.getString("prefSetTime",null).equals("5")){
                sharedP.edit().putString("tempTime", Integer.toString(Integer.parseInt(sharedP.getString("prefSetTime",null))*60)).commit();
            }
            offlineMG.truncateScores();
            offlineMG.truncate();
            offlineMG.shareCards();

        }catch (Exception e){
        }
        Intent launchIntent = new Intent(offlineLoss.this,MainActivity.class);
        finish();
        startActivity(launchIntent);


    }


    /**
     * Unlike endGame, the launch sits inside the try, so any failure leaves this screen open with
     * the button already disabled. truncateScores is not called here.
     */
    public void continueGame(View view){
        view.setClickable(false);
        offlineMG=new offlineDbManager(this,null,null,1);

        try {
            String timeSet=sharedP.getString("prefSetTime",null);//get the value as a string
            System.out.println(" SettingsPrefTime >>>"+timeSet);
            SharedPreferences sharedPEdit=getSharedPreferences("myPref",MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPEdit.edit();
            String prefSetTime = sharedP.getString("prefSetTime", null);
            if(!prefSetTime.equals("5")){
                // Example: "2" is stored as tempTime "120"; when prefSetTime is "5", tempTime is
                // left as it is.
                Integer integerTime=Integer.parseInt(timeSet) * 60;
                String stringTimeInSeconds=Integer.toString(integerTime);
                editor.putString("tempTime", stringTimeInSeconds);
                editor.commit();

            }
            offlineMG.truncate();
            offlineMG.shareCards();

            Intent launchIntent=new Intent(offlineLoss.this,PlaceOfflineBet.class);
            finish();
            startActivity(launchIntent);


        }catch(Exception e){System.out.println(e+": Exception......>>>>>>>>>>>");}


    }



    /**
     * Shows 48 frames at 300 ms each, about 14.4 seconds. The first post has delay frameIndex *
     * 300, which is 0 right after the reset, so the first frame appears at once. The runnable
     * queues its next run before setting the image and stops rescheduling once frameIndex reaches
     * the array length.
     */
    public void frontToBackDance() {
        frameIndex=0;
        String[] fileNames = {"a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "a9", "a10", "a11", "a12", "a14",
                "a12", "a14", "a12", "a14", "a12", "a14", "a12", "a14", "a12", "a14",
                "a13", "a14", "a13", "a14", "a13", "a14", "a13", "a14", "a13", "a14", "a13", "a14",
                "a12", "a14", "a11", "a10", "a9", "a8", "a7", "a6", "a5", "a4", "a3", "a2", "a1"};
        Handler mHandler = new Handler();

// Create a runnable
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This bound must match the length of fileNames (48); a larger one would index
                // past the end.
                if (frameIndex < 48) {
                    // Call this Runnable again
                    mHandler.postDelayed(this, 300);
                    // Set an image
                    humanImv.setImageResource(getResources().getIdentifier(fileNames[frameIndex], "drawable", getPackageName()));
                    frameIndex++;
                }
            }
        };
        mHandler.postDelayed(mRunnable, frameIndex * 300);

        // The top image is set at once, and the bottom "lost" image appears three seconds later
        // while the dance is still running.
        lossTopText.setImageResource(getResources().getIdentifier("lostglad", "drawable", getPackageName()));
        // Function to be executed on its delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostBottomText.setImageResource(getResources().getIdentifier("lost", "drawable", getPackageName()));
            }
        }, 3000);
    }

    /**
     * Same frame loop as frontToBackDance, over 37 frames (about 11.1 seconds), with "hahaha" as
     * the top image.
     */
    public void backToFrontDance() {
        frameIndex=0;
        String[] fileNames = {"a11", "a10", "a9", "a8", "a7", "a6","a5", "a4", "a3", "a2", "a1",//step one
                "a15", "a17","a15", "a17","a15", "a17","a15", "a17",
                "a16", "a17","a16", "a15","a16", "a15","a16", "a15","a16", "a15","a16","a15","a16","a15","a16","a15","a16","a1"};
        Handler mHandler = new Handler();

// Create a runnable
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This bound must match the length of fileNames (37).
                if (frameIndex < 37) {
                    // Call this Runnable again
                    mHandler.postDelayed(this, 300);
                    // Set an image
                    humanImv.setImageResource(getResources().getIdentifier(fileNames[frameIndex], "drawable", getPackageName()));
                    frameIndex++;
                }
            }
        };
        mHandler.postDelayed(mRunnable, frameIndex * 300);

        lossTopText.setImageResource(getResources().getIdentifier("hahaha", "drawable", getPackageName()));

        // Function to be executed on its delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                lostBottomText.setImageResource(getResources().getIdentifier("lost", "drawable", getPackageName()));
            }
        }, 3000);



    }
}
