/*
 * Keeps the signed-in player's thumbnail current on the device by downloading it and storing it as
 * an internal file named after the player, which the top bars of other screens read back.
 * onHandleIntent reads the username once and calls callAsync, which starts a downloadImage task.
 * That task's onPostExecute saves the result and schedules callAsync again after two minutes, so
 * each finished download sets up the next one.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class imageDownloaderLoop extends IntentService {

    /**
     * Read once per intent; every repeat of the loop reuses this value.
     */
    String logedInAs;


    public imageDownloaderLoop() {
        super("imageDownloaderLoop");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        logedInAs = sharedPreferences.getString("prefUsername", null);

          callAsync();

    }

    public void callAsync(){

        downloadImage download = new downloadImage();

        // On API 11 and up the thread pool executor lets this task run alongside other AsyncTasks
        // instead of waiting in the shared serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {// To support HONEYCOMB
            download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, logedInAs);
        } else {
            download.execute(logedInAs);
        }
    }





    public class downloadImage extends AsyncTask< String, Void, Bitmap> {
        String picName;

        @Override
        protected Bitmap doInBackground(String ... params) {
            URL url;
            HttpURLConnection connection;

            // The username is both the thumbnail name on the server and the local file name that
            // saveImage writes.
            picName = params[0];

            String url_picture =
                    serverUrl.of(imageDownloaderLoop.this, "https://www.cardgame.example/app/androidphp/thumbnail/"+picName+".jpg");
            System.out.println("went: " + url_picture);

            try {
                url = new URL(url_picture);
                connection = (HttpURLConnection) url.openConnection();
                try (InputStream in = (InputStream) connection.getContent()) {
                    // decodeStream returns null for data it cannot decode; that null, like the
                    // null from a failed request, is what onPostExecute receives.
                    Bitmap theBitmap = BitmapFactory.decodeStream(in, null, null);
                    return theBitmap;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e){
                System.out.println(">>>>>EXCEPTION imageDownloaderLoop : " + e);
                return null;
            }



        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            //save image
            saveImage(imageDownloaderLoop.this, result, picName);



            // Created inside onPostExecute, which runs on the main thread, so this Handler posts
            // to the main looper; each completed task schedules one next run 120000 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callAsync();
                }
            }, 120000); // Every 2 mins, hit the server


        }
    }


    public void saveImage(Context context, Bitmap bitmapImage, String imgName) {

        System.out.println("<<<<<saveImage");


        // A null bitmap from a failed download is skipped, so the picture saved earlier stays in
        // place.
        if (bitmapImage!=null){
            FileOutputStream fos;
            try {
                // MODE_PRIVATE replaces any earlier file of this name; PNG is lossless, so the
                // quality argument 100 has no effect.
                fos = context.openFileOutput(imgName, MODE_PRIVATE);
                // Use the compress method on the BitMap object to write image to the
                // OutputStream
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
