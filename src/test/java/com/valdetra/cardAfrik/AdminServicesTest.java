/*
 * Seeds admin messages and ad units in the database, opens MainActivity, and runs the two services
 * it starts by hand, because Robolectric records started services without running them. The home
 * screen is run twice, so the check that each message is stored and notified once also covers a
 * repeat run. Results are read back from the local database through offlineDbManager and from the
 * notification manager's shadow. The final check starts rewardVideo to show that it picks up the
 * copied ad unit.
 */
package com.valdetra.cardAfrik;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminServicesTest extends AppTest {

    /** Opens the home screen and runs the admin services it starts, as Android would. */
    private static void homeRunsItsServices() {
        start(MainActivity.class);
        later(1000);
        Application app = RuntimeEnvironment.getApplication();
        // Drains every recorded service start; starts for services other than these two are
        // removed and ignored.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            String name = i.getComponent().getClassName();
            if (name.equals(adminmessages.class.getName())) {
                // onHandleIntent is called directly on the test thread, not on the worker thread
                // an IntentService would use.
                Robolectric.buildService(adminmessages.class, i).create().get().onHandleIntent(i);
            } else if (name.equals(updateAdUnitId.class.getName())) {
                Robolectric.buildService(updateAdUnitId.class, i).create().get().onHandleIntent(i);
            }
        }
        // Runs the database callbacks the two services registered, so their writes happen before
        // the assertions.
        idle();
    }

    private static void message(String refId, String sentTo, String body) {
        Map<String, Object> m = new HashMap<>();
        m.put("sentBy", "admin");
        m.put("sentTo", sentTo);
        m.put("winEvent", "no");
        m.put("body", body);
        write("general/AdminMessages/" + refId, m);
    }

    private static void adUnit(String location, String adunit) {
        Map<String, Object> m = new HashMap<>();
        m.put("admain", "ca-app-pub-7~7");
        m.put("adunit", adunit);
        write("general/AdUnitIds/" + location, m);
    }

    @Test
    public void newAdminMessagesAreStoredAndNotifiedOnceAndAdUnitsUpdated() {
        signIn("ada", 10);
        message("1", "ada", "Welcome ada");
        message("2", "all", "Cup on Friday");
        // A message addressed to bob must be neither stored under ada nor notified.
        message("3", "bob", "Not for ada");
        adUnit("reward_video", "ca-app-pub-7/4");
        adUnit("offline_board", "ca-app-pub-7/1");
        homeRunsItsServices();
        // The second run checks that messages already stored are not stored or notified again.
        homeRunsItsServices();

        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        List<?> mine = db.selectAllMessages("ada");
        assertEquals(1, mine.size());
        assertTrue(mine.get(0).toString().contains("Welcome ada"));
        assertEquals(1, db.selectAllMessages("all").size());
        assertEquals(0, db.selectAllMessages("bob").size());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly two notifications: ada's message and the one sent to all. The repeat run adds
        // none.
        assertEquals(2, posted.size());
        assertEquals("Welcome ada", shadowOf(posted.get(0)).getContentText().toString());

        // The local row comes back as one JSON string holding both ids; offline_board is the unit
        // ending in /1.
        assertEquals("{\"admain\":\"ca-app-pub-7~7\",\"adunit\":\"ca-app-pub-7/1\"}", db.selectUnitId("offline_board"));
        // rewardVideo reads the reward_video row, so its fields must hold that row's unit and the
        // shared admain.
        rewardVideo video = start(rewardVideo.class);
        assertEquals("ca-app-pub-7/4", video.adunit);
        assertEquals("ca-app-pub-7~7", video.admain);
    }
}
