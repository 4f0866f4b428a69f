/*
 * Shows the victory screen after an offline game. onCreate stores offlineGameInProgress as "no"
 * and runs one of three frame animations picked at random. When an "actualBet" extra other than
 * "none" arrives, it computes and toasts the payout, then records it through Firebase
 * transactions: a cut under general/PcCoins/percentagecutoffline, the bet under
 * general/PcCoins/myLosses, and the payout under Users/<prefUserId>/totalAmountWon. endGame and
 * continueGame restore tempTime from prefSetTime, call offlineDbManager and open MainActivity or
 * PlaceOfflineBet.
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

public class offlineWin extends crash2{

    offlineDbManager offlineMG;
    ImageView winBottomTextImage;
    ImageView winTopTextImage;
    SharedPreferences sharedPEdit;
    /**
     * prefUserId is read from "myPref" in onCreate, before any payout, and forms the Users path in
     * totalWonCoin.
     */
    String prefUserId, actualBet;
    SharedPreferences sharedP;

    ImageView humanWinImg;
    /**
     * wonAmount stays a field so the log lines in the no-bet branches can print it, where it is
     * still 0.
     */
    int frameIndex, syze, wonAmount,count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_offline_win);
        sharedP= getSharedPreferences("myPref", MODE_PRIVATE);
        prefUserId=getThePref("prefUserId");
        humanWinImg =findViewById(R.id.humanWinImg);
        winTopTextImage=findViewById(R.id.winTopTextImage);
        // Values 1 and 2 play eyeing and 4 to 8 play blinking; 3, 9 and 10 all fall through to
        // ugly, because the middle test excludes 3.
        int gifPicker=getRandomNumber(1,10);
        try{
            sharedPEdit= getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPEdit.edit();
            editor.putString("offlineGameInProgress", "no");
            // commit writes synchronously, so the flag is stored before the animation or the
            // payout can fail.
            editor.commit();

            if(gifPicker<3){
                eyeing();

            }else if(gifPicker>3 && gifPicker<9){
                blinking();

            }else{
                ugly();
            }

        }catch(Exception e){System.out.println("Loop image Exception"+e);}
        try{
            Bundle extras = getIntent().getExtras();
            if (getIntent().hasExtra("actualBet")) {
                actualBet = extras.getString("actualBet");
                System.out.println("offline win page getIntent  actualBet: " + actualBet);
                if (!actualBet.equals("none")) {
                    // Example: "100" gives 200 before the cut, a cut of 20 and wonAmount 180,
                    // followed by increaseMyCut(20), myLosses(100) and totalWonCoin(180). With
                    // "15": 30, a cut of 3, wonAmount 27, and a cut argument of 15*10/100 = 1,
                    // which is then doubled to 2, because truncation happens before the doubling.
                    int actualBetInt=Integer.parseInt(actualBet);
                    int wonAmountBeforeCut=2*actualBetInt;
                    int amountCut=(10*wonAmountBeforeCut)/100;
                    wonAmount=wonAmountBeforeCut-amountCut;
                    String toastText = "You won " + wonAmount+" conis";
                    // The toast is shown before any counter call, so it appears even if one of the
                    // calls below throws.
                    Toast.makeText(this,toastText, Toast.LENGTH_LONG).show();
                    increaseMyCut((((Integer.parseInt(actualBet)*10))/100)*2);
                    myLosses(Integer.parseInt(actualBet));
                    totalWonCoin(wonAmount);


                } else {
                    System.out.println("offline win page getIntent  wonAmount:two " + wonAmount);

                }

            } else {
                System.out.println("offline win page getIntent  wonAmount:three " + wonAmount);

            }

        }catch (Exception e){
            System.out.println("offline win page getIntent  Exception: "+e);
        }


    }


    /**
     * Adds the full bet to general/PcCoins/myLosses. Firebase reruns doTransaction if the server
     * value changed, and a missing node starts at the bet; onComplete does nothing with the
     * result.
     */
    public void myLosses(int betAmount){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("general/PcCoins/myLosses");
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(betAmount);
                } else {
                    mutableData.setValue(value +betAmount);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot) {

            }

        });

    }



    /**
     * Returns the stored string, or null when the key has never been written.
     */
    public String getThePref(String prefid){
        SharedPreferences prefs=getSharedPreferences("myPref", MODE_PRIVATE);
        String prefVal= prefs.getString(prefid, null);
        return prefVal;
    }

    public void totalWonCoin(int coin){
        // Example: a prefUserId of "42" targets Users/42/totalAmountWon; the same read-add-write
        // transaction adds coin, or sets it if the node is empty.
        String myId=prefUserId+"/totalAmountWon";
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("Users/"+myId);
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(coin);
                } else {
                    mutableData.setValue(value + coin);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }

        });

    }


    /**
     * Receives a cut already doubled by onCreate. It adds to the same node as the loss screen's
     * increaseMyCut, so both screens feed one total.
     */
    public void increaseMyCut(int betAmount){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference ref = database.getReference("general/PcCoins/percentagecutoffline");
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData){
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(betAmount);
                } else {
                    mutableData.setValue(value +betAmount);
                }
                return Transaction.success(mutableData);

            };
            @Override
            public void onComplete(DatabaseError databaseError, boolean b,DataSnapshot dataSnapshot) {

            }

        });

    }

    private int getRandomNumber(int min,int max) {
        // nextInt(max - min + 1) plus min gives min to max inclusive.
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    public void endGame(View view){
        // Disabling the tapped view keeps a second tap from running the cleanup and the launch
        // twice.
        view.setClickable(false);
        offlineMG=new offlineDbManager(this,null,null,1);
        // A missing prefSetTime throws inside the try and skips all three offlineDbManager calls,
        // but the screen still closes and opens MainActivity. Example: "3" stores tempTime "180".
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
        Intent launchIntent = new Intent(offlineWin.this,MainActivity.class);
        finish();
        startActivity(launchIntent);


    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Shows 22 frames at 300 ms each (about 6.6 seconds). The first post runs at once because
     * frameIndex was just reset, and each run queues the next one until frameIndex reaches the
     * array length. The "won" top image is set immediately.
     */
    public void eyeing() {
        frameIndex=0;
        String[] fileNames = {"b2","b2","b2","b2","b2","b2","b2","b2",
                "b1", "b3","b1", "b3","b1", "b3","b1","b3","b1", "b3","b1", "b3","b2","b2"};
        Handler mHandler = new Handler();

// Create a runnable
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This bound must match the length of fileNames (22).
                if (frameIndex < 22) {
                    // Call this Runnable again
                    mHandler.postDelayed(this, 300);
                    // Set an image
                    humanWinImg.setImageResource(getResources().getIdentifier(fileNames[frameIndex], "drawable", getPackageName()));
                    frameIndex++;
                }
            }
        };
        mHandler.postDelayed(mRunnable, frameIndex * 300);

        winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        // Function to be executed on its delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }

    /**
     * Same frame loop over 35 frames (about 10.5 seconds): mostly win2, with win1 at positions 0,
     * 12 and 23.
     */
    public void ugly() {
        frameIndex=0;
        String[] fileNames = {"win1", "win2","win2","win2","win2","win2","win2","win2","win2",//step one
                "win2", "win2", "win2","win1", "win2", "win2","win2", "win2", "win2","win2",
                "win2","win2","win2","win2","win1", "win2","win2","win2","win2","win2","win2","win2","win2",
                "win2","win2","win2"};
        Handler mHandler = new Handler();

// Create a runnable
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This bound must match the length of fileNames (35).
                if (frameIndex < 35) {
                    // Call this Runnable again
                    mHandler.postDelayed(this, 300);
                    // Set an image
                    humanWinImg.setImageResource(getResources().getIdentifier(fileNames[frameIndex], "drawable", getPackageName()));
                    frameIndex++;
                }
            }
        };
        mHandler.postDelayed(mRunnable, frameIndex * 300);

        winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        // Function to be executed on its delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }


    /**
     * Same frame loop over 36 frames (about 10.8 seconds): mostly e2, with e1 at positions 0, 12
     * and 24.
     */
    public void blinking() {
        frameIndex=0;
        String[] fileNames = {"e1", "e2","e2","e2","e2","e2","e2","e2","e2",//step one
                "e2","e2","e2","e1","e2","e2","e2", "e2","e2","e2","e2","e2","e2","e2","e2",
                "e1","e2","e2","e2","e2","e2","e2","e2","e2",
                "e2","e2","e2"};
        Handler mHandler = new Handler();

// Create a runnable
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // This bound must match the length of fileNames (36).
                if (frameIndex < 36) {
                    // Call this Runnable again
                    mHandler.postDelayed(this, 300);
                    // Set an image
                    humanWinImg.setImageResource(getResources().getIdentifier(fileNames[frameIndex], "drawable", getPackageName()));
                    frameIndex++;
                }
            }
        };
        mHandler.postDelayed(mRunnable, frameIndex * 300);

        winTopTextImage.setImageResource(getResources().getIdentifier("won", "drawable", getPackageName()));

        // Function to be executed on its delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 3000);
    }


    /**
     * Unlike endGame, the launch sits inside the try, so any failure leaves this screen open with
     * the button disabled. truncateScores is not called here.
     */
    public void continueGame(View view){
        view.setClickable(false);
        offlineMG=new offlineDbManager(this,null,null,1);

        try {
            String timeSet=sharedP.getString("prefSetTime",null);//get the value as a string
            SharedPreferences.Editor editor=getSharedPreferences("myPref",MODE_PRIVATE).edit();
            String prefSetTime = sharedP.getString("prefSetTime", null);
            if(!prefSetTime.equals("5")){
                // Example: "4" is stored as tempTime "240"; when prefSetTime is "5", tempTime is
                // left unchanged.
                Integer integerTime=Integer.parseInt(timeSet) * 60;
                String stringTimeInSeconds=Integer.toString(integerTime);
                editor.putString("tempTime", stringTimeInSeconds);
                editor.commit();
            }
            offlineMG.truncate();
            offlineMG.shareCards();

            Intent launchIntent=new Intent(offlineWin.this,PlaceOfflineBet.class);
            finish();
            startActivity(launchIntent);


        }catch(Exception e){System.out.println(e+": Exception....................>>>>>>>>>>>>>>>>>");}


    }



}
