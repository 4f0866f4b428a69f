/*
 * Runs the sign-up screen and drives one path from form to account. singnUpClicked validates the
 * form and, once every check passes, shows mProgressDialog and calls checkIfUserNameExists. That
 * method reads the Users whose Name matches and calls signingUp only when none does. signingUp
 * creates the Firebase Auth account, writes the profile in one multi-path update, sends the
 * verification email, saves the username in shared preferences and replaces this screen with
 * LogIn. The Firebase callbacks dismiss the progress dialog that singnUpClicked created, and
 * onCreate must set logedInAs before reuseLoadTopBar reads it.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class signUp extends AppCompatActivity {
    EditText edtUsername;
    EditText edtMail;
    EditText edtPassword;
    EditText edtConPassword;
    TextView logInTexView;
    Button subButton;
    RadioButton maleRadio;
    RadioButton femaleRadio;
    TextView termsAndCond;
    CheckBox checkBoxId;
    /**
     * Holds the trimmed, lowercased username taken from the form at submit time.
     */
    String username;
    /**
     * Set to "M", "F" or null by singnUpClicked, depending on which radio button is checked.
     */
    String sex;
    //SETTING UP FIREBASE.....
    private FirebaseAuth mAuth; // FOR ACCESSING FIREBASE AUTHENTICATION....
    /**
     * Root database reference; in this class only testGameplay writes through it.
     */
    private DatabaseReference mDatabase;
    /**
     * Assigned only in the success branch of signingUp, so sendComfirmationEmail can run only
     * after a sign-up has succeeded.
     */
    FirebaseUser getUser;// to store the user to enable me send email comfirmation;
    /**
     * Copied from the password field just before the username lookup starts, and read back when
     * the LogIn intent is built.
     */
    String xtraPass;

    //COOL STUFF
    TextView plzWait;
    /**
     * A new dialog is created on each submit; dismiss() and echoError dereference it, so they rely
     * on singnUpClicked having run first.
     */
    private ProgressDialog mProgressDialog;

    // FOR MAIN PROFILE PICTURE
    String logedInAs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // The status bar is coloured right after the content view is set.
        handleappBar();

        edtUsername = (EditText)findViewById(R.id.userNameId);
        edtMail =  (EditText)findViewById(R.id.emailId);
        edtPassword = (EditText) findViewById(R.id.passwordId);
        edtConPassword = (EditText) findViewById(R.id.comfirmPassEditTextId);
        logInTexView = (TextView) findViewById(R.id.signupLoginId);
        plzWait = (TextView) findViewById(R.id.signIpPlzWaitTextId);
        subButton = (Button) findViewById(R.id.signUpButtonId);
        maleRadio = (RadioButton) findViewById(R.id.maleRadioId);
        femaleRadio = (RadioButton) findViewById(R.id.femaleRadioId);
        termsAndCond = (TextView) findViewById(R.id.termsAndCond);
        checkBoxId = ( CheckBox) findViewById(R.id.checkBoxId);

        //SETTING UP FIREBASE
        mAuth = FirebaseAuth.getInstance();

        // Stays hidden until echoError puts a database error message in it.
        plzWait.setVisibility(View.INVISIBLE);// SETTING UP BASIC STARTUP


        logInTexView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LogIn without finishing, so Back returns to this form.
                Intent myIntent = new Intent(signUp.this, LogIn.class);
                startActivity(myIntent);

            }
        });


// FOR PROFIL PIC
        logedInAs = "demoplayer";
        // TO SETUP THE APP'S TERMS AND CONDITIONS
        termsAndCond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.studio.example/terms.php"));
                startActivity(browserIntent);

            }
        });

        //SETTING UP THE MALE AND FEMALE RADIO BOTTONS
        maleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking the other button makes the two radios act as one choice; if both were
                // ever checked, singnUpClicked reads male first, so "M" would win.
                femaleRadio.setChecked(false);

            }
        });

        femaleRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the male handler.
                maleRadio.setChecked(false);

            }
        });

        // FORT THE TERMS AND CONDITIONS CHECK BOX
        checkBoxId.setOnClickListener(new View.OnClickListener() {
            // The checkbox state is read only when the form is submitted; clicking it runs nothing
            // here.
            @Override
            public void onClick(View v) {

            }
        });

// SET U A TOP BAR....
        reuseLoadTopBar("Sign Up");



    }



    //...............================reusable==================..............

    public void reuseLoadTopBar(String title){
// SETUP THE TOP APP BAR
        ActionBar actionBar = getSupportActionBar();
        // OR-ing in DISPLAY_SHOW_CUSTOM keeps every display option already set.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT);
        lp.leftMargin = 20;

        //SETTING A BACK BUTTON ON THE APP BAR.........
        if(getApplicationContext().getFileStreamPath(logedInAs).exists()) { // IF THE FILE EXISTS
            // When a file named logedInAs exists in private storage, its decoded image becomes the
            // up indicator; otherwise the bundled icon_small is used.
            Resources res = getResources();
            Bitmap logedInAsBitmapImage = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            Drawable drawableBackground = new BitmapDrawable(res, logedInAsBitmapImage);
            actionBar.setHomeAsUpIndicator(drawableBackground);


        }else{
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }

        // The action bar colour is set after the icon branch, so both branches get the same
        // background.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);
        // Without this the up indicator chosen above would not be drawn.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the named private file and decodes it; any exception is logged and null is returned,
     * and BitmapFactory also returns null when the data can't be decoded.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String fileName){
        Bitmap bitmap = null;
        FileInputStream fiData = null;
        try {
            fiData = context.openFileInput(fileName);
            bitmap = BitmapFactory.decodeStream(fiData);
            fiData.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }


    public void bodyClicked(View v){
        Toast.makeText(this,"BODY CLICKED",Toast.LENGTH_LONG).show();
        // Hiding the keyboard depends on a focused view; see hideKeyboard.
        hideKeyboard(this);
    }


    //SOME PRIVATE METHODS
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and it reports connected; null means no active
        // network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    // CHECKS A FIELD FOR EMPTINESS OR CHARACTERS OTHER THAN LETTERS, DIGITS AND '_'
    public String characterCheck(String theString, String theField){
        // Despite the names, theString is the label used in the toast and theField is the value
        // being checked. Each character adds "none" or "present"; any "present" makes the result
        // "present", otherwise "absent". Example: "ab_1" gives none four times and returns
        // "absent", while "ab-1" adds "present" for '-' and returns "present".
        List<String> decide = new ArrayList<String>();
        String informAbout="absent";
        String getField = theField;
        String theStringField = theString;
        int myLen = getField.length();
        int z = 0;
        // An empty value adds "present", so a blank field fails even though the loop below never
        // runs.
        if(myLen==0){
            decide.add("present");
        }
        while((z)<myLen){
            char person = getField.charAt(z);
            // Character.isLetterOrDigit also accepts non-ASCII letters and digits, such as 'é'.
            if(Character.isLetterOrDigit(person)){
                decide.add("none");
            }else{
                String middle = String.valueOf(person);

                if(middle.equals("_")){
                    decide.add("none");
                }else{
                    decide.add("present");
                }

            }

            z = z+1;
        }

        // Only one toast is shown per call, however many characters failed.
        if(decide.contains("present")){
            informAbout = "present";
            Toast.makeText(this,"Illegal character Or Empty Field set  @ " + theStringField, Toast.LENGTH_SHORT).show();
        }

        return informAbout;

    }

    // FOR EMAIL
    public String characterCheckForEmail(String theString, String theField){
        List<String> decide = new ArrayList<String>();
        String informAbout="absent";
        String getField = theField;
        String theStringField = theString;
        int myLen = getField.length();
        int z = 0;
        // An empty email is also marked "present", although the toast below does not mention
        // emptiness.
        if(myLen==0){
            decide.add("present");
        }
        while((z)<myLen){
            char person = getField.charAt(z);
            if(Character.isLetterOrDigit(person)){
                decide.add("none");
            }else {
                String middle = String.valueOf(person);

                if (middle.equals("_") || middle.equals("@") || middle.equals(".")) {
                    decide.add("none");
                } else {
                    decide.add("present");
                }
            }

            z = z+1;
        }

        if(decide.contains("present")){
            informAbout = "present";
            Toast.makeText(this,"Illegal character @ " + theStringField, Toast.LENGTH_SHORT).show();
        }

        return informAbout;

    }


    //I WANT MY APPLICATION TO LOOK AMAZING
    public void handleappBar(){
        Window window = this.getWindow();// configure the app to do my bid
        // Drawing system bar backgrounds is required for setStatusBarColor to take effect;
        // clearing translucency lets the colour show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version guard.
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
        }
    }

    //MANNUALLY HIDE KEY BORAD
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        if (view != null) {
            // The token comes from the focused view; with no focus the keyboard is left as it is.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    ///SIGNING UP METHOD
    public void singnUpClicked(View v){
        // Created before validation so the later Firebase callbacks have a dialog to dismiss.
        mProgressDialog = new ProgressDialog(signUp.this);
        signUp.this.hideKeyboard(signUp.this);

        // Collects one result per check, plus "present" for a missing gender or unticked terms.
        // Every check runs, so several toasts can appear at once, and sign-up proceeds only if no
        // entry is "present".
        List<String> decide = new ArrayList<String>();
        // Trimming and lowercasing happen before both the character check and the lookup, so
        // "Ama_1 " is checked and stored as "ama_1".
        username = edtUsername.getText().toString().trim().toLowerCase();
        String characterCheck = characterCheck("username", username);
        decide.add(characterCheck);
        // The email is trimmed but its case is kept.
        String emalRg = edtMail.getText().toString().trim();
        characterCheck = characterCheckForEmail( "E-Mail", emalRg);
        decide.add(characterCheck);
        // Passwords are neither trimmed nor otherwise changed, so a trailing space makes the two
        // fields differ.
        String getPass = edtPassword.getText().toString();
        String getComPass = edtConPassword.getText().toString();
        if(maleRadio.isChecked()){
            sex = "M";
        }else if(femaleRadio.isChecked()){
            sex = "F";
        }else{
            // say u have to select gender....
            sex = null;
            // With no gender chosen, sex stays null and the form is blocked here, so signingUp
            // never receives a null sex.
            decide.add("present");
            Toast.makeText(this,"Male or Female?",Toast.LENGTH_LONG).show();;
        }

        //THEN LETS CHECK IF THEY AGREED TO OR TERMS AND CONDTITION
        if(!checkBoxId.isChecked() ){
            decide.add("present");
            Toast.makeText(this,"Have to agree to terms to proceed",Toast.LENGTH_LONG).show();
        }

        if(!decide.contains("present")) { // IF NO 'PRESENT' FOUND, FIELD IS SIMPLY STRONG
            // A password mismatch is reported only after all other checks have passed.
            if(getPass.equals(getComPass)){
                if(isNetworkAvailable()){
                    xtraPass = getPass;
                    //////////IPUTING THE RUNNING DIALOG
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setTitle("SINGING UP!");
                    mProgressDialog.setMessage("Please wait while we create your account");
                    mProgressDialog.show();
                    // The username lookup comes first; the Auth account is only created when no
                    // Users/<uid> node has this Name.
                    checkIfUserNameExists(username, emalRg, getPass, sex);
                }else{
                    Toast.makeText(this,"No Internet Connection Detected",
                    Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this,"PASSWORD AND COMFIRM PASSWORD DIDN'T MATCH",Toast.LENGTH_LONG).show();
            }
        }
    } // end of onClick....


    public void loginClicked(View v){
        // Same destination as the logInTexView click handler.
        Intent intent = new Intent(signUp.this, LogIn.class);
        startActivity(intent);
    }

    // SETTING UP THE MAIN PREFERENCE
        public void setPreference(String name){
            // Stores the username under "prefUsername" in "myPref"; commit writes synchronously,
            // so the value is saved before LogIn starts.
            SharedPreferences mySharedPref =getSharedPreferences("myPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mySharedPref.edit();
            myEditor.putString("prefUsername",name);
            myEditor.commit();
        }



// SIGNING UP.....
    public void signingUp(final String username, final String email, final String password, final String sex){


        //create a user with an email and password
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {

                    //upon authenticating successfully.....
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the current user is the account just created, so its uid keys
                        // the profile.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Map signUpDataMap = new HashMap();
                            // Setting up database
                            String current_user_id = mAuth.getCurrentUser().getUid();
                            getUser = mAuth.getCurrentUser();
                            // The device token becomes a key under the user's device_token node.
                            String deviceToken = FirebaseInstanceId.getInstance().getToken();

                            String user_node = "Users/" + current_user_id;
                            // Paths are relative to the root, so both keys nest under Users/<uid>.
                            String user_onlineStatusNode = "Users/" +  current_user_id + "/device_token/" + deviceToken;

                            DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
                            String defaultImage = "";

                            //UPDATING THE DDEFAULT IMAGE PATHS

                            if(sex.equalsIgnoreCase("m")){
                                // sex is "M" or "F" here; any value other than "m" (ignoring case)
                                // gets the female default image.
                                defaultImage = "default_pic_m";

                            }else {
                                defaultImage = "default_pic_f";
                            }

                            // Initial profile: 1000 coins, zero Wins, Loses, Ongoing and Declined,
                            // and placeholder country and About text.
                            signUpDataMap.put(user_node + "/Name", username);
                            signUpDataMap.put(user_node + "/Sex", sex);
                            signUpDataMap.put(user_node + "/Coins", 1000);
                            signUpDataMap.put(user_node + "/Wins", 0);
                            signUpDataMap.put(user_node + "/Loses", 0);
                            signUpDataMap.put(user_node + "/Ongoing", 0);
                            signUpDataMap.put(user_node + "/country", "notSet");
                            signUpDataMap.put(user_node + "/Declined", 0);
                            signUpDataMap.put(user_node + "/image", defaultImage);
                            signUpDataMap.put(user_node + "/About", "AM Awesome!");
                            signUpDataMap.put(user_onlineStatusNode, true);

                            // All the paths in the map are written as one multi-path update; no
                            // listener is attached, so the flow below does not wait for the write.
                            rootRef.updateChildren(signUpDataMap);

                            //GETTING USER AND SENDING EMAIL
                            getUser.sendEmailVerification();


                            //SETTING UP USERS DATA....AND SAVING FOR FUTURE USE....
                            setPreference(username); // SETTING UP PREFERENCE



                            //SHOWING A TOAST FOR DEBUG PURPOSE
                            Toast.makeText(signUp.this, "Authentication success!.",
                                    Toast.LENGTH_SHORT).show();

                            //once succesful from here, INTENT TO LogIn
                            Intent intent = new Intent(signUp.this, LogIn.class);
                            ///Puting Extra
                            intent.putExtra("xtraUsername", email);
                            // LogIn receives the email as xtraUsername, the password as xtraPass
                            // and "first" as the page marker.
                            intent.putExtra("xtraPass", xtraPass);
                            intent.putExtra("xtraFromPage", "first");

                            // The dialog is dismissed before finish so it doesn't outlive this
                            // activity's window; finishing first also keeps the sign-up form off
                            // the back stack.
                            mProgressDialog.dismiss();
                            finish();
                            startActivity(intent);


                        } else {
                            // If sign in fails then I TAKE A PROGRESS DIALOG
                            String errorMessage = task.getException().getMessage().toString();
                            // On failure the message is printed, toasted and shown in a dialog,
                            // and the progress dialog is dismissed so the user can submit again.
                            System.out.println("the error is :" + errorMessage);
                            Toast.makeText(signUp.this, errorMessage,
                                    Toast.LENGTH_SHORT).show();
                            mProgressDialog.dismiss();
                            theDialog(errorMessage);
                        }
                    }
                });

    }
    ////EndsHere....


    ///dismiss the loading dialog.........
    public void dismiss(){
        mProgressDialog.dismiss();
    }

    // method used to set an alert Dialog to display the errorMessage......
    public void theDialog(String errorMessage){
        final Dialog d = new Dialog(signUp.this);

        // The layout must contain seenButtonId and customMessageId; the button only closes the
        // dialog.
        d.setContentView(R.layout.custom_message_view);
        Button seenButton = (Button) d.findViewById(R.id.seenButtonId);
        TextView customMessageId = (TextView) d.findViewById(R.id.customMessageId);
        customMessageId.setText(errorMessage);

        d.show();
        seenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });


    }



    //SENDING COMFIRMATION MESSAGE
    public void sendComfirmationEmail(){
        // Relies on getUser from a successful signingUp; the progress dialog is dismissed whether
        // sending succeeds or fails.
        getUser.sendEmailVerification().addOnCompleteListener(signUp.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                dismiss();
            }
        });
    }

    // METHOD TO ECHO THE ERROR MEESAGE
    public void echoError(String errorMessage){
        // Shows the message in the hidden status text; it is used when the username lookup is
        // cancelled.
        plzWait.setText(errorMessage);
        plzWait.setVisibility(View.VISIBLE);
        dismiss();
    }

    ////////// METHOD FOR CHECKING IF USER NAME EXIST//////////////
     private void checkIfUserNameExists(final String username, final String email, final String password, final String sex){
        DatabaseReference rootRef = FirebaseDatabase.getInstance().getReference();
        System.out.println("userName 1: " + username);
        // A single read of the Users whose Name is this username; it does not stay subscribed. Any
        // match counts as a taken name.
        rootRef.child("Users").orderByChild("Name").equalTo(username).addListenerForSingleValueEvent(new ValueEventListener(){
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // exists() is true when at least one user matched; the dialog is dismissed, so the
                // user can pick another name and retry.
                if(dataSnapshot.exists()){
                    // means already exists
                    mProgressDialog.dismiss();
                    Toast.makeText(signUp.this, "USERNAME ALREADY EXISTS",
                            Toast.LENGTH_LONG).show();

                }else{
                    // signingUp with these info.
                    signingUp(username, email, password, sex);

                }
            }

        @Override
            public void onCancelled(DatabaseError databaseError) {
                // A denied or failed read ends here, and sign-up does not go ahead.
                echoError(databaseError.getMessage());
        }
     });

    }


    // METHOD TO TEST GAME PLAY
    public void testGameplay(String myWouldBeId){

        // Writes the given id as the value at Games/<id>/MyCards.
        mDatabase.child("Games").child(myWouldBeId).child("MyCards").setValue(myWouldBeId);

    }
}
