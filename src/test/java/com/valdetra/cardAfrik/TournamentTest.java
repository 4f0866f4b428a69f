/*
 * Robolectric tests of the tournament screens, which list competitions fetched from a game server
 * whose address the app takes from the serverUrl preference. Each test writes answer files into a
 * temporary folder with serve, starts a GameServer over that folder, stores its URL and signs a
 * user in before opening any tournament screen. The new, in-play and lost lists and the details
 * screen only show data once their download is done, so listed and details call downloaded to wait
 * until the screen's progress bar is hidden before reading views. stopServer shuts the server
 * after every test.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TournamentTest extends AppTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Each test must assign this before finishing, because stopServer stops it after every test.
     */
    private GameServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The game server's answer for a tournament page: each competition's JSON held in a string, then "theLast". */
    private void serve(String file, String... competitions) throws Exception {
        StringBuilder answer = new StringBuilder("{");
        for (String id : competitions) {
            // Every competition gets the same coins, game count, places and price; only
            // CompetitionID and OtherRequirements ("<id> rules") differ.
            String one = "{\"CompetitionID\":\"" + id + "\",\"CoinRequirement\":\"200\",\"OtherRequirements\":\"" + id
                    + " rules\",\"NumberOfGames\":\"5\",\"avail\":\"12 places\",\"Price\":\"2000\"}";
            // The file is a JSON object whose values are strings: each id maps to that
            // competition's JSON with its quotes escaped, such as "Weekend
            // Cup":"{\"CompetitionID\":\"Weekend Cup\",...}", and a final "theLast":"end" closes
            // it.
            answer.append('"').append(id).append("\":\"").append(one.replace("\"", "\\\"")).append("\",");
        }
        // file may name a subfolder, as tournamentsInPlay/ada.json does, so the parent folders are
        // made first.
        File f = new File(data.getRoot(), file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), answer.append("\"theLast\":\"end\"}\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Waits (10 s at most) for a screen's download to be shown, which hides its progress bar. */
    private static void downloaded(Activity screen, int progressBar) throws Exception {
        // 400 rounds of 25 ms make the 10-second limit, with idle between sleeps so the screen can
        // act on its download; if the bar is still visible then, the loop just ends and the
        // caller's assertions fail.
        for (int i = 0; i < 400 && screen.findViewById(progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** The texts of a tournament screen's list, once its download has been shown. */
    private static List<String> listed(Activity screen) throws Exception {
        downloaded(screen, R.id.tournamentListpBar);
        LinearLayout list = screen.findViewById(R.id.competeLinearId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must be a Button, or the cast fails.
            texts.add(((Button) list.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Taps a row of a tournament screen's list and gives the details screen's text, once downloaded. */
    private static String details(Activity list, int row) throws Exception {
        ((LinearLayout) list.findViewById(R.id.competeLinearId)).getChildAt(row).performClick();
        // The tapped row opens competitionDetails, which waits on its own download and its own
        // progress bar.
        competitionDetails details = (competitionDetails) follow(list);
        downloaded(details, R.id.competitionDetailspBar);
        return ((TextView) details.findViewById(R.id.competitionDetailsTextId)).getText().toString();
    }

    @Test
    public void competeListsTheServersTournamentsTheirDetailsAndTheUsersInPlayAndLost() throws Exception {
        // newCompetitions.json holds the open tournaments; the in-play and lost files are named
        // per user, and bob's file lets the test check that only ada's tournaments are shown.
        serve("newCompetitions.json", "Weekend Cup", "Lagos Open");
        serve("tournamentsInPlay/ada.json", "Ada Cup");
        serve("tournamentsInPlay/bob.json", "Bob Cup");
        serve("tournamentLost/ada.json", "Lost Cup");
        server = GameServer.start(data.getRoot());
        // Points the app's serverUrl preference at the local server before any tournament screen
        // opens.
        prefs().edit().putString("serverUrl", server.url()).commit();
        signIn("ada", 500);

        MainActivity home = start(MainActivity.class);
        click(home, R.id.onlineButtonId);
        Activity hub = follow(home);
        click(hub, R.id.fragCompeteId);
        newCompetitionList list = (newCompetitionList) follow(hub);
        List<String> shown = listed(list);
        assertEquals(2, shown.size());
        // List rows show the id in upper case (WEEKEND CUP), while the details screen keeps the
        // case as served.
        assertTrue(shown.get(0), shown.get(0).contains("CompetitionID: WEEKEND CUP") && shown.get(0).contains("Price: 2000"));

        // Row 1 is Lagos Open, the second id served; avail ("12 places") is a line of its own,
        // with no label.
        assertEquals("CompetitionID: Lagos Open\nPrice: 2000\nCoin Requirement: 200\nNumber Of Games: 5\n12 places"
                + "\nOther Requirements: Lagos Open rules", details(list, 1));

        click(list, R.id.tournamentsInPlayButtonId);
        Activity inPlay = follow(list);
        assertTrue(inPlay instanceof tournamentsInPlay);
        shown = listed(inPlay);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("ADA CUP"));

        click(inPlay, R.id.lostTournamentsButtonId);
        Activity lost = follow(inPlay);
        assertTrue(lost instanceof tournamentLost);
        shown = listed(lost);
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("LOST CUP"));
    }

    @Test
    public void aTapInTheInPlayListShowsThatTournament() throws Exception {
        serve("newCompetitions.json", "Weekend Cup");
        // Here the in-play answer is a top-level tournamentsInPlay.json rather than a per-user
        // file.
        serve("tournamentsInPlay.json", "Ada Cup");
        server = GameServer.start(data.getRoot());
        prefs().edit().putString("serverUrl", server.url()).commit();
        signIn("ada", 500);
        tournamentsInPlay inPlay = start(tournamentsInPlay.class);
        // The list is read only to wait for its download before row 0 is tapped.
        listed(inPlay);
        assertTrue(details(inPlay, 0).startsWith("CompetitionID: Ada Cup"));
    }
}
