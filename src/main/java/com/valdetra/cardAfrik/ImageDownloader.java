/*
 * Each intent received by this IntentService reads the stored username from the "myPref"
 * preferences and hands it to an AsyncTask, which fetches a JPEG named after that user over HTTP
 * and decodes it into a Bitmap. The service thread only starts the task; the network work runs on
 * an AsyncTask executor. saveImage separately writes a Bitmap as a PNG into the app's private
 * files under a given name.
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

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader extends IntentService {
    /**
     * Set by onHandleIntent just before callAsync, so the task gets the current value; null when
     * no username has been saved.
     */
    String logedInAs;

    public ImageDownloader() {
        super("ImageDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        logedInAs = prefs.getString("prefUsername", null);
        callAsync();
    }


    public class downloadImage extends AsyncTask<String,Void,Bitmap>{
        String picName;
        @Override
        protected Bitmap doInBackground(String... picN) {
            // Only the first argument is used, as the file stem: "player1" gives
            // ".../pictures/player1.jpg", and a null name is concatenated as the text "null".
            picName=picN[0];
            String imgUrl = serverUrl.of(ImageDownloader.this, "https://www.cardserver.example/game/androidphp/pictures/"+picName+".jpg");
            Bitmap mIcon11 = null;
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // The try-with-resources closes the stream, and the finally disconnects even when
                // decoding throws.
                try (InputStream in = (InputStream) connection.getContent()) {
                    BitmapFactory.Options options = null;
                    // With null options the default decoding is used; decodeStream returns null
                    // when the bytes are not a decodable image.
                    mIcon11 = BitmapFactory.decodeStream(in, null, options);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed, so the task yields null instead of
                // throwing.
                System.out.println(">>>>>EXCEPTIOn ImageDownloader" + e);
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap s) {
            super.onPostExecute(s);
        }

    }// end downloadImage



    public void callAsync(){
        // download the logged-in user's picture in the background
        downloadImage myTaski= new downloadImage();
        // From Honeycomb on, executeOnExecutor runs the task on the shared thread pool rather than
        // the serial queue; older releases only have execute.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            myTaski.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,logedInAs);
        }else
        {
            myTaski.execute(logedInAs);
        }
    }

    public void saveImage(Context context, Bitmap b, String picName) {

        // A null bitmap returns early, so no file is created.
        if (b != null) {
        }else{
            return;
        }

        FileOutputStream fos;
        try {
            fos = context.openFileOutput(picName, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 has no effect; openFileOutput replaces any
            // existing file of that name.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
