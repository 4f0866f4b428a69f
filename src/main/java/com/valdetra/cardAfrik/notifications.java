/*
 * Checks the server and the local store for things to alert the signed-in player about, and posts
 * them as system notifications. When the service starts with a network available, onStart reads
 * the username from the "myPref" preferences into logedInAs and launches notificationAsync to
 * fetch one line of JSON from the server. It then runs newsNotify on the same thread without
 * waiting, so the local news alert is usually posted before the server reply arrives.
 * onPostExecute turns up to three parts of that reply into notifications through notifyClick,
 * records two of them through offlineDbManager and plays a sound through mediaCall for each.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;

import org.json.JSONObject;

public class notifications extends IntentService {
    /**
     * Assigned in onStart before the task is launched and read later by doInBackground, so the
     * assignment must stay ahead of notificationObject.
     */
    String logedInAs;
    /**
     * Replaced by a fresh builder on every notifyClick call; only the most recently built one is
     * kept here.
     */
    NotificationCompat.Builder notification;

    public notifications() {
        super("notifications");
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        System.out.println("notification.class intent selectNotifiableNews");
        // With no active connection nothing runs, not even the local news check in newsNotify.
        if(isNetworkAvailable()){
            try
            {
                SharedPreferences sharedP=getSharedPreferences("myPref", MODE_PRIVATE);
                // A null username makes URLEncoder.encode throw inside doInBackground; that is
                // caught there, the task delivers null, and every parse block in onPostExecute
                // then fails and is caught.
                logedInAs=sharedP.getString("prefUsername", null);
                // notificationObject returns as soon as the task is queued, so newsNotify runs
                // straight after; newsNotify catches its own exceptions, so the catch below mainly
                // covers the preference read and the task launch.
                notificationObject();
                newsNotify();

            }
            catch(Exception e)
            {
                System.out.println("notification.class exception  "+e);
            }

        }

    }
    /**
     * The service's worker thread has nothing to process, because all the work is started from
     * onStart on the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }





    /**
     * Plays R.raw.huh once for each posted alert; the completion listener releases each player
     * when it finishes, so repeated calls don't keep finished players alive. create returns null
     * when the sound can't be loaded, and start then throws; every call site sits inside a try
     * block in onPostExecute.
     */
    public void mediaCall(){
        MediaPlayer mediaPlayer = MediaPlayer.create(this,R.raw.huh);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the
        // short-circuit turns that into false before isConnected is called.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        return isConnected;
    }

    public void notificationObject(){
        notificationAsync runmPlay=new notificationAsync();
        // executeOnExecutor exists only from API 11, so older versions fall back to plain execute;
        // no parameters are passed because the task reads logedInAs from the service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            runmPlay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[0]);
        }
        else{
            runmPlay.execute(new String[0]);
        }


    }



    /**
     * doInBackground does the network read off the main thread, and onPostExecute runs back on the
     * main thread, where the notifications are posted; status stays null whenever the request
     * fails.
     */
    public class notificationAsync extends AsyncTask<String, Void, String> {
        String status;

        @Override
        protected String doInBackground(String... params) {

            try
            {
                // Encoding keeps the username a single query value even with spaces or symbols,
                // e.g. "a b" is sent as user=a+b.
                String data  = "user="+ URLEncoder.encode(logedInAs, "UTF-8");

                // The full address with its query string goes through serverUrl.of, and whatever
                // that returns is opened with the default GET method.
                URL url = new URL(serverUrl.of(notifications.this, "https://www.cardgame.example/androidphp/notifications.php" + "?" + data));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                InputStreamReader ir= new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(ir);
                // Only the first line is read, so the server must put the whole JSON reply on one
                // line.
                status = reader.readLine();
                reader.close();
                conn.disconnect();

            }
            catch(Exception e)
            {
                System.out.println("notifications  except: " +e);

            }

            // Returns null when anything above failed, because status is only assigned after a
            // successful read.
            return status;
        }
        @Override
        protected void onPostExecute(String mcogstatus) {
            System.out.println("notifications status new : "+mcogstatus);

            // Each of the three alerts is parsed in its own try block, so a missing or malformed
            // key for one alert still lets the others post.
            try {

                JSONObject result = new JSONObject(mcogstatus);

                // "challengeJson" holds a JSON object encoded as a string, hence getString
                // followed by a second parse.
                String mcog = result.getString("challengeJson");
                JSONObject challengeRes = new JSONObject(mcog);
                String status = challengeRes.getString("challenge_status").trim();
                System.out.println("social 4:"+status);

                if(status.equals("exists".trim())){
                    System.out.println("notifications status new it exists");
                    String challenger = challengeRes.getString("challenger");
                    challenger = challenger + " requested to play with you";
                    // The fixed id 5432 makes a newer pending-request alert replace one still
                    // showing; "pending" opens pendingRequests when tapped.
                    notifyClick(notifications.this, challenger,"Pending Request", challenger, "pending", 5432,"test");
                    //update table Notifications to one after showing the notification.
                    offlineDbManager mg = new offlineDbManager(notifications.this, null, null, 1);
                    mg.updateNotificationTable("pending_request","1");
                    mediaCall();

                }

            } catch (Exception e) {
                System.out.println("ERROR ON NOTTIFICATION ONE : " + e);
            }
//Notification for two*********************************************************************************************************************************************************************************

            try {

                JSONObject result = new JSONObject(mcogstatus);

                // Same nested-string layout as challengeJson, but the name shown comes from
                // "challenged"; the fixed id 50099 and "theaccept" route a tap to gamesInPlay.
                String mcog = result.getString("acceptNotify");
                JSONObject challengeRes = new JSONObject(mcog);
                String status = challengeRes.getString("challenge_status").trim();

                if(status.equals("exists".trim())){
                    String challenger = challengeRes.getString("challenged");
                    challenger = challenger + " accepted your request";
                    notifyClick(notifications.this, challenger,"Request Accepted", challenger, "theaccept", 50099,"test");
                    //update table Notifications to one after showing the notification.
                    offlineDbManager mg = new offlineDbManager(notifications.this, null, null, 1);
                    mg.updateNotificationTable("games_in_play","1");
                    mediaCall();

                }

            } catch (Exception e) {
                System.out.println("ERROR ON NOTTIFICATION TWO : " + e);
            }
//Notification for three*********************************************************************************************************************************************************************************

            try {

                JSONObject result = new JSONObject(mcogstatus);

                // Unlike the other two alerts, the buzz flag sits directly in the top-level object
                // and must be exactly "y". A random id lets several buzzes stack instead of
                // replacing one another, and nothing is written to offlineDbManager for them.
                String buzzTag = result.getString("buzz");
                int randomNum= generateRandom();
                if(buzzTag.equals("y")){
                    String buzzer = result.getString("buzzer");
                    String buzzTicker = buzzer + " Buzzed you";
                    String buzzTitle = buzzer + " is waiting for you";
                    String buzzDetails = buzzer + " Buzzed you";
                    notifyClick(notifications.this, buzzTicker,buzzTitle,buzzDetails, "theaccept", randomNum,"test");
                    mediaCall();

                }

            } catch (Exception e) {
                System.out.println("ERROR ON NOTTIFICATION TWO : " + e);
            }
        }

    }

    /**
     * The target activity is chosen by loadUp ("competeList", "pending", "theaccept", "thenews");
     * any other value opens MainActivity. jobDetails is attached only for "thenews". The context
     * argument builds the Intent and PendingIntent, while the builder and the NotificationManager
     * use the service itself.
     */
    public void notifyClick(Context context, String ticker, String title, String details, String loadUp,int uniqueID,String jobDetails){
        Intent intent;
        notification = new NotificationCompat.Builder(this);
        // Auto-cancel removes the notification from the shade when the user taps it.
        notification.setAutoCancel(true);
        notification.setSmallIcon(R.drawable.icon_small);
        notification.setTicker(ticker);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(title);
        notification.setContentText(details);

        if(loadUp.equals("competeList")){
            intent = new Intent(context, newCompetitionList.class);
        }
        else if(loadUp.equals("pending")){
            intent = new Intent(context, pendingRequests.class);
        }
        else if(loadUp.equals("theaccept")){
            intent = new Intent(context, gamesInPlay.class);
        }
        else if(loadUp.equals("thenews")){
            intent = new Intent(context, NewsDetail.class);
            intent.putExtra("idAndRefJob", jobDetails);
        }
        else{
            intent = new Intent(context, MainActivity.class);
        }
        // uniqueID serves as both the PendingIntent request code and the notification id; with
        // FLAG_UPDATE_CURRENT, a second alert using the same code updates the existing pending
        // intent's extras rather than keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, uniqueID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);
        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NM.notify(uniqueID, notification.build());
    }





    /**
     * Posts at most one news item per call. selectNotifiableNews yields either "none" or a JSON
     * object carrying id, refid and headline, and the item is marked through updateNotifiableNews
     * only after its notification is posted.
     */
    public void newsNotify(){
        try{
            offlineDbManager mg=new offlineDbManager(this,null,null,1);
            String news=mg.selectNotifiableNews();
            if(!news.equals("none")){
                JSONObject listGetter = new JSONObject(news);
                String id = listGetter.getString("id");
                String info= listGetter.getString("refid");
                // A non-numeric id throws here, before anything is posted or marked.
                int idTag=Integer.parseInt(id);
                String headline = URLDecoder.decode(listGetter.getString("headline"), "UTF-8");
                // Example: id "12" and refid "7" give {"id":"12","refId":"7"}, which NewsDetail
                // receives as the "idAndRefJob" extra.
                String jobDetails="{\"id\":\""+id+"\",";
                jobDetails+="\"refId\":\""+info+"\"}";
                //functions. first the generate random.
                int unique=generateRandom();

                // The text appends the numeric id to the headline, so "Rain" with id 12 shows as
                // "Rain12". If posting throws, the mark below is skipped and the item is offered
                // again on the next start.
                notifyClick(this,headline,"Headline",headline+idTag,"thenews",unique,jobDetails);
                //then update the news as notified
                offlineDbManager mm=new offlineDbManager(this,null,null,1);
                mm.updateNotifiableNews(idTag);

            }else{
                System.out.println(" newsNotify none was returned");

            }

        }catch(Exception e){
            System.out.println(" NOTTIFICATION newsNotify"+e);
        }
    }

    public int generateRandom(){
        Random rand = new Random();
        int n=0;
        // nextInt(8999) yields 0 to 8998, so the ids range from 1000 to 9998.
        n=rand.nextInt(8999)+1000;
        return n;
    }



}
