/*
 * Checks the notifications and avatar paths against a local game server. Each test with a server
 * gets a fresh temporary data folder, and the app's serverUrl is pointed at it. The home screen's
 * start queues services, and the test runs the one it needs by hand, then polls with waitFor while
 * that work completes. Push messages are fed straight into the messaging service, and each posted
 * notification is checked through the intent its tap would start.
 */
package com.valdetra.cardAfrik;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTest {
    private GameServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The game-server stand-in on an empty data folder, and the app's serverUrl pointing at it. */
    private File gameServer() throws Exception {
        // A new temporary folder each time means no data is carried between tests.
        File data = Files.createTempDirectory("gameserver").toFile();
        server = GameServer.start(data);
        prefs().edit().putString("serverUrl", server.url()).commit();
        return data;
    }

    /** Runs the service the home screen started (after its one-second delay), as Android would. */
    private static void runStartedService(Class<? extends android.app.Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        // The queue is drained only up to the first matching service. Entries before it are
        // consumed, and if none matches the test fails with the service named.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                Robolectric.buildService(service, i).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(service + " was not started");
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * The first posted notification whose title extra matches is returned; with no match the test
     * fails naming the title.
     */
    private static Notification titled(String title) {
        for (Notification n : notifications().getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        }
        throw new AssertionError("no notification " + title);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Polls up to 400 times, 25 ms apart (about 10 s), idling each time. Running out of time
        // does not fail here; the caller's next assertion reports it.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    @Test
    public void pollPostsPendingRequestAndNotifiableNewsAndBadgesTheNavBar() throws Exception {
        signIn("ada", 1000);
        File data = gameServer();
        new File(data, "notifications").mkdir();
        // In the user's notification file on the server, challenge_status "exists" with a
        // challenger should give the pending-request notification. acceptNotify "none" and buzz
        // "n" should add nothing.
        Files.write(new File(data, "notifications/ada.json").toPath(),
                "{\"challengeJson\":{\"challenge_status\":\"exists\",\"challenger\":\"bob\"},\"acceptNotify\":{\"challenge_status\":\"none\"},\"buzz\":\"n\"}\n".getBytes());
        // A notifiable news item is stored locally; its notification is found below under the
        // fixed title "Headline", not under the story's own text.
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).insertNews("77", "Big%20match", "body", "src", "site", 0, 0, "y");

        start(MainActivity.class);
        later(1000);
        runStartedService(notifications.class);
        // Two notifications are awaited: the pending request and the news item.
        waitFor(() -> notifications().size() == 2);

        Notification pending = titled("Pending Request");
        assertEquals("bob requested to play with you", pending.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(pendingRequests.class.getName(), shadowOf(pending.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent news = shadowOf(titled("Headline").contentIntent).getSavedIntent();
        assertEquals(NewsDetail.class.getName(), news.getComponent().getClassName());
        assertTrue(news.getStringExtra("idAndRefJob").contains("\"refId\":\"77\""));

        // After 2000 ms the hub's pending-request badge should show the pendingrequest2 drawable,
        // checked by the resource id it was created from.
        online hub = start(online.class);
        later(2000);
        ImageView badge = hub.findViewById(R.id.fragPendingRequestId);
        assertEquals(R.drawable.pendingrequest2, shadowOf(badge.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pushPostsNotificationOpeningTheHubOnPendingRequestsAndDataOnlyPushPostsNone() throws Exception {
        signIn("ada", 1000);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with neither title nor body must post nothing.
        service.onMessageReceived(new RemoteMessage("server", null, null, null));
        assertEquals(0, notifications().size());

        // A message with a title and a body posts one notification, and its tap opens the online
        // hub with focusOn "received". The hub in turn starts the pending requests screen.
        service.onMessageReceived(new RemoteMessage("server", null, "bob sent you a request", "Stake 50"));
        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(online.class.getName(), tap.getComponent().getClassName());
        assertEquals("received", tap.getStringExtra("focusOn"));
        online hub = start(online.class, tap);
        assertEquals(pendingRequests.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushWithNoTitlePostsItsBodyOpeningTheGamesInPlay() {
        signIn("ada", 1000);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // With no title, the body becomes the notification text and the tap target uses focusOn
        // "inplay".
        service.onMessageReceived(new RemoteMessage("server", null, null, "Your turn"));
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("Your turn", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("inplay", shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("focusOn"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarLoopSavesTheServersThumbnailAndHomeShowsIt() throws Exception {
        signIn("ada", 1000);
        File data = gameServer();
        new File(data, "thumbnail").mkdir();
        // The 7×5 red image is written as PNG data, even though the file name ends in .jpg.
        Bitmap avatar = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(data, "thumbnail/ada.jpg"))) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        start(MainActivity.class);
        later(1000);
        runStartedService(imageDownloaderLoop.class);
        // The avatar is expected in the app's private files under a name equal to the signed-in
        // username.
        File saved = RuntimeEnvironment.getApplication().getFileStreamPath("ada");
        waitFor(saved::exists);
        assertTrue(saved.exists());

        MainActivity home = start(MainActivity.class);
        // A width of 7 and a red pixel at (3, 2) show that the toolbar's navigation icon is the
        // downloaded image at its original size.
        Bitmap shown = ((BitmapDrawable) ((Toolbar) home.findViewById(R.id.action_bar)).getNavigationIcon()).getBitmap();
        assertEquals(7, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(3, 2));
    }
}
