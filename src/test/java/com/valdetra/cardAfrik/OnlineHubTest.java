/*
 * Robolectric tests of the signed-in online area: the hub opened from home, the online-users list,
 * username search, another user's profile and editing one's own profile. Each test seeds accounts
 * with signIn and database records with write. It drives the screens with click and performClick,
 * and passes each newly opened screen to follow before checking views, intent extras, toasts and
 * values read back from the database. The helpers fromHub, searchAndOpen and texts build on one
 * another, so one call can take a test from the hub to a search result's profile.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineHubTest extends AppTest {

    @Test
    public void onlineSendsSignedOutUserToLogInAndShowsSignedInUserTheHub() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.onlineButtonId);
        Activity hub = follow(home);
        // With no one signed in, the hub finishes at once and the screen it hands on to is LogIn.
        assertTrue(hub.isFinishing());
        assertTrue(follow(hub) instanceof LogIn);

        // Once ada is signed in, the same home button gives the full hub instead of the redirect.
        signIn("ada", 1000);
        click(home, R.id.onlineButtonId);
        hub = follow(home);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.fragCompeteId).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.gamesInPlayLinearId).getVisibility());
        // Each tag must name an attached fragment; a missing one makes findFragmentByTag return
        // null, so the test fails with a NullPointerException rather than an assertion naming the
        // tag.
        for (String list : new String[]{"chat_fragment", "roomList", "News"}) {
            assertTrue(list, ((AppCompatActivity) hub).getSupportFragmentManager().findFragmentByTag(list).isVisible());
        }

        // Search finishes the hub as it starts search, and getNextStartedActivity removes each
        // intent it returns, so the next check sees only the intent from the offline tap.
        click(hub, R.id.fragSearchId);
        assertTrue(hub.isFinishing());
        assertEquals(search.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.fragOfflineId);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** The hub, as a signed-in user opens it from home, and the screen one of its nav icons opens. */
    private static Activity fromHub(int navIcon) throws Exception {
        // Started directly rather than from home, so callers must sign someone in first; signed
        // out, the hub finishes and follow would give LogIn, as the first test shows.
        online hub = start(online.class);
        click(hub, navIcon);
        return follow(hub);
    }

    /**
     * Types text, runs the search and taps result row entry (zero-based), returning the screen
     * that tap opened; with fewer rows getChildAt gives null and performClick throws.
     */
    private static Activity searchAndOpen(String text, int entry) throws Exception {
        Activity search = fromHub(R.id.fragSearchId);
        ((EditText) search.findViewById(R.id.searchEditTextId)).setText(text);
        click(search, R.id.searchButtonId);
        ((LinearLayout) search.findViewById(R.id.searchResultLinearId)).getChildAt(entry).performClick();
        return follow(search);
    }

    /**
     * Each row's text gets a trailing '|', so rows "a" and "b" give "a|b|" and an empty list gives
     * ""; every child must be a TextView or the cast fails.
     */
    private static String texts(LinearLayout list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) all.append(((TextView) list.getChildAt(i)).getText()).append('|');
        return all.toString();
    }

    @Test
    public void onlineUsersListsPresenceRecordsAndOpensTheProfile() throws Exception {
        String bob = signIn("bob", 500);
        signIn("ada", 1000);
        Map<String, Object> presence = new HashMap<>();
        presence.put("name", "bob");
        presence.put("sex", "M");
        presence.put("coins", "500");
        presence.put("image", "default_pic_m");
        // Presence records are keyed by user id; bob's record uses his real id so that tapping his
        // row can be checked against it.
        write("presence/" + bob, presence);
        // The same map is reused, so cleo keeps bob's coins and image and only name and sex
        // change.
        presence.put("name", "cleo");
        presence.put("sex", "F");
        write("presence/zcleoId", presence);

        Activity users = fromHub(R.id.fragOnlineUsersId);
        LinearLayout list = users.findViewById(R.id.onlineUsersLinearId);
        // Each row is name (sex), a newline, then the coins, and bob's row is expected before
        // cleo's.
        assertEquals("bob (M)\n500 coins|cleo (F)\n500 coins|", texts(list));
        list.getChildAt(0).performClick();
        userProfile profile = (userProfile) follow(users);
        assertEquals("bob's profile", profile.getSupportActionBar().getTitle());
        // The profile receives the tapped user's id and image through the xtraId and xtraImg
        // extras.
        assertEquals(bob, profile.getIntent().getStringExtra("xtraId"));
        assertEquals("default_pic_m", profile.getIntent().getStringExtra("xtraImg"));
    }

    @Test
    public void searchFindsNamesStartingWithTheTextAndOpensTheProfile() throws Exception {
        signIn("bob", 10);
        String adam = signIn("adam", 10);
        signIn("ada", 10);
        Activity search = fromHub(R.id.fragSearchId);
        // An empty search box gives only a toast.
        click(search, R.id.searchButtonId);
        assertEquals("Enter a username", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.searchEditTextId)).setText("Ad");
        click(search, R.id.searchButtonId);
        LinearLayout results = search.findViewById(R.id.searchResultLinearId);
        assertEquals("ada (M)|adam (M)|", texts(results));
        // Row 1 is adam, so the profile must carry adam's id, not ada's.
        results.getChildAt(1).performClick();
        userProfile profile = (userProfile) follow(search);
        assertEquals(adam, profile.getIntent().getStringExtra("xtraId"));

        ((EditText) search.findViewById(R.id.searchEditTextId)).setText("zed");
        click(search, R.id.searchButtonId);
        assertEquals(0, results.getChildCount());
        assertEquals("No user found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsStatsSaysHelloAndOpensThePicture() throws Exception {
        String bob = signIn("bob", 500);
        // Played games is the sum of Wins and Loses: 3 + 2 = 5.
        write("Users/" + bob + "/Wins", 3);
        write("Users/" + bob + "/Loses", 2);
        write("Users/" + bob + "/About", "Likes whot");
        // ada signs in last, so she views bob's profile as another user, and the edit button stays
        // hidden.
        String ada = signIn("ada", 1000);
        userProfile profile = (userProfile) searchAndOpen("bob", 0);
        String stats = texts(profile.findViewById(R.id.secondinnerLinear));
        // contains allows rows before NAME; the About text is the last row, with two leading
        // spaces.
        assertTrue(stats, stats.contains("NAME :   bob(M)|Coins :   500|Played games :   5|Won games :   3|Lost games :   2|"));
        assertTrue(stats, stats.endsWith("  Likes whot|"));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.editProfileButtonId).getVisibility());

        click(profile, R.id.helloButton);
        assertEquals("Sent!", ShadowToast.getTextOfLatestToast());
        // The chat id joins the two names as adaVrsbob, and the message sits under a key the test
        // does not know, so it takes the first child value.
        Map<?, ?> chat = (Map<?, ?>) read("Chat/adaVrsbob");
        Map<?, ?> message = (Map<?, ?>) chat.values().iterator().next();
        assertEquals("ada", message.get("sender"));
        assertEquals("bob", message.get("receiver"));
        assertEquals("Hello!", message.get("message"));
        // Sending also records bob in ada's ActiveChatList under the same chat id.
        assertEquals("bob", read("Users/" + ada + "/ActiveChatList/adaVrsbob/chatWithUsername"));

        // The home (up) menu item opens bob's full-size picture rather than going back.
        shadowOf(profile).clickMenuItem(android.R.id.home);
        userProfileImageView view = (userProfileImageView) follow(profile);
        assertEquals("bob", view.getSupportActionBar().getTitle());
        ImageView picture = view.findViewById(R.id.profilePictureId);
        // The picture is checked by the resource id that Robolectric records for the drawable it
        // was created from.
        assertEquals(R.drawable.default_pic_m, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editOnOwnProfileChangesAbout() throws Exception {
        String ada = signIn("ada", 1000);
        userProfile profile = (userProfile) searchAndOpen("ada", 0);
        // On one's own profile the hello button is hidden and the edit button is usable.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.helloButton).getVisibility());
        click(profile, R.id.editProfileButtonId);
        EditProfile edit = (EditProfile) follow(profile);
        EditText about = edit.findViewById(R.id.editAboutId);
        // The test never sets ada's About, so the edit box starts with "AM Awesome!".
        assertEquals("AM Awesome!", about.getText().toString());
        about.setText("Whot champion");
        // Saving writes About under the user's id and finishes the edit screen, and the profile
        // left underneath shows the new text without being reopened.
        click(edit, R.id.saveAboutButtonId);
        assertTrue(edit.isFinishing());
        assertEquals("Whot champion", read("Users/" + ada + "/About"));
        assertTrue(texts(profile.findViewById(R.id.secondinnerLinear)).endsWith("  Whot champion|"));
    }
}
