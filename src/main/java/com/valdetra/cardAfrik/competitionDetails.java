/*
 * Shows the details of one competition. The "page" extra names the server page to fetch, and the
 * stored username is appended URL-encoded as the user parameter. A background task reads the first
 * line of the reply. On the UI thread that line is parsed as a JSON object, the entry under the
 * "xtra" key is parsed again as its own object, and six of its fields are shown. A network error
 * gives null, and any parse or missing-field error is printed, leaving only the progress bar
 * hidden.
 */
package com.valdetra.cardAfrik;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One competition of the server's page that listed it (the extra "page"); the extra "xtra" is its
 * key there.
 */
public class competitionDetails extends AppCompatActivity {
    String logedInAs, competitionKey, page;
    TextView detailsText;
    ProgressBar pBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_details);
        getSupportActionBar().setTitle(" TOURNAMENT");

        logedInAs = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUsername", null);
        competitionKey = getIntent().getStringExtra("xtra");
        page = getIntent().getStringExtra("page");
        detailsText = (TextView) findViewById(R.id.competitionDetailsTextId);
        pBar = (ProgressBar) findViewById(R.id.competitionDetailspBar);

        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // behind them on the default serial executor.
        new competitionAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class competitionAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // The encoded username is appended to whatever serverUrl.of returns for this
                // context and page address.
                URL url = new URL(serverUrl.of(competitionDetails.this, "https://www.cardgame.example/app/androidphp/" + page + "?user=")
                        + URLEncoder.encode(logedInAs, "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                // Only the first line is read, so the whole JSON reply must arrive on one line.
                return reader.readLine();
            } catch (Exception e) {
                System.out.println("competitionDetails " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The bar is hidden before parsing, so it goes away even when the result is null or
            // unreadable.
            pBar.setVisibility(View.INVISIBLE);
            try {
                // as in newCompetitionList, each value is a string holding one competition's JSON
                JSONObject competition = new JSONObject(new JSONObject(result.trim()).getString(competitionKey));
                detailsText.setText("CompetitionID: " + competition.getString("CompetitionID")
                        + "\nPrice: " + competition.getString("Price")
                        + "\nCoin Requirement: " + competition.getString("CoinRequirement")
                        + "\nNumber Of Games: " + competition.getString("NumberOfGames")
                        + "\n" + competition.getString("avail")
                        + "\nOther Requirements: " + competition.getString("OtherRequirements"));
            } catch (Exception e) {
                System.out.println("competitionDetails " + e);
            }
        }
    }
}
