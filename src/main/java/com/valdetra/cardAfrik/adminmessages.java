/*
 * Runs once per start on the IntentService thread. It reads every child of general/AdminMessages
 * once and keeps those whose sentTo is "all" or the stored username, ignoring case. Each kept
 * message goes into the local messages table, and a notification is posted only when the table did
 * not already hold it. Each child is handled in its own try, so a bad entry, such as one with a
 * non-numeric key or a missing field, is printed and skipped without stopping the rest.
 */
package com.valdetra.cardAfrik;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Copies the admin messages under general/AdminMessages/<refId> {sentBy, sentTo, winEvent, body}
 * that are sent to this user or to "all" into the local messages table, and notifies each new one.
 */
public class adminmessages extends IntentService {
    String logedInAs;

    public adminmessages() {
        super("adminmessages");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The username is read again on each intent. If none is stored, only messages to "all"
        // match, since equalsIgnoreCase with null is false.
        logedInAs = getSharedPreferences("myPref", MODE_PRIVATE).getString("prefUsername", null);
        FirebaseDatabase.getInstance().getReference("general/AdminMessages").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                offlineDbManager dbm = new offlineDbManager(adminmessages.this, null, null, 1);
                for (DataSnapshot message : dataSnapshot.getChildren()) {
                    try {
                        // The child key must be a whole number, and it also serves as the
                        // notification id and the PendingIntent request code.
                        int refId = Integer.parseInt(message.getKey());
                        String sentBy = (String) message.child("sentBy").getValue();
                        String sentTo = (String) message.child("sentTo").getValue();
                        String body = (String) message.child("body").getValue();
                        if (sentTo.equalsIgnoreCase("all") || sentTo.equalsIgnoreCase(logedInAs)) {
                            // insertMessages skips a refId it already has, so only a grown list is new
                            int known = dbm.selectAllMessages(sentTo).size();
                            dbm.insertMessages(refId, sentBy, sentTo, (String) message.child("winEvent").getValue(), body);
                            // For example, 3 rows for "all" before the insert and 4 after means
                            // the message was new, while equal counts mean it was already stored.
                            if (dbm.selectAllMessages(sentTo).size() > known) {
                                notifyMessage(refId, sentBy, body);
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("adminmessages " + e);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public void notifyMessage(int refId, String sentBy, String body) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);
        notification.setSmallIcon(R.drawable.icon_small);
        notification.setTicker(body);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(sentBy);
        notification.setContentText(body);
        Intent intent = new Intent(this, MainActivity.class);
        // A distinct request code per refId keeps each message's PendingIntent separate, and
        // FLAG_UPDATE_CURRENT refreshes one that has the same refId. Tapping the notification
        // opens MainActivity.
        notification.setContentIntent(PendingIntent.getActivity(this, refId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because refId is the notification id, a repeated refId replaces its earlier notification
        // instead of adding another.
        NM.notify(refId, notification.build());
    }
}
