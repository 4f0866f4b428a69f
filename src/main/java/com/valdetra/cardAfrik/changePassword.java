/*
 * Lets a signed-in user change their password. onCreate reads the stored username from the
 * "myPref" preferences or sends the user to LogIn, then builds an action bar whose up icon is the
 * user's saved picture when one exists. The change button calls changeNow, which reads the three
 * fields and starts changePassAsyns only when the new and confirmation entries match. That task
 * posts the current password, new password and username to the server off the main thread.
 * onPostExecute then parses the one-line JSON reply and either opens MainActivity or shows the
 * server's message.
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class changePassword extends crashRepoting {

    /**
     * Hidden except while a request is in flight: onPreExecute shows it and onPostExecute hides it
     * again.
     */
    ProgressBar pBar;
    EditText presentPass, newPass, comfirmPass;
    /**
     * Username read from preferences in onCreate. It is sent with every request and also names the
     * private picture file used for the up icon.
     */
    String logedInAs;
    String presentString, newString, comfirmString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        pBar = (ProgressBar) findViewById(R.id.changePassProgress);
        pBar.setVisibility(View.INVISIBLE);

        try {
            SharedPreferences sp = getSharedPreferences("myPref", MODE_PRIVATE);
            logedInAs = sp.getString("prefUsername", null);
            // A missing entry is turned into an exception so it takes the same redirect as a
            // preferences failure.
            if (logedInAs == null) {
                throw new IllegalStateException("no stored username");
            }
        } catch (Exception ex) {
            Intent i = new Intent(this, LogIn.class);
            startActivity(i);
            finish();
            // Returning here skips reuseLoadTopBar, which would otherwise look up a picture file
            // named after a null username.
            return;
        }

        reuseLoadTopBar("Change Password");

    }

    public void reuseLoadTopBar(String loadTitle) {
        ActionBar actionBar = getSupportActionBar();
        // OR-ing adds custom-view display and keeps the display options that were already set.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        lp.leftMargin = 20;
        // use the saved profile picture as the up indicator when there is one
        if (getApplicationContext().getFileStreamPath(logedInAs).exists()) {
            Resources res = getResources();
            // The picture is an app-private file whose name is the username itself.
            Bitmap src = reuseLoadImageBitmap(getApplicationContext(), logedInAs);
            BitmapDrawable d = new BitmapDrawable(res, src);
            actionBar.setHomeAsUpIndicator(d);

        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.icon_small);
        }
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#660000")));
        getSupportActionBar().setTitle(loadTitle);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Any failure, such as a missing or undecodable file, is logged and yields null instead of an
     * exception.
     */
    public Bitmap reuseLoadImageBitmap(Context context, String fileName) {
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

    /**
     * onClick handler. The fields are looked up on every press, and the current password is not
     * checked here; it is passed on for the server to verify.
     */
    public void changeNow(View view) {

        presentPass = (EditText) findViewById(R.id.editTextPresentPass);
        newPass = (EditText) findViewById(R.id.newPassId);
        comfirmPass = (EditText) findViewById(R.id.ComfirmPass);

        presentString = presentPass.getText().toString();
        newString = newPass.getText().toString();
        comfirmString = comfirmPass.getText().toString();

        // Only the two new-password entries are compared. On a mismatch nothing is sent and no
        // message is shown. Two empty fields count as a match, so an empty new password is still
        // submitted.
        if (newString.equals(comfirmString)) {

            changePassAsyns groupAsyncRun = new changePassAsyns();
            // From Honeycomb on, plain execute runs tasks one at a time on a shared serial
            // executor. The thread pool lets this request start without waiting behind other
            // tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                groupAsyncRun.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, presentString, newString);
            } else {

                groupAsyncRun.execute(presentString, newString);
            }
        }

    }

    /**
     * Inner, non-static task, so it can reach the activity's progress bar, username and context.
     * Its arguments are the current and new passwords, in that order.
     */
    public class changePassAsyns extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            pBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            String presentParam = params[0];
            String newParam = params[1];
            String response = null;

            try {

                String webPage = serverUrl.of(changePassword.this, "https://www.backend.example/site/androidphp/passwordChange.php");
                // the passwords go in the POST body, kept out of the URL and the logs that record it
                String form = "present=" + URLEncoder.encode(presentParam, "UTF-8");
                form += "&newP=" + URLEncoder.encode(newParam, "UTF-8");
                // Each value is URL-encoded so that characters such as & or = inside a password
                // cannot split the form into extra fields.
                form += "&username=" + URLEncoder.encode(logedInAs, "UTF-8");

                URL url = new URL(webPage);

                HttpURLConnection httpurlconnection = (HttpURLConnection) url.openConnection();
                httpurlconnection.setRequestMethod("POST");
                httpurlconnection.setDoOutput(true);
                OutputStream outputstream = httpurlconnection.getOutputStream();
                outputstream.write(form.getBytes("UTF-8"));
                outputstream.close();
                InputStream inputstream = httpurlconnection.getInputStream();
                InputStreamReader streamreader = new InputStreamReader(inputstream);
                BufferedReader bufferedreader = new BufferedReader(streamreader);
                // Only the first line of the reply is kept, so the JSON must fit on one line.
                response = bufferedreader.readLine();
                bufferedreader.close();
                httpurlconnection.disconnect();


            } catch (Exception exe) {

                // Any failure, network or encoding, leaves response null.
                System.out.println("Change Pass  ASYNC ERROR" + exe.getClass().getName());
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            pBar.setVisibility(View.INVISIBLE);

            try {
                // A null result, or a reply that is not JSON with a query_result string, throws
                // and ends in the generic failure toast below.
                JSONObject jsonResponse = new JSONObject(result);
                String resultState = jsonResponse.getString("query_result");

                if (resultState.equals("changed")) {

                    Toast.makeText(changePassword.this, "Password successfully changed", Toast.LENGTH_LONG).show();
                    Intent sIntent = new Intent(changePassword.this, MainActivity.class);
                    // MainActivity is started without finishing this screen, so this screen stays
                    // on the back stack.
                    startActivity(sIntent);
                } else {
                    // Any query_result other than "changed" is shown to the user as it is.
                    Toast.makeText(changePassword.this, resultState, Toast.LENGTH_LONG).show();
                }
            } catch (Exception eExp) {
                System.out.println("EXCPTION changePassword:" + eExp);
                Toast.makeText(changePassword.this, "Password not changed, try again", Toast.LENGTH_LONG).show();
            }

        }

    }

}
