/*
 * Login screen that signs a user in with Firebase email/password authentication, then reads the
 * user's record from the Realtime Database, stores the name and id in the "myPref" preferences and
 * opens the online activity. onCreate prefills the fields from extras when arriving from the first
 * page and builds the action bar, showing a locally saved profile picture named after the stored
 * username if one exists. loginClicked checks connectivity, shows a progress dialog, and on
 * success saves the device token and calls setFirePref, whose listener saves preferences, records
 * the picture name offline and moves on. loginAsync is a separate HTTP login path that parses a
 * JSON reply and opens the online users screen.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LogIn extends AppCompatActivity {

    EditText edtUsername, edtPassword;
    ProgressBar loginpBar;
    TextView tv,forgotPasswordTv;
    String username, password;
    String email;
    /**
     * The activity itself; anonymous listeners and loginAsync use it to reach preferences and
     * start activities.
     */
    Context context = this;
    /**
     * Filled only when xtraFromPage is "first", set empty for any other value, and left null when
     * the extra is absent.
     */
    String xtraPass,xtraUsername;
    /**
     * Fallback name used for the profile-picture file lookup when no username is stored.
     */
    String logedInAs = "sampleplayer";
    /**
     * Created only in loginClicked; onCancelled and the failure branch dismiss it, so they rely on
     * loginClicked having run first.
     */
    private ProgressDialog progressDialog;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        edtUsername = (EditText) findViewById(R.id.editTextUsernameId);
        edtPassword = (EditText) findViewById(R.id.passtextId);
        loginpBar = (ProgressBar) findViewById(R.id.progressBarLogin);
        loginpBar.setVisibility(View.INVISIBLE);
        tv = (TextView) findViewById(R.id.registerTvId);
        forgotPasswordTv = (TextView) findViewById(R.id.forgotPasswordTv);
        forgotPasswordTv.setTextColor(Color.parseColor("#ff0000"));
        forgotPasswordTv.setPaintFlags(forgotPasswordTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordTv.setVisibility(View.INVISIBLE);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Must be read before reuseLoadTopBar, which looks up a file named after this value.
        logedInAs = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUsername", logedInAs);
        reuseLoadTopBar("Login");

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();

        Bundle extras = getIntent().getExtras();
        if (getIntent().hasExtra("xtraFromPage")) {
            // The comparison ignores case, so "First" or "FIRST" also prefills the fields.
            if (extras.getString("xtraFromPage").equalsIgnoreCase("first")) {
                xtraUsername = extras.getString("xtraUsername");
                xtraPass = extras.getString("xtraPass");
                edtUsername.setText(xtraUsername);
                edtPassword.setText(xtraPass);
            }else{
                xtraUsername="";
                xtraPass="";
            }
        }

    }


    /**
     * Must run after the views are found in onCreate, because it attaches the click listener to
     * forgotPasswordTv.
     */
    public void reuseLoadTopBar(String title){
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        layoutParams.leftMargin = 20;

        // getFileStreamPath resolves the name in the app's private files directory, the same place
        // ImageDownloader.saveImage writes, so a picture saved under the username is shown here.
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()){
            //load profile pic
            Resources res = getResources(); //resource handle
            Bitmap bm = reuseLoadImageBitmap(getApplicationContext(),logedInAs);
            Drawable drawable = new BitmapDrawable(res, bm);
            actionBar.setHomeAsUpIndicator(drawable);
        }else {
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }
        int barColor = Color.parseColor("#660000");
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(barColor));
        getSupportActionBar().setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(true);

        forgotPasswordTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LogIn.this, forgotPassword.class);
                startActivity(i);
            }
        });

        //change bar color if it's android 5
        handleappBar();

    }//end loadTopBar


    public void handleappBar(){
        Window window = getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from Lollipop on, hence the version check; the flag
        // changes above run on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorAppBar));

    }

    /**
     * Returns null when the file is missing or cannot be decoded; the exception is only logged.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String picName){
        Bitmap b = null;
        FileInputStream fis;
        try {
            fis = context.openFileInput(picName);
            b = BitmapFactory.decodeStream(fis);
            fis.close();

        }
        catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return b;
    }

    public void setFirePref(final String user_id) {
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        System.out.println("setFirePref::" + user_id);
        DatabaseReference ref = database.getReference().child("Users/" + user_id);
        // A single-value listener reads Users/<uid> once and does not follow later changes.
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The casts expect Name and image to be strings; a missing child gives null, which
                // is then stored as is.
                String userName = (String) snapshot.child("Name").getValue();
                String userPic = (String) snapshot.child("image").getValue();

                //save username and userid
                SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("prefUsername", userName);
                editor.putString("prefUserId", user_id);
                // commit writes synchronously, so the values are on disk before the next activity
                // starts and reads them.
                editor.commit();

                updatePicLite(userPic);

                Intent i = new Intent(LogIn.this,online.class);
                if (getIntent().hasExtra("xtraFromPage")) {
                    // Forwards xtraFromPage=first only when this screen was itself opened from the
                    // first page.
                    if (getIntent().getExtras().getString("xtraFromPage").equalsIgnoreCase("first")) {
                        i.putExtra("xtraFromPage", "first");
                    }
                }
                // Finishing first removes the login screen from the back stack; the new activity
                // still starts.
                finish();
                startActivity(i);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
                Toast.makeText(LogIn.this, "Login failed." + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    public void updatePicLite(String picName){
        //store the user's pic name in the offline database
        offlineDbManager dbMgr = null;
        try{
            // A fresh manager is built each call; any failure is only printed, so login continues
            // without the offline picture name.
            dbMgr = new offlineDbManager(LogIn.this, null, null, 1);
            dbMgr.updatePic(picName);
        }
        catch(Exception e){System.out.println("updatePicLite error: "+e);}
    }


    public void login(String username, String password) {}

    public void loginClicked(View v) {
        // READ LOGIN CREDENTIALS FROM THE EDITTEXT WIDGETS
        email = edtUsername.getText().toString().trim();
        password = edtPassword.getText().toString();
        signUp.hideKeyboard(this);
        if (isNetworkAvailable() == true){
            // Display the progress dialog
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Logging In");
            progressDialog.setMessage("Please wait");
            progressDialog.show();

            // sign in the user
            mAuth.signInWithEmailAndPassword(email,password).addOnCompleteListener(LogIn.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {


                    if (task.isSuccessful())
                    {
                        String user_id = mAuth.getCurrentUser().getUid();
                        String deviceToken = FirebaseInstanceId.getInstance().getToken();
                        // The token write is started without waiting for it to finish before
                        // setFirePref runs.
                        FirebaseDatabase.getInstance().getReference("Users").child(user_id).child("device_token").setValue(deviceToken);

                        // The progress dialog stays up on success; only the failure paths here and
                        // in onCancelled dismiss it.
                        setFirePref(user_id);                    }
                    else
                    {
                        String errorMessage = task.getException().getMessage();
                        Toast.makeText(LogIn.this, "Authentication failed."+ errorMessage,
                                Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        // The forgot-password link is revealed only after a failed attempt.
                        forgotPasswordTv.setVisibility(View.VISIBLE);
                    }
                }
            });

        }else{
            Toast.makeText(LogIn.this, "No Internet Connection Detected", Toast.LENGTH_SHORT).show();}
    }

    /**
     * Sends username and password as URL-encoded query parameters and expects a one-line JSON
     * reply whose query_result is "valid" on success or a message to show otherwise.
     */
    public class loginAsync extends AsyncTask<String, Void, String> {
        String echoed;
        String refreshUsername;

        @Override
        protected void onPreExecute() {
            loginpBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... contents) {

            String response = null;
            String username = contents[0];
            String password = contents[1];
            try {

                // URLEncoder escapes reserved characters, so "a&b" is sent as "a%26b" and a space
                // as "+".
                String link = serverUrl.of(LogIn.this, "https://www.cardserver.example/game/androidphp/login.php")+
                              "?username=" + URLEncoder.encode(username, "UTF-8") +
                              "&password=" + URLEncoder.encode(password, "UTF-8");

                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                InputStream isr = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(isr));
                // Only the first line of the reply is read; response stays null when the request
                // fails.
                response = reader.readLine();
            } catch (Exception e) {
                System.out.println("LOGIN IN ASYNC ERROR>>>>>>>>>>>>>>>>>>>>>>>" + e);
            }


            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            loginpBar.setVisibility(View.INVISIBLE);
            try {
                // A null or non-JSON response throws here and is only printed, so the user sees no
                // message.
                JSONObject obj = new JSONObject(s);
                echoed = obj.getString("query_result");

                if (echoed.equals("valid")) {

                    String username = obj.getString("query_result_username");
                    // getString throws on a missing key, so a "valid" reply lacking any of these
                    // fields stops before profileIntent.
                    obj.getString("query_result_email");
                    obj.getString("query_result_numberofgames");
                    obj.getString("query_result_wins");

                    // The whole raw JSON reply is passed on as the "detail" extra.
                    profileIntent(s);


                    offlineDbManager dbMgr = new offlineDbManager(LogIn.this, null, null, 1);
                    int hasTable = dbMgr.checkIfUserHasTable(username);
                    // The coin tables are created whenever checkIfUserHasTable returns anything
                    // other than 1.
                    if(hasTable != 1){
                        dbMgr.createCoinTable(username);
                        dbMgr.createWonCoinTable(username);
                    }

                } else {
                    // Any query_result other than "valid" is shown to the user unchanged.
                    Toast.makeText(LogIn.this, echoed, Toast.LENGTH_LONG).show();
                    forgotPasswordTv.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                System.out.println("EXCPTION loginAsync:" + e);
            }

        }

        public void profileIntent(String details) {
            Intent i = new Intent(context, online_users.class);
            i.putExtra("detail", details);
            context.startActivity(i);
            ((Activity) context).finish();//close current activity
        }

        /**
         * Uses the same keys as setFirePref, so getThePref and onCreate read whichever wrote last.
         */
        public void setPreference(String data, String username) {
            //save username and userid
            SharedPreferences sharedPreferences = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("prefUsername", username);
            editor.putString("prefUserId", data);
            editor.commit();
        }
    }//end Asynctask

    //go to signup page
    public void signUpClicked(View v) {
        Intent i = new Intent(this, signUp.class);
        startActivity(i);
    }

    //go to signup page from the given context
    public static void profileIntent(Context context) {
        Intent i = new Intent(context, signUp.class);
        context.startActivity(i);
    }

    //	GO TO FORGOT PASSWORD PAGE
    public void forgotPassword(View v) {
        Intent i = new Intent(this, forgotPassword.class);
        startActivity(i);
    }

    //clicked when any portion of the body other edittext is clicked
    public void bodyClicked(View v) {
        signUp.hideKeyboard(this);
    }

    //check if network is available
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        // getActiveNetworkInfo returns null when there is no active network, hence the null check.
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }


    public String getThePref() {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Returns null when no username has been saved yet.
        String restoredText = prefs.getString("prefUsername", null);
        return restoredText;
    }

}//end main class
