/*
 * Checks what the home screen does on start. It writes default preferences, starts its background
 * services after a delay and, for a signed-in user, publishes a presence record and copies the ads
 * flag into the local database. It also checks that the connection listener on .info/connected is
 * not duplicated across resumes, and that the how-to-play screen shows the rules under the stored
 * username.
 */
package com.valdetra.cardAfrik;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void startOpensHomeWritesDefaultsAndStartsServices() {
        MainActivity home = start(MainActivity.class);
        // The default preferences are checked straight after start: sound "ON", prefSetTime "3"
        // and tempTime "60".
        assertEquals("WELCOME!", home.getSupportActionBar().getTitle());
        assertEquals("ON", prefs().getString("prefSound", null));
        assertEquals("3", prefs().getString("prefSetTime", null));
        assertEquals("60", prefs().getString("tempTime", null));

        // The services are only looked for after 1000 ms, because they are started after that
        // delay.
        later(1000);
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // The shadow's queue of started services is drained into short class names. Only
        // membership is asserted, so start order and extra services do not matter, and the list
        // doubles as the failure message.
        for (android.content.Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i.getComponent().getShortClassName());
        }
        assertTrue(started.toString(), started.contains(".notifications") && started.contains(".checkTurn")
                && started.contains(".adminmessages") && started.contains(".updateAdUnitId") && started.contains(".imageDownloaderLoop"));
    }

    @Test
    public void signedInUserIsPresentAndAdsFlagIsCopied() {
        // The balance is given as the number 250 but is expected back in the presence record as
        // the string "250", alongside "0" ongoing games.
        String uid = signIn("ada", 250);
        write("general/ShowGoogleAds/show", "yes");
        start(MainActivity.class);

        Map<?, ?> presence = (Map<?, ?>) read("presence/" + uid);
        assertEquals("ada", presence.get("name"));
        assertEquals("M", presence.get("sex"));
        assertEquals("250", presence.get("coins"));
        assertEquals("0", presence.get("Ongoing"));
        // The remote "yes" ends up in the local database, where showAds returns it.
        assertEquals("yes", new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).showAds());
    }

    @Test
    public void homeShownAgainKeepsOnePresenceListenerAndDropsItWhenDestroyed() throws Exception {
        signIn("ada", 250);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Two full pause/stop/restart/resume cycles leave exactly one listener on .info/connected,
        // so each resume must not add another; destroy must then remove it.
        for (int i = 0; i < 2; i++) home.pause().stop().restart().resume();
        idle();
        assertEquals(1, listeners(".info/connected"));
        home.pause().stop().destroy();
        assertEquals(0, listeners(".info/connected"));
    }

    @Test
    public void howToPlayShowsTheRulesUnderTheUsersName() throws Exception {
        // The username is committed before start, so the rules screen can use it as its title.
        prefs().edit().putString("prefUsername", "ada").commit();
        MainActivity home = start(MainActivity.class);
        click(home, R.id.howToPlayButtonId);
        howToPlay rules = (howToPlay) follow(home);
        assertEquals("ada", rules.getSupportActionBar().getTitle());
        String text = ((TextView) rules.findViewById(R.id.textViewIdHowwToPlay)).getText().toString();
        // Only two fragments of the rules text are checked: the heading and the general-market
        // entry.
        assertTrue(text.contains("HOW TO PLAY") && text.contains("14 (GENERAL MARKET)"));
    }
}
