/*
 * Drives the game's start screen. onCreate seeds default values in the myPref preferences, sets
 * the title bar with the player's stored avatar, and one second later starts the background
 * services if a network is up. onStart, when a Firebase user is signed in, publishes that player's
 * presence record on every reconnect, and on each start copies the remote show-ads flag into the
 * local offlineDbManager store. Button handlers route to offline betting, the online screen,
 * settings and help. The report-error menu item exports a local table to a CSV file on external
 * storage and then uploads it to Firebase Storage.
 */
package com.valdetra.cardAfrik;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity  {

    TextView tv;
    /**
     * logedInAs is the player name used both as the internal file name of the avatar bitmap and as
     * the name of the uploaded CSV. onCreate sets it from prefUsername or demoplayer, and onStart
     * overwrites it from prefUsername when a Firebase user is signed in. The pref fields hold the
     * values read from myPref before any defaults are written.
     */
    String logedInAs,litePic,prefMessage,prefSound,prefHeadlines,SharedPrefUser,prefSetTime,newsLoop,prefUserId;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * connectedRef and presenceListener are set together in initialiseOnlinePresence, so whenever
     * presenceListener is non-null connectedRef is too; the removal calls in onDestroy and
     * initialiseOnlinePresence rely on that.
     */
    private DatabaseReference connectedRef;
    private ValueEventListener presenceListener;
    ActionBar actionBar;
    /**
     * Passed on as the actualBet extra when offlineClicked resumes an offline game.
     */
    String actualBetString;
    int actualBet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any other setup so that a launch carrying a click_action extra is handed to
        // ClickActionHelper; the rest of onCreate still runs afterwards.
        checkIntent(getIntent());

        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("");
        mDatabase = FirebaseDatabase.getInstance().getReference();



        handleappBar();

        offlineDbManager db = new offlineDbManager(this,null,null,1);

        System.out.println("hian DO  EXSIS ");
        // Whether the preferences XML file exists in the app's data directory decides if this
        // counts as a first run. When the file is missing, the defaults are written without
        // reading any field, so SharedPrefUser stays null and logedInAs becomes demoplayer.
        File f = new File(getApplicationInfo().dataDir, "shared_prefs/myPref.xml");
        //check if myPref exsis

        if(f.exists()){
            System.out.println("FILE DO  EXSIS ");
            try{
                SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                prefMessage = prefs.getString("prefMessage", null);
                prefSound = prefs.getString("prefSound", null);
                prefHeadlines = prefs.getString("prefHeadline", null);
                SharedPrefUser = prefs.getString("prefUsername", null);
                prefSetTime = prefs.getString("prefSetTime", null);
                newsLoop = prefs.getString("newsLoop", null);

                System.out.println(" SharedPreferences in MainActivity ");

                // A file that exists but has no prefSound gets the same six defaults as a first
                // run, and prefUsername is never among them. The fields read above keep their
                // earlier values, null here, for the rest of onCreate.
                if(prefSound == null){
                    System.out.println("pref is null");
                    int mode = MODE_PRIVATE;
                    SharedPreferences mySPrefs = getSharedPreferences("myPref", mode);
                    SharedPreferences.Editor editor = mySPrefs.edit();
                    String key = "prefMessage";
                    String value = "ON";
                    editor.putString(key, value);
                    key = "prefSound";
                    value = "ON";
                    editor.putString(key, value);
                    key = "prefHeadline";
                    value = "ON";
                    editor.putString(key, value);
                    key = "prefSetTime";
                    value = "3";
                    editor.putString(key, value);
                    key = "newsLoop";
                    value = "0";
                    editor.putString(key, value);
                    key = "tempTime";
                    value = "60";
                    editor.putString(key, value);
                    // commit writes synchronously, so any preference read made after onCreate
                    // already sees these defaults.
                    editor.commit();

                }
                System.out.println("the pref:: prefMessage::" + prefMessage);
                System.out.println("the pref:: prefSound::" + prefSound);
                System.out.println("the pref:: newsLoop::" + newsLoop);
                System.out.println("the pref:: prefSetTime::" + prefSetTime);
            }
            catch (Exception e){
                System.out.println("FILE DOES NOT EXSIS mypref" +e);
            }

        }
        else{
            // Writes the same six defaults as the branch above; an exception is only printed, and
            // the pref fields stay null.
            System.out.println("FILE DOES NOT EXSIS do this myprefT");
            try{
                int mode = MODE_PRIVATE;
                SharedPreferences mySPrefs = getSharedPreferences("myPref", mode);
                SharedPreferences.Editor editor = mySPrefs.edit();
                String key = "prefMessage";
                String value = "ON";
                editor.putString(key, value);
                key = "prefSound";
                value = "ON";
                editor.putString(key, value);
                key = "prefHeadline";
                value = "ON";
                editor.putString(key, value);
                key = "prefSetTime";
                value = "3";
                editor.putString(key, value);
                key = "newsLoop";
                value = "0";
                editor.putString(key, value);
                key = "tempTime";
                value = "60";
                editor.putString(key, value);
                editor.commit();

            }
            catch (Exception e){
                System.out.println("Error myprefT" +e);
            }

        }

        tv = (TextView)findViewById(R.id.testId);
        tv.setVisibility(View.GONE);
        tv.setSelected(true);


        // Posts to the main thread, so the services start one second after onCreate returns rather
        // than during it. theServices itself starts nothing when no network is connected.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                theServices() ;
            }
        }, 1000);


       // With no stored prefUsername, which is always so on a first run because the defaults omit
       // it, the title bar falls back to the demoplayer name.
       String sharedUser = SharedPrefUser;
        if(sharedUser == null){
            logedInAs = "demoplayer";
        }
        else{
            logedInAs = sharedUser;
        }
        String ttl = "WELCOME!";
        reuseLoadTopBar(ttl);
        // offlineDbManager.deleteData is called every time this activity is created, before the
        // player reaches any game screen.
        offlineDbManager off = new offlineDbManager(this,null,null,1);
        off.deleteData();


    }
    /**
     * Switches the action bar to custom display by OR-ing DISPLAY_SHOW_CUSTOM into its current
     * options. It uses the avatar stored as an internal file named logedInAs as the home indicator
     * when that file exists, and icon_small otherwise. It then sets the fixed bar colour and the
     * given title.
     */
    public  void reuseLoadTopBar(String ttl){
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        ab.setDisplayOptions(ab.getDisplayOptions()
                | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        androidx.appcompat.app.ActionBar.LayoutParams layoutParams = new androidx.appcompat.app.ActionBar.LayoutParams(androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT,androidx.appcompat.app.ActionBar.LayoutParams.WRAP_CONTENT,Gravity.LEFT);
        layoutParams.leftMargin = 20;

        // getFileStreamPath resolves the name inside the app's private files directory, which is
        // the same place reuseLoadImageBitmap opens it from with openFileInput.
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = getResources() ;
            Bitmap imgs =  reuseLoadImageBitmap(getApplicationContext(), logedInAs) ;
            BitmapDrawable ob = new BitmapDrawable(res, imgs);
            ab.setHomeAsUpIndicator(ob);

        }

        else{
            ab.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        this.getSupportActionBar().setTitle(ttl);
        ab.setDisplayHomeAsUpEnabled(true);

    }
    /**
     * Opens the private file named userId and decodes it. Returns null when the file cannot be
     * opened or read, and BitmapFactory also gives null when the bytes are not a decodable image.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String userId) {
        Bitmap bitmap = null;
        FileInputStream fiStream;
        try {
            fiStream = context.openFileInput(userId);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so this activity and its
        // presence listener stay alive when the user backs out.
        moveTaskToBack(true);
    }
    public void bodyClicked(View v){
        // Tapping the body brings the action bar back if something hid it.
        getSupportActionBar().show();
    }

/**
 * Runs the news refresh check and calls the coin table creators for logedInAs, then resumes or
 * starts an offline game. An offlineGameInProgress value of yes opens offlineBoard, while null,
 * any other value or a missing preferences file opens PlaceOfflineBet.
 */
public void offlineClicked(View v){
    startNewsService();




    offlineDbManager db = new offlineDbManager(this,null,null,1);
    db.createCoinTable(logedInAs);

    db.createWonCoinTable(logedInAs);

    SharedPreferences prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
    // getSharedPreferences gives empty preferences rather than failing when no file exists, so in
    // that case the value read here is simply null.
    String offlineGameInProgress = prefs.getString("offlineGameInProgress", null);

    File f = new File(getApplicationInfo().dataDir, "shared_prefs/myPref.xml");
    if(f.exists()) {
        if (offlineGameInProgress == null) {
            Intent intent = new Intent(this, PlaceOfflineBet.class);
            startActivity(intent);
        } else if (offlineGameInProgress.equals("yes")) {
            Intent intent = new Intent(this, offlineBoard.class);
            intent.putExtra("actualBet", actualBetString);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PlaceOfflineBet.class);
            startActivity(intent);
        }
    }
    else {
        Intent intent = new Intent(this, PlaceOfflineBet.class);
        startActivity(intent);

    }
}
public void howToPlay(View v){
    Intent intent = new Intent(this, howToPlay.class);
    startActivity(intent);
}
    public void setinCliked(View v) {

        Intent intent = new Intent(this, Settings.class);
        startActivity(intent);
    }
    /**
     * Starts five background services together, but only if a network is connected at that moment.
     * It is called only from the delayed post in onCreate, so after an offline start they stay
     * unstarted until this activity is created again.
     */
    public void theServices() {
if (isNetworkAvailable()) {

    Intent intent = new Intent(this, notifications.class);
    startService(intent);
    Intent intent2 = new Intent(this, adminmessages.class);
    startService(intent2);

    Intent intent2p = new Intent(this, imageDownloaderLoop.class);
    startService(intent2p);

    Intent intent3 = new Intent(this, updateAdUnitId.class);
    startService(intent3);

    Intent intent4 = new Intent(this, checkTurn.class);
    startService(intent4);
}
    }


    /**
     * Colours the status bar with colorAppBar. Clearing translucent status and requesting
     * system-bar backgrounds lets setStatusBarColor take effect, and that call exists only from
     * API 21.
     */
    public void handleappBar(){
        Window window = getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
        }

    }

    /**
     * The online screen needs a connection, so without one only a short toast is shown; otherwise
     * the news refresh check runs first, as it does in offlineClicked.
     */
    public void onlineClicked(View v){
        if (isNetworkAvailable()){
            startNewsService();
            Intent intent = new Intent(this, online.class);
            startActivity(intent);
        }
        else{
            Toast.makeText(this, "No Internet Connection Detected",Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline; for
     * example, airplane mode gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The FCM token is fetched only to log whether one exists.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // the token itself is not written to the logs
        Log.d("ContentValues", "Refreshed token received: " + (refreshedToken != null));
        System.out.println("refreshedToken received: " + (refreshedToken != null));


        // litePic is loaded before presence is set up because initialiseOnlinePresence puts it in
        // the presence record as the image field.
        offlineDbManager offline = new offlineDbManager(this,null,null,1);
        litePic = offline.getLiteImage();


        mAuth = FirebaseAuth.getInstance();
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));


        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Presence is published only for a signed-in Firebase user. The name and id come from
        // myPref, not from the FirebaseUser, and logedInAs becomes null if prefUsername was never
        // stored.
        if (currentUser != null) {
            System.out.println("The current user is " + currentUser.getEmail());
            logedInAs = getThePref("prefUsername");
            prefUserId = getThePref("prefUserId");
            System.out.println("new logedInAs in As::  " + logedInAs);
            initialiseOnlinePresence(prefUserId);


        }
        // Runs on every start, whether or not a user is signed in.
        checkShowGoogleAds();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the .info/connected listener so that reconnects no longer trigger presence
        // writes once the activity is gone.
        if (presenceListener != null) connectedRef.removeEventListener(presenceListener);
    }
    /**
     * Returns the myPref string for prefName, or null when that key was never written.
     */
    public String  getThePref(String prefName) {
        SharedPreferences prefs = this.getSharedPreferences("myPref", MODE_PRIVATE);
        String prefVal = prefs.getString(prefName, null);
        return prefVal;
    }
    public void logout() {
        FirebaseAuth.getInstance().signOut();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_contactus) {
            Intent i = new Intent(this,contactUsOffline.class);
            startActivity(i);

            return true;
        }
        // Calls dataselect, then exports on the thread pool. contactUsOffline opens at once
        // without waiting, and the export task uploads the CSV only if the export succeeds.
        if (id == R.id.action_report_error) {
            offlineDbManager dbm = new offlineDbManager(this,null,null,1);
            dbm.dataselect();
            new ExportDatabaseCSVTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Intent i = new Intent(this,contactUsOffline.class);
            startActivity(i);
            return true;
        }
        if (id == R.id.get_coin) {
            Intent i = new Intent(this,rewardVideo.class);
            startActivity(i);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows a progress dialog and creates the database helper on the UI thread.
     * doInBackground writes every row of offlineDbManager.raw() to person.csv. onPostExecute
     * dismisses the dialog and calls firebaseUpload only on success.
     */
    public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        private final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
        offlineDbManager dbhelper = null;
        // can use UI thread here
        protected void onPreExecute() {
            this.dialog.setMessage("Exporting database...");
            this.dialog.show();
             dbhelper = new offlineDbManager(MainActivity.this,null,null,1);

        }

        // automatically done on worker thread (separate from UI thread)
        protected Boolean doInBackground(final String... args) {

            // The export folder sits at the root of shared external storage. If mkdirs cannot
            // create it, the file creation below throws and the task returns false.
            File exportDir = new File(Environment.getExternalStorageDirectory(), "/codesss/");
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }

            // createNewFile does nothing when person.csv already exists, and FileWriter truncates
            // it, so each export replaces the previous file.
            File file = new File(exportDir, "person.csv");
            try {
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                Cursor curCSV = dbhelper.raw();
                // The first CSV row holds the cursor's column names, and each later row holds
                // every column read as a string. For example, a cursor with columns id and coins
                // and two rows gives three lines.
                csvWrite.writeNext(curCSV.getColumnNames());
                while(curCSV.moveToNext()) {
                    String arrStr[] = new String[curCSV.getColumnNames().length];
                    for(int i=0; i < curCSV.getColumnNames().length; i++ ){
                        arrStr[i] = curCSV.getString(i);
                    }
                    csvWrite.writeNext(arrStr);
                }
                csvWrite.close();
                curCSV.close();
                return true;
            }
            catch (Exception sqlEx)
            {
                // Any exception while creating or writing the file turns into false and the
                // failure toast, and then no upload happens.
                return false;
            }
        }

        // can use UI thread here
        protected void onPostExecute(final Boolean success) {
            if (this.dialog.isShowing()) { this.dialog.dismiss(); }
            if (success) {
                Toast.makeText(MainActivity.this, "Export successful!", Toast.LENGTH_SHORT).show();
                firebaseUpload();


            } else {
                Toast.makeText(MainActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Starts updateNewsService when the stored news update time is more than an hour old. The
     * value from getNewsUpdateTime is parsed as milliseconds, 3600000 is added, and the sum is
     * compared with now. For example, a stored 1000000 gives 4600000, which is earlier than a
     * current time of 5000000, so the service starts.
     */
    public void startNewsService(){
        try{


            offlineDbManager off = new offlineDbManager(this,null,null,1);


            Long currentTime = System.currentTimeMillis();

            String dTimeString = off.getNewsUpdateTime();
            // A null or non-numeric stored time makes Long.valueOf throw; the catch below only
            // prints it, and no refresh is started.
            Long dTime = Long.valueOf(dTimeString);
            dTime = dTime  + 3600000;
            if(dTime < currentTime || dTime == 123456789){
                System.out.println("offlineClicked currentTime the IF OCCURED:" + currentTime + " dTime::" + dTimeString);
                Intent newsintent = new Intent(this, updateNewsService.class);
                startService(newsintent);
            }
            else{
                System.out.println("offlineClicked currentTime the IF NO HAPPEN:" + currentTime + " dTime::" + dTimeString);


            }

            System.out.println("offlineClicked currentTime:" + currentTime + " dTime::" + dTimeString);
        }
        catch (Exception e){
            System.out.println("offlineClicked Exception::" + e);
        }


    }

    /**
     * Copies the remote show flag under general/ShowGoogleAds into the local store with
     * updateshowAds; the local value read first is only printed. The read is one-shot.
     * Cancellation, or a non-string value that fails the cast, leaves the local flag unchanged,
     * while a missing show child passes null to updateshowAds.
     */
    public void checkShowGoogleAds(){
        try {
            offlineDbManager dbm = new offlineDbManager(this, null, null, 1);
            String showAds = dbm.showAds();
            System.out.println("checkShowGoogleAds showAds  :: " + showAds);
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            DatabaseReference myRef = database.getReference("general/ShowGoogleAds");

            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        DataSnapshot child = dataSnapshot.child("show");
                        String test = (String) child.getValue();
                        System.out.println("checkShowGoogleAds one  :: " + test);
                        offlineDbManager dbmI = new offlineDbManager(MainActivity.this, null, null, 1);
                        dbmI.updateshowAds(test);
                        String showAdsAsIt = dbmI.showAds();
                        System.out.println("checkShowGoogleAds showAds  two :: " + showAdsAsIt);


                    } catch (Exception e) {
                        System.out.println("checkShowGoogleAds exception :: " + e);

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        catch (Exception e){
            System.out.println("checkShowGoogleAds exception :: " + e);

        }
    }

    /**
     * Replaces any earlier .info/connected listener so that repeated onStart calls do not stack
     * listeners. Each time the client reports connected, it registers a server-side removal of
     * presence/userId for when the connection drops. It then reads Users/userId once and writes
     * name, sex, coins, Ongoing and the litePic image under presence/userId; a missing user node
     * writes nothing.
     */
    private void initialiseOnlinePresence(final String userId) {
        if (presenceListener != null) connectedRef.removeEventListener(presenceListener);
        connectedRef = FirebaseDatabase.getInstance().getReference().child(".info/connected");

        presenceListener = connectedRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    // Registered before the record is written, so the server deletes the presence
                    // entry whenever this client disconnects, and the next reconnect writes it
                    // again.
                    FirebaseDatabase.getInstance().getReference().child("presence/" + userId).onDisconnect().removeValue();
                    System.out.println("userId of::" + userId);
                    FirebaseDatabase.getInstance().getReference().child("Users/" + userId).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {

                            if (snapshot.getValue() != null) {
                                String personN = (String) snapshot.child("Name").getValue();
                                String sex = snapshot.child("Sex").getValue().toString();
                                String coinsWon = snapshot.child("Coins").getValue().toString();
                                String ongoing = snapshot.child("Ongoing").getValue().toString();
                                Map<String, String> presenceRecord = new HashMap<String, String>();
                                presenceRecord.put("name", personN);
                                presenceRecord.put("sex", sex);
                                presenceRecord.put("coins", coinsWon);
                                presenceRecord.put("Ongoing", ongoing);
                                presenceRecord.put("image", litePic);
                                FirebaseDatabase.getInstance().getReference("presence/" + userId).setValue(presenceRecord);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });


                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /**
     * Passes the click_action string and every extra to ClickActionHelper; intents without that
     * extra are ignored.
     */
    public void checkIntent(Intent intent) {
        if (intent.hasExtra("click_action")) {
            ClickActionHelper.startActivity(intent.getStringExtra("click_action"), intent.getExtras(), this);
        }
    }
    /**
     * Uploads the exported person.csv from external storage to cvs/<logedInAs>.csv in Firebase
     * Storage, so each export by the same player replaces the earlier object. Success shows a
     * toast, and failure is only printed.
     */
    public void firebaseUpload() {

            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
            System.out.println("logedInAs::" + logedInAs);
                Uri file = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/codesss/person.csv"));
                StorageReference riversRef = storageRef.child("cvs/"+logedInAs+".csv");

                UploadTask uploadTask = riversRef.putFile(file);

                uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        Toast.makeText(MainActivity.this, "upload successful ", Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        System.out.println("cvs failed::"+exception);
                    }
                });



    }
    /**
     * Adds AddedCoin to a counter in a Realtime Database transaction. A missing value starts at
     * AddedCoin, and otherwise the sum is stored; for example, 40 plus 10 stores 50. The handler
     * may run again with a fresh value if another client writes first, which is why it builds the
     * result only from mutableData.
     */
    public void totalWonCoin(final int AddedCoin){
        FirebaseDatabase.getInstance().getReference("general/addsImages/heehhehehe").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long value = mutableData.getValue(Long.class);
                if (value == null) {
                    mutableData.setValue(AddedCoin);
                } else {
                    mutableData.setValue(value + AddedCoin);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

            }
        });
    }

}
