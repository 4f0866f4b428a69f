/*
 * Checks how news items stored in the local database are shown. A helper stores an item with
 * URL-encoded text and one Base64 PNG image, and another asserts that the detail screen decodes
 * and shows it. Items are reached three ways: from the online hub's list, by a detail intent
 * carrying JSON with the id and refId, and from the notification the notifications service posts.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTest {

    /** A news item as the news service stores it: headline and body URL-encoded, one Base64 image. */
    static offlineDbManager storeNews(String refId, String notifiable) {
        offlineDbManager db = new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
        // "+" stands for a space in the stored headline and body, which the detail screen must
        // decode. The last argument is the notifiable flag the callers vary.
        db.insertNews(refId, "Whot+cup+opens", "Sixty+players+in+Lagos", "Card News", "https://news.cardgame.example", 1, 2, notifiable);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 8×8 PNG is enough, because the detail check only asks that the image view ends
        // up with a drawable.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        db.insertNewsImage(refId, "cup.png", 1, 2, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "n");
        return db;
    }

    static void assertShowsTheNews(NewsDetail detail) {
        assertEquals("Whot cup opens", ((TextView) detail.findViewById(R.id.newsDetailTopicId)).getText().toString());
        assertEquals("Sixty players in Lagos", ((TextView) detail.findViewById(R.id.newsDetailBodyId)).getText().toString());
        assertEquals("Card News", ((TextView) detail.findViewById(R.id.newsDetailSourceId)).getText().toString());
        assertEquals("https://news.cardgame.example", ((TextView) detail.findViewById(R.id.newsDetailSiteId)).getText().toString());
        assertNotNull(((ImageView) detail.findViewById(R.id.newsDetailImageId)).getDrawable());
    }

    @Test
    public void aSavedNewsItemIsListedInTheHubAndOpens() throws Exception {
        // saveNews("1") is what makes the item appear in the hub: one button titled with the
        // decoded headline.
        storeNews("77", "n").saveNews("1");
        signIn("ada", 10);
        MainActivity home = start(MainActivity.class);
        click(home, R.id.onlineButtonId);
        Activity hub = follow(home);
        LinearLayout list = hub.findViewById(R.id.newsListId);
        assertEquals(1, list.getChildCount());
        assertEquals("Whot cup opens", ((Button) list.getChildAt(0)).getText().toString());
        list.getChildAt(0).performClick();
        assertShowsTheNews((NewsDetail) follow(hub));
    }

    @Test
    public void newsWithQuotesAndLineBreaksOpens() {
        // The body and source contain double quotes and a line break, and the detail screen is
        // expected to show them exactly as stored.
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1)
                .insertNews("78", "Whot+cup", "Ada said \"last card\"\nand won", "Card \"News\"", "site", 1, 2, "n");
        // idAndRefJob is a JSON string naming the row id and the news refId the detail screen
        // loads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewsDetail.class).putExtra("idAndRefJob", "{\"id\":\"1\",\"refId\":\"78\"}");
        NewsDetail detail = start(NewsDetail.class, open);
        assertEquals("Ada said \"last card\"\nand won", ((TextView) detail.findViewById(R.id.newsDetailBodyId)).getText().toString());
        assertEquals("Card \"News\"", ((TextView) detail.findViewById(R.id.newsDetailSourceId)).getText().toString());
    }

    @Test
    public void theNewsNotificationOpensTheNewsItem() {
        // Only items flagged "y" are expected to produce a notification.
        storeNews("77", "y");
        start(MainActivity.class);
        later(1000);
        Application app = RuntimeEnvironment.getApplication();
        // The home screen's started services are scanned, and the notifications service is run by
        // hand with create and startCommand.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(notifications.class.getName())) {
                Robolectric.buildService(notifications.class, i).create().startCommand(0, 1);
            }
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted, and its pending intent, started as is, must open the
        // same story.
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertShowsTheNews(start(NewsDetail.class, open));
    }
}
