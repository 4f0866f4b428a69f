package com.valdetra.cardAfrik;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's own jobs: Settings, Contact us, Report error and a notification's click_action. */
public class HomeMenuTest extends AppTest {

    private static void chooseTime(MainActivity home, int time) throws Exception {
        click(home, R.id.settingsButtonId);
        Settings settings = (Settings) follow(home);
        click(settings, time);
        click(settings, R.id.saveSettingsButtonId);
        assertTrue(settings.isFinishing());
    }

    /** Offline, Skip, and the countdown line of the board once its clock has started. */
    private static String countdownOnBoard() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        Activity bet = follow(home);
        click(bet, R.id.stakeSkipButton);
        Activity board = follow(bet);
        later(3100);
        return ((TextView) board.findViewById(R.id.timeLoopId)).getText().toString();
    }

    @Test
    public void settingsAreWhatTheNextStartAndTheBoardRead() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.settingsButtonId);
        Settings settings = (Settings) follow(home);
        click(settings, R.id.soundSwitchId);
        click(settings, R.id.time2Id);
        click(settings, R.id.saveSettingsButtonId);

        start(MainActivity.class);
        assertEquals("OFF", prefs().getString("prefSound", null));
        assertEquals("ON", prefs().getString("prefMessage", null));
        assertEquals(" Time Left:120 secs", countdownOnBoard());

        chooseTime(start(MainActivity.class), R.id.time5Id);
        assertEquals("", countdownOnBoard());
    }

    @Test
    public void contactUsHandsTheTypedMessageOnAndRefusesAnEmptyOne() throws Exception {
        MainActivity home = start(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_contactus);
        contactUsOffline contact = (contactUsOffline) follow(home);

        click(contact, R.id.contactSendButtonId);
        assertEquals("Please type your message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(contact).getNextStartedActivity());

        ((EditText) contact.findViewById(R.id.contactMessageId)).setText("The market never refills");
        click(contact, R.id.contactSendButtonId);
        Intent mail = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("The market never refills", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportErrorUploadsTheEventLogAsCsv() throws Exception {
        signIn("ada", 100);
        long now = System.currentTimeMillis() / 1000;
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).datacollect("gid", String.valueOf(now), "user WON  gate 1", "detail one");
        MainActivity home = start(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_report_error);
        assertTrue(follow(home) instanceof contactUsOffline);

        byte[] csv = null;
        for (int i = 0; i < 200 && csv == null; i++) {
            Thread.sleep(20);
            idle();
            com.google.android.gms.tasks.Task<byte[]> task = FirebaseStorage.getInstance().getReference().child("cvs/ada.csv").getBytes(1 << 20);
            if (task.isSuccessful()) csv = task.getResult();
        }
        String[] rows = new String(csv).trim().split("\n");
        assertEquals(2, rows.length);
        assertEquals("\"id\",\"game_id\",\"dtime\",\"event\",\"dData\"", rows[0]);
        assertEquals("\"1\",\"gid\",\"" + now + "\",\"user WON  gate 1\",\"detail one\"", rows[1]);
    }

    @Test
    public void clickActionOpensTheScreenItNames() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("click_action", howToPlay.class.getName()).putExtra("focusOn", "news");
        MainActivity home = start(MainActivity.class, launch);
        Activity opened = follow(home);
        assertTrue(opened instanceof howToPlay);
        assertEquals("news", opened.getIntent().getStringExtra("focusOn"));
        assertFalse(opened.isFinishing());
    }
}
