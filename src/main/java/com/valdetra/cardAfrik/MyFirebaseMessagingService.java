/*
 * Turns each incoming push message that carries a notification payload into a local notification
 * whose tap opens the online screen; messages without one are dropped at the top of
 * onMessageReceived. returnType picks the focusOn extra for that screen from keywords in the
 * title. A random id from generateId serves as both the notification id and the PendingIntent
 * request code.
 */
package com.valdetra.cardAfrik;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

//the service class extends FirebaseMessagingService

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    NotificationCompat.Builder notification;
    int request_code = 0;

    @Override
    public void onMessageReceived(RemoteMessage message) {


        String title;
        String body;
        if (message.getNotification() == null) {
            return;
        }
        title = message.getNotification().getTitle();
        body = message.getNotification().getBody();

        Map<String, String> data = message.getData();
        System.out.println(message.getFrom() + ":dd>>>>: " + data);
        notification = new NotificationCompat.Builder(this);
        notification.setAutoCancel(true);



        // Using the same id for notify and for the PendingIntent keeps each notification's intent
        // separate. If two messages draw the same id, the later one replaces the earlier
        // notification, and FLAG_UPDATE_CURRENT puts in its extras.
        int notificationId = generateId();
        notification.setSmallIcon(R.drawable.icon_small);


        notification.setTicker(title);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentTitle(title);
        notification.setAutoCancel(true);
        notification.setContentText(body);

        String classLevel = returnType(title);
        Intent intent = new Intent(this, online.class);
        if (classLevel.equalsIgnoreCase("received_page")) {
            intent.putExtra("focusOn", "received");
        } else if (classLevel.equalsIgnoreCase("active_page")) {
            intent.putExtra("focusOn", "inplay");
        } else if (classLevel.equalsIgnoreCase("message")) {
            intent.putExtra("focusOn", "message");
        }else {
            intent.putExtra("focusOn", "inplay");
        }


        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);


        NotificationManager noti = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        noti.notify(notificationId, notification.build());
        //tells the service to display the notification




        System.out.println("remoteMessage:::" + message.getData());

        if (message.getData().size() > 0) {
            Log.d("Constraints", "Message data payload: " + message.getData());
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d("Constraints", "Message Notification Body: " + message.getNotification().getBody());
        }

    }

    private String returnType(String title) {

        String type = "mainAct";
        // The checks are case-sensitive and run in order. A title containing both "sent" and
        // "message" maps to received_page; no title maps to mainAct.
        if (title == null) {
            type = "mainAct";
        } else if (title.contains("sent")) {
            type = "received_page";
        } else if (title.contains("accepted")) {
            type = "active_page";
        } else if (title.contains("message")) {
            type = "message";
        } else {
            type = "mainAct";
        }
        return type;
    }


    /**
     * nextInt(10000) gives 0 to 9999, so ids can repeat across messages.
     */
    public int generateId(){
        Random rand = new Random();
        int num = rand.nextInt(10000);
        return num;
    }
}
