/*
 * Shows a rewarded video ad and credits the logged-in user with coins in Firebase when the video
 * finishes. onCreate reads the ad app id and unit id as JSON from offlineDbManager, initialises
 * MobileAds and registers this activity as the ad listener. After a 500 ms delay it loads the ad
 * and reads a payment address from the database. The ad callbacks drive the screen: the progress
 * bar shows while loading, the watch button appears on load and the refresh button on failure.
 * Completing a video calls addCoin(5), which reads Users/<id>/Coins, adds the amount and writes it
 * back, and the activity closes shortly after.
 */
package com.valdetra.cardAfrik;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class rewardVideo extends AppCompatActivity implements  RewardedVideoAdListener {

    TextView tv;
    LinearLayout linear;
    ProgressBar videoPBar;
    ImageButton refreshButton;
    Button watchAddButton,palButton,alreadyBought;

    /**
     * Assigned only inside onCreate's try block, after the stored ad config has parsed.
     */
    private RewardedVideoAd rdAdd;

    /**
     * admain and adunit come from the stored JSON; theAddy is set by checkPalAddy only when the
     * address is marked active and is opened by goToWeb; prefUserId is re-read from preferences
     * each time it is needed.
     */
    String logedInAs,prefUserId, theAddy,admain,adunit;
    ProgressBar pb;
    Bitmap bmp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);



        // Clearing translucent status and enabling system bar background drawing let
        // setStatusBarColor take effect; that call exists only from Lollipop on, hence the version
        // check.
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));

        linear = (LinearLayout)findViewById(R.id.copyLinkLinearid);
        tv = (TextView)findViewById(R.id.copyTextViewId);
        videoPBar  = (ProgressBar)findViewById(R.id.videoPBar);
        refreshButton =(ImageButton)findViewById(R.id.refreshButton);
        watchAddButton = (Button)findViewById(R.id.watchAddButton);
        palButton = (Button)findViewById(R.id.palButton);
        alreadyBought = (Button)findViewById(R.id.alreadyBought);

        // Starting state: only the progress bar is visible until an ad callback decides which
        // button to reveal.
        watchAddButton.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);
        videoPBar.setVisibility(View.VISIBLE);
        palButton.setVisibility(View.GONE);
        alreadyBought.setVisibility(View.GONE);


        System.out.println("adsVideo is working");
        try {
            //read the reward video ad units from the offline database
            offlineDbManager manager = new offlineDbManager(this, null, null, 1);
            // Expects a JSON string holding admain and adunit keys; a missing row or key throws,
            // and the catch below swaps the spinner for the refresh button.
            String addx = manager.selectUnitId("reward_video");
            //convert the json (string) constant to json
            JSONObject josJson= new JSONObject(addx);

            admain = josJson.getString("admain");
            adunit = josJson.getString("adunit");
               System.out.println("reward video test "+adunit+" Main:"+admain);

          // Runs before getRewardedVideoAdInstance and loadAd so the SDK is set up with this app
          // id before any ad work.
          MobileAds.initialize(this,admain);

            rdAdd = MobileAds.getRewardedVideoAdInstance(this);
            rdAdd.setRewardedVideoAdListener(this);

            //waits 500 ms before loading the video
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            // The no-argument Handler is bound to onCreate's thread, the main
                            // looper, so both calls run on the UI thread once the 500 ms have
                            // passed.
                            loadRewardeddVids();
                            checkPalAddy();

                        }
                    }, 500);


        }catch(Exception ex){
            System.out.println("adsVideo is error"+ex);
            videoPBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }
    }
    //refresh the activity
    public void refresh(View view){
        // Starts a new instance of this activity to repeat the config read and ad load from the
        // beginning.
        startActivity(new Intent(this,rewardVideo.class));
    }
    //show the reward video if it is loaded
    public void showAddButton(View view){
        // isLoaded guards show() against being called before onRewardedVideoAdLoaded; otherwise
        // the user gets a Toast and the refresh button so they can retry.
        if(rdAdd.isLoaded()){
           rdAdd.show();
            System.out.println("showAddButton is loaded");
        }else{
            Toast.makeText(this,"No Available Video",Toast.LENGTH_LONG).show();
            refreshButton.setVisibility(View.VISIBLE);

        }


    }
       private void loadRewardeddVids() {
        // Asynchronous: the outcome arrives later in onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        rdAdd.loadAd(adunit, new AdRequest.Builder().build());

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // On failure the spinner goes away and refresh appears, which reruns the whole sequence.
        videoPBar.setVisibility(View.GONE);
        Toast.makeText(this," Reward Video Failed",Toast.LENGTH_LONG).show();
        refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The only place the watch button becomes visible, so it can only be pressed once an ad
        // has loaded.
        watchAddButton.setVisibility(View.VISIBLE);
        videoPBar.setVisibility(View.GONE);
        Toast.makeText(this," Reward Video Loaded",Toast.LENGTH_LONG).show();
    }
    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
      public void onRewarded(RewardItem reward) {

    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Coins are credited when playback completes; onRewarded above does nothing.
        addCoin(5);
            try {

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                Intent intent = new Intent(rewardVideo.this, rewardVideo.class);
                                // Runs 1500 ms later on the main thread and closes the activity;
                                // addCoin's database read and write are asynchronous and may still
                                // be in flight at that moment.
                                rewardVideo.this.finish();

                            }
                        }, 1500);
            }catch (Exception ex){System.out.println("onRewarded::"+ex);
        }

    }

    //takes the profile image or default image for the top bar
    public void reuseLoadTopBar(String title) {
                    ActionBar ab = getSupportActionBar();
                    // ORs DISPLAY_SHOW_CUSTOM into the current display options so the flags
                    // already set stay on.
                    ab.setDisplayOptions(ab.getDisplayOptions() |
                            ActionBar.DISPLAY_SHOW_CUSTOM);
                    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.LEFT);
                    layoutParams.leftMargin = 20;

                // logedInAs is used as a file name in the app's private files directory: if that
                // file exists, its decoded image becomes the up indicator, otherwise the bundled
                // small icon is used.
                if (this.getApplicationContext().getFileStreamPath(logedInAs).exists()) {
                    Resources res = getResources();

                    bmp = reuseLoadImageBitmap(this.getApplicationContext(), logedInAs);
                    ab.setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
                } else {
                    ab.setHomeAsUpIndicator(R.drawable.icon_small);
                }
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
                getSupportActionBar().setTitle(title);
                //Prompt user to press back on action bar which is home button
                ab.setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Decodes a bitmap from an app-private file. It returns null if opening or reading fails, and
     * decodeStream also yields null for data it cannot decode, so callers can receive null.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String name) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream = context.openFileInput(name);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }

    //check if the or a network is present
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected; with no active
        // network the info is null, which gives false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    private void getOverflowMenu() {

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Uses reflection to clear a hidden ViewConfiguration flag. The framework then treats
            // the device as having no hardware menu key, so the action bar shows its overflow
            // button; any failure is printed and ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Contact-us opens contactUsOffline and consumes the event; every other item goes to the
        // superclass.
        if(item.getItemId() == R.id.action_contactus){

            Intent intent = new Intent(this,contactUsOffline.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public String getThePref(String myPref){
        // roomList reads the same "myPref" file. A missing key returns null, which addCoin and
        // checkPalAddy treat as not logged in.
        SharedPreferences sharedpreferences = getSharedPreferences("myPref",
                Context.MODE_PRIVATE);
        String restoredText = sharedpreferences.getString(myPref, null);
        return  restoredText;
    }
    private  void addCoin(final int AddedAmount){
        if(getThePref("prefUserId")!= null){
            //exxctract the user id
            prefUserId = getThePref("prefUserId");
            //create the path
            final String pathToLogedInAs = "Users/" + prefUserId +"/";

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference updateReference = database.getReference();
            //get the user id node update
            DatabaseReference mydatabase = database.getReference("Users/" +prefUserId+"");
            mydatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    // Coins is stored as a string: it is parsed, increased and written back as a
                    // string. For example "12" with AddedAmount 5 gives 17, saved as "17".
                    String coins = dataSnapshot.child("Coins").getValue().toString();
                    Map<String, Object> childUpdates = new HashMap<String, Object>();
                    System.out.println("newstake::"+AddedAmount);

                    int newCoinCount = Integer.parseInt(coins)+AddedAmount;
                    System.out.println("newstake: newCoinCount:"+newCoinCount);
                    // The key is a path under the root, so updateChildren changes only
                    // Users/<id>/Coins and leaves the user's other fields as they are.
                    childUpdates.put(pathToLogedInAs + "Coins", String.valueOf(newCoinCount));


                    updateReference.updateChildren(childUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Only a successful write shows a Toast; nothing is shown otherwise.
                            if (task.isSuccessful()) {
                                Toast.makeText(rewardVideo.this, "Coins Added", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }else {
            Toast.makeText(this, "You have to Login", Toast.LENGTH_LONG).show();
        }
    }
    //open the pal address in the browser
    public void goToWeb(View view){
        // theAddy holds the address only after checkPalAddy's callback has found it active.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(theAddy));
        startActivity(browserIntent);
    }
    //check if pal address is good
    public void checkPalAddy(){
        if(getThePref("prefUserId")!= null){
            //extract the user id
            prefUserId = getThePref("prefUserId");

            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // A single read of general/palAddress. Both children are cast to String, so a
            // non-string value throws and is logged by the catch.
            DatabaseReference myd = database.getReference("general/palAddress");
            myd.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try{
                        String act = (String) dataSnapshot.child("active").getValue();
                        String address = (String) dataSnapshot.child("address").getValue();
                        // Only "yes", in any letter case, sets the address; other values leave
                        // theAddy unchanged, and a missing active child ends in the catch.
                        if(act.equalsIgnoreCase("yes")){
                            theAddy = address;
                        }
                    }catch (Exception ex){
                        System.out.println("Reward video checkPalAddy:: "+ex);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }else {
            Toast.makeText(this, "You have to Login", Toast.LENGTH_LONG).show();
        }
    }
    public void already(View view){
        // Opens coinNotReflect.
        startActivity(new Intent(rewardVideo.this, coinNotReflect.class));
    }
}
