/*
 * Base activity that reads the stored username and user id for its subclasses. On the first
 * onCreate in the process it installs one uncaught-exception handler for the whole process. That
 * handler writes the crash to the local event log, then passes it on to the handler that was there
 * before.
 */
package com.valdetra.cardAfrik;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that report crashes: an uncaught crash is written to the event log
 * (offlineDbManager.datacollect) that Report error exports, then handed to the default handler.
 */
public class crashRepoting extends AppCompatActivity {
    String prefUsername, prefUserId;
    static Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefUsername = getThePref("prefUsername");
        prefUserId = getThePref("prefUserId");
        // The field is static, so later screens skip this block; the handler is installed once per
        // process and never chains onto itself.
        if (defaultHandler == null) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // The handler holds the application context rather than the activity, so it does not
            // keep this screen alive.
            final Context context = getApplicationContext();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    offlineDbManager db = new offlineDbManager(context, null, null, 1);
                    db.datacollect("crash", String.valueOf(System.currentTimeMillis() / 1000), "crash: " + e, Log.getStackTraceString(e));
                    if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            });
        }
    }

    public String getThePref(String key) {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        return prefs.getString(key, null);
    }
}
