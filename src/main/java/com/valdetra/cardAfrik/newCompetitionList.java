/*
 * Lists tournaments fetched from the game server and opens a details screen for the one tapped.
 * onCreate reads the signed-in username and sets up the top bar with the player's saved picture.
 * When a network is connected, it starts competeListAsync, which requests listPage with the
 * username and returns the first response line. onPostExecute parses that line as a JSON object of
 * entries and turns each entry except "theLast" into a button tagged with its key, so Listen can
 * pass the key and listPage to competitionDetails. The View-taking methods switch between the new,
 * in-play and lost tournament lists.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class newCompetitionList extends AppCompatActivity {
    String logedInAs;
    /**
     * Avatar decoded in reuseLoadTopBar; null when no picture file was found or decoding failed.
     */
    Bitmap bmp;
    boolean picAvailable;
    LinearLayout mainLinear;
    ProgressBar pBar;
    // the game server's page this screen lists; tournamentsInPlay and tournamentLost list theirs
    String listPage = "newCompetitions.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle("");
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        logedInAs = sharedPreferences.getString("prefUsername", null);


        reuseLoadTopBar(" TOURNAMENTS");


        mainLinear = (LinearLayout) findViewById(R.id.competeLinearId);

        // With no connection the task is never started, so the progress bar shown below stays
        // visible and only the toast appears.
        if (isNetworkAvailable()){
            competeListAsync compListAsync = new competeListAsync();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// To support HONEYCOMB
                compListAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                compListAsync.execute();
            }
        } else {
            Toast.makeText(this,"No Internet Connection", Toast.LENGTH_LONG).show();
        }


        // Assigned after the task starts, but onPostExecute is posted to the main thread, which is
        // still running onCreate, so pBar is set before onPostExecute uses it.
        pBar = (ProgressBar) findViewById(R.id.tournamentListpBar);
        pBar.setVisibility(View.VISIBLE);

    }





    /**
     * Uses the username from preferences as the name of the picture file in internal storage; a
     * file saved there by imageDownloaderLoop becomes the up indicator, otherwise the bundled
     * small icon is used.
     */
    public void reuseLoadTopBar(String title) {


        System.out.println("logedInAs: " + logedInAs);



        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        layoutParams.leftMargin = 20;


        if (getApplicationContext().getFileStreamPath(logedInAs).exists()){

            Resources res = getResources();
            bmp = reuseLoadImageBitmap(getApplicationContext(), logedInAs );
            getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(res, bmp));
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_small);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(title);

        actionBar.setDisplayHomeAsUpEnabled(true);

    }


    /**
     * Static, so the context must be passed in; returns null after logging when the file is
     * missing or cannot be read.
     */
    public static Bitmap reuseLoadImageBitmap(Context context, String imgName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fiStream = context.openFileInput(imgName);
            bitmap = BitmapFactory.decodeStream(fiStream);
            fiStream.close();
        } catch (Exception e) {
            Log.d("saveImage", "Exception 3, Something went wrong!");
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * Brings the action bar back into view when the list body is tapped.
     */
    public void compListBodyClick(View view){
        getSupportActionBar().show();
    }




    /**
     * Checks only the active network: true when one exists and reports itself connected, which
     * does not show that the server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }




    /**
     * Encodes the bitmap as JPEG at quality 100, then as Base64 with DEFAULT flags, which insert
     * line breaks; any exception, such as one from a null bitmap, yields null.
     */
    public String fromBitMaptoString(Bitmap aBitMap) {
        String the64Equ_sign = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            aBitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            the64Equ_sign = Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {}
        return the64Equ_sign;
    }






    /**
     * Overwrites the prefUsername key that the screens read as the signed-in user; commit writes
     * synchronously before returning.
     */
    public void logoutPreference(String value){

        SharedPreferences someSharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        //MODE_PRIVATE Value. The file can only be accessed by the invoking application.
        SharedPreferences.Editor editor = someSharedPref.edit();
        editor.putString("prefUsername", value);
        editor.commit();
    }



    /**
     * Finishes and restarts this same activity, which reloads the list from the server; the zero
     * transition hides the swap.
     */
    public void newTournaments(View v){
        Intent i = new Intent(this, newCompetitionList.class);
        finish();
        startActivity(i);
        overridePendingTransition(0, 0);
    }




    /**
     * Replaces this screen with tournamentsInPlay rather than stacking it on top.
     */
    public void TournamentsInPlay(View v){
        Intent i = new Intent(this, tournamentsInPlay.class);
        finish();
        startActivity(i);
        overridePendingTransition(0, 0);
    }



    /**
     * Unlike the two methods above, this keeps the current list open underneath, so back returns
     * here.
     */
    public void lostTournaments(View v) {

        Intent i = new Intent(this, tournamentLost.class);

        startActivity(i);
    }





    /**
     * Shared by every list button; the tag read here is the JSON key set in onPostExecute, sent as
     * "xtra" along with listPage as "page".
     */
    public class Listen implements View.OnClickListener{

        @Override
        public void onClick(View view) {

            String passmeid = (String) view.getTag();
            Intent intent =new Intent(newCompetitionList.this, competitionDetails.class);
            intent.putExtra("xtra", passmeid);
            intent.putExtra("page", listPage);
            startActivity(intent);
        }
    }







    public class competeListAsync extends AsyncTask<String, Void, String> {



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            URL urL_whatsapp;
            BufferedReader buffReader = null;
            InputStreamReader inStreamReader;
            String Data_From_PHP = null;


            String php_url = null;



            try {

                // Encoding keeps spaces and symbols in the username from breaking the query; a
                // null username makes encode throw, which lands in the catch and returns null.
                String logedInAs_enc = URLEncoder.encode(logedInAs, "UTF-8");
                php_url = serverUrl.of(newCompetitionList.this, "https://www.cardgame.example/app/androidphp/" + listPage + "?user=")
                        + logedInAs_enc;

                urL_whatsapp = new URL(php_url);
                HttpURLConnection allison = (HttpURLConnection) urL_whatsapp.openConnection();
                inStreamReader = new InputStreamReader(allison.getInputStream());
                buffReader = new BufferedReader(inStreamReader);
                // Only the first line is read, so the server's JSON must arrive on a single line;
                // an empty body gives null.
                Data_From_PHP = buffReader.readLine();
                buffReader.close();
                allison.disconnect();
                return Data_From_PHP;

            } catch (Exception e) {

                System.out.println(">>selectAllCompetitions ERROR" + e);
                return null;
            }


        }



        @Override
        protected void onPostExecute(String result) {

            Listen listennow = new Listen();

            LinearLayout.LayoutParams linearLaFo = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );


            // The spinner is hidden before parsing, so it disappears whether or not the list
            // loads.
            pBar.setVisibility(View.INVISIBLE);



            try {

                // Old buttons are removed first; if parsing fails partway, the buttons added so
                // far stay and the toast is shown.
                mainLinear.removeAllViews();

                // A null result from a failed request throws here and goes straight to the toast
                // below.
                JSONObject json_data = new JSONObject(result.trim());
                Iterator<String> iter = json_data.keys();


                while (iter.hasNext()) {
                    String key = iter.next();

                    // Each value must be a string holding its own JSON object; any other type
                    // makes this cast throw and ends the loop. The cast runs before the theLast
                    // check, so that entry's value must be a string too.
                    String value = (String) json_data.get(key);

                    // Every key except theLast is one tournament. For example,
                    // {"T7":"{\"CompetitionID\":\"ab\",...}","theLast":"1"} gives one button
                    // tagged T7 whose first line reads CompetitionID: AB.
                    if (!(key.equals("theLast"))) {


                        JSONObject json_data_2 = new JSONObject(value);

                        String CompetitionID = json_data_2.getString("CompetitionID");
                        String CoinRequirement = json_data_2.getString("CoinRequirement");
                        // The value is discarded, but getString throws when the field is missing,
                        // so every entry must carry OtherRequirements or the list stops there.
                        json_data_2.getString("OtherRequirements");
                        String NumberOfGames = json_data_2.getString("NumberOfGames");
                        String avail = json_data_2.getString("avail");
                        String price = json_data_2.getString("Price");



                        Button btn = new Button(newCompetitionList.this);

                        btn.setGravity(Gravity.CENTER_VERTICAL);
                        btn.setTextColor(Color.parseColor("#404040"));
                        btn.setBackgroundResource(R.drawable.onlineusersview);
                        btn.setLayoutParams(linearLaFo);

                        btn.setPadding(50,12,12,16);
                        // Html.fromHtml renders the bold, font colour and line break tags; &nbsp;
                        // gives each line a leading indent.
                        btn.setText(Html.fromHtml(
                                "<b><font color='#404040'>" +
                                        "&nbsp;  CompetitionID: " +
                                        CompetitionID.toUpperCase() +
                                        "</font></b>" +
                                        "<br/><font color='#404040'>" +
                                        "&nbsp;  Price: " +
                                        price + "</font>" +
                                        "<br/><font color='#404040'>" +
                                        "&nbsp;  Coin Requirement: " +
                                        CoinRequirement + "</font>" +
                                        "<br/><font color='#404040'>" +
                                        "&nbsp; Number Of Games: " +
                                        NumberOfGames + "</font>"+


                                        "<br/><font color='#404040'>" +
                                        "&nbsp;  " +
                                        avail + "</font>"
                        ));

                        // The entry's key, not its CompetitionID, is what Listen forwards to the
                        // details screen.
                        btn.setTag(key);
                        btn.setOnClickListener(listennow);
                        mainLinear.addView(btn);





                    }


                }






            } catch (Exception e){
                System.out.println("newcompetition List Eroor 6:>>" + e);
                Toast.makeText(newCompetitionList.this, "The list could not be loaded", Toast.LENGTH_LONG).show();
            }








        }

    }



}
