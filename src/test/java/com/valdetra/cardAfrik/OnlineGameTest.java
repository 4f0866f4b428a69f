/*
 * Robolectric tests for the two-player online game, covering the challenge and stake flow, request
 * and in-play lists, the onlineBoard screen, the win and lose screens, chat and buzz, and the
 * checkTurn service. Each test acts as ada, who is signed in last in players(), unless as()
 * switches the stored user. The tests seed the shared database through write, update and deal, and
 * check results with read. The helpers deal a fixed game g1 under the key U and open it as ada
 * through Continue on bob's profile. bob's side is played by writing what his client would write
 * (opponentPlays, opponentDraws, opponentSays), and the outcome is read back from database paths
 * and from board views (hand, backs, shown, text).
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The online game: challenge, requests, games in play, the board against a second player, results, turn sound. */
public class OnlineGameTest extends AppTest {
    /**
     * Key for the ada-bob pairing, used under ActiveGamesList, Chat and each user's UserGames.
     */
    static final String U = "adaVrsbob";
    /**
     * Uids returned by signIn, used in every Users/ path.
     */
    String ada, bob;

    /**
     * Runs before each test, so each test starts with both players signed in with 250 coins.
     */
    @Before
    public void players() {
        // Gives every media source a 600000 ms duration and zero preparation delay, so the shadow
        // MediaPlayer can prepare the board's and service's sounds and report isPlaying.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // bob signs in first and ada last, so ada is the user the screens act for.
        bob = signIn("bob", 250);
        ada = signIn("ada", 250);
    }

    /**
     * With 250 coins, a stake of 50 leaves 200 and creates an unanswered request whose GameId is
     * written to both players' UserGames. Cancel returns the 50 and deletes the request and bob's
     * entry.
     */
    @Test
    public void challengeTakesTheStakeCancelRefundsItAndTooBigAStakeIsRefused() {
        userProfile profile = profile("bob", bob);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.challegeButtonId).getVisibility());
        challenge(profile, "50");
        assertEquals("Request Sent!", ShadowToast.getTextOfLatestToast());
        assertEquals("200", read("Users/" + ada + "/Coins"));
        assertEquals("unanswered", read("ActiveGamesList/" + U + "/Status"));
        String gid = (String) read("ActiveGamesList/" + U + "/GameId");
        assertEquals(gid, read("Users/" + ada + "/UserGames/" + U));
        assertEquals(gid, read("Users/" + bob + "/UserGames/" + U));
        assertEquals("ada sent u a request", read("notification/" + bob + "/note"));

        assertEquals(View.VISIBLE, profile.findViewById(R.id.cancelButtonId).getVisibility());
        click(profile, R.id.cancelButtonId);
        assertEquals("Game Cancelled!", ShadowToast.getTextOfLatestToast());
        assertEquals("250", read("Users/" + ada + "/Coins"));
        assertNull(read("ActiveGamesList/" + U));
        assertNull(read("Users/" + bob + "/UserGames"));

        // 251 is one coin more than ada holds, so the stake is refused and nothing is written.
        challenge(profile("bob", bob), "251");
        assertEquals("You don't have enough coins", ShadowToast.getTextOfLatestToast());
        assertNull(read("ActiveGamesList/" + U));
        assertEquals("250", read("Users/" + ada + "/Coins"));

        // Clears the toast from the line-70 refusal, so the next assertion can only pass on a new
        // toast with the same text.
        ShadowToast.reset();
        // A stake too large for an int must still be refused without a request being written.
        challenge(profile("bob", bob), "99999999999");
        assertEquals("You don't have enough coins", ShadowToast.getTextOfLatestToast());
        assertNull(read("ActiveGamesList/" + U));
    }

    /**
     * bob rejects the first request, and ada's 50 goes back to her. The second request appears in
     * the same live list, and accepting it takes bob's 50 and deals the game.
     */
    @Test
    public void challengedPlayerRejectsARequestThenAcceptsTheNextAndTheBoardOpens() throws Exception {
        challenge(profile("bob", bob), "50");
        as("bob", bob);
        pendingRequests requests = start(pendingRequests.class);
        ViewGroup rows = requests.findViewById(R.id.requestsLinearId);
        assertEquals("ada", ((Button) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        userProfile profile = (userProfile) follow(requests);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rejectButtonId).getVisibility());
        click(profile, R.id.rejectButtonId);
        assertEquals("250", read("Users/" + ada + "/Coins"));
        assertNull(read("ActiveGamesList/" + U));
        assertNull(read("Games"));
        // The same row container empties without reopening the screen, so the list follows the
        // database live.
        assertEquals(0, rows.getChildCount());

        as("ada", ada);
        challenge(profile("bob", bob), "50");
        String gid = (String) read("ActiveGamesList/" + U + "/GameId");
        as("bob", bob);
        // The new request reappears in the still-open list once the acting user is bob again.
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        profile = (userProfile) follow(requests);
        click(profile, R.id.acceptButtonId);
        onlineBoard board = (onlineBoard) follow(profile);
        // bob's coins fall from 250 to 200, matching the accepted stake.
        assertEquals("50", board.actualBet);
        assertEquals("200", read("Users/" + bob + "/Coins"));

        Map<?, ?> game = (Map<?, ?>) read("Games/" + gid);
        // The values include the details map, which count never matches, so only card owners are
        // tallied: 5 for each player and 45 in the market.
        List<Object> owners = new ArrayList<>(game.values());
        assertEquals(5, count(owners, "ada"));
        assertEquals(5, count(owners, "bob"));
        assertEquals(45, count(owners, "market_card"));
        Map<?, ?> details = (Map<?, ?>) game.get("details");
        assertEquals("ada", details.get("turn"));
        // The first board card is a name made of letters then digits, such as c4.
        assertTrue(details.get("onboardCard").toString().matches("[a-z]+[0-9]+"));
        assertEquals("inplay", read("ActiveGamesList/" + U + "/Status"));
        assertEquals(5, hand(board).size());
        assertEquals(5, backs(board));
        // The board shows ada's 5 cards, 5 backs for bob, and ada to play.
        assertEquals("ada's turn", text(board, R.id.turnTextViewId));
    }

    /**
     * An in-play game lists the opponent's name. Its profile turns the challenge button into
     * Continue, which reopens the board with ada's dealt cards.
     */
    @Test
    public void gamesInPlayListsTheGameAndContinueReopensTheBoard() throws Exception {
        deal("c4", "c5 t7", "t3 k5");
        gamesInPlay games = start(gamesInPlay.class);
        ViewGroup rows = games.findViewById(R.id.requestsLinearId);
        assertEquals(1, rows.getChildCount());
        assertEquals("bob", ((Button) rows.getChildAt(0)).getText().toString());
        rows.getChildAt(0).performClick();
        userProfile profile = (userProfile) follow(games);
        assertEquals("Continue", ((Button) profile.findViewById(R.id.challegeButtonId)).getText().toString());
        click(profile, R.id.challegeButtonId);
        onlineBoard board = (onlineBoard) follow(profile);
        assertEquals(list("c5", "t7"), hand(board));
    }

    /**
     * Walks through one round against bob. With c4 on the board, t7 is refused, while c1 plays and
     * keeps ada's turn. c2 passes the turn to bob, bob draws two, and w1 opens the shape choice.
     */
    @Test
    public void playingCardsAndTheMarketAgainstTheSecondPlayer() throws Exception {
        onlineBoard board = board("c4", "c1 c2 t7 w1 c5", "t3 k5 st3 sq3 t4");
        // The hand is laid out as c1 c2 c5 t7 w1, not in the dealt order c1 c2 t7 w1 c5.
        assertEquals(list("c1", "c2", "c5", "t7", "w1"), hand(board));
        assertEquals(5, backs(board));
        assertEquals(drawable("backofcard"), shown(board, R.id.marketViewId));
        assertEquals(drawable("c4"), shown(board, R.id.imageViewOnboardId));
        assertEquals("Your turn", text(board, R.id.turnTextViewId));

        tap(board, "t7");
        assertEquals("Wrong card", ShadowToast.getTextOfLatestToast());
        // A refused card is not written, so it still belongs to ada.
        assertEquals("ada", read("Games/g1/t7"));

        tap(board, "c1");
        // A played card's owner becomes shuffle, and it becomes the board card.
        assertEquals("shuffle", read("Games/g1/c1"));
        assertEquals(drawable("c1"), shown(board, R.id.imageViewOnboardId));
        assertEquals("Your turn", text(board, R.id.turnTextViewId));

        tap(board, "c2");
        assertEquals("bob", read("Games/g1/details/turn"));
        assertEquals("true", read("Games/g1/details/viability"));
        assertEquals("bob's turn", text(board, R.id.turnTextViewId));

        opponentDraws("k1", "k2");
        // bob draws two, so his 5 backs become 7.
        assertEquals(7, backs(board));
        assertEquals("Your turn", text(board, R.id.turnTextViewId));

        tap(board, "w1");
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewStarId).performClick();
        // The star pick is written asynchronously, so idle runs before the checks.
        idle();
        assertEquals("star", read("Games/g1/details/altCardShape"));
        // After a w1, the board shows the needstar image instead of the card.
        assertEquals(drawable("needstar"), shown(board, R.id.imageViewOnboardId));

        opponentPlays("st3", "none");
        assertEquals(drawable("st3"), shown(board, R.id.imageViewOnboardId));
        // bob's st3 matches the star shape, so his backs go from 7 to 6.
        assertEquals(6, backs(board));

        click(board, R.id.marketViewId);
        // ada had c5 and t7 left, and one market card makes 3. Drawing ends her turn.
        assertEquals(3, hand(board).size());
        assertEquals("bob", read("Games/g1/details/turn"));
    }

    /**
     * ada's typed message is stored with spaces as plus signs and addressed to bob. bob's board_u
     * message is shown with spaces restored, and a buzz starts buzzSound. ada's buzz button adds
     * one more chat entry.
     */
    @Test
    public void boardMessagesAndBuzzesTravelBetweenThePlayers() throws Exception {
        onlineBoard board = board("c4", "c5 t7", "t3 k5");
        click(board, R.id.calloutbuttonid);
        Dialog typing = ShadowDialog.getLatestDialog();
        ((EditText) typing.findViewById(R.id.editTextMessageId)).setText("well done");
        typing.findViewById(R.id.sendMessageButtonId).performClick();
        idle();
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) read("Chat/" + U)).values().iterator().next();
        assertEquals("well+done", sent.get("message"));
        assertEquals("board_u", sent.get("type"));
        assertEquals("bob", sent.get("receiver"));

        opponentSays("nice+move", "board_u");
        // The incoming message is only shown after the board's wait, so the clock is advanced 9000
        // ms.
        later(9000);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("nice move", ((TextView) shown.findViewById(R.id.customMessageId)).getText().toString());
        // Only one chat entry remains once the incoming message has been shown.
        assertEquals(1, ((Map<?, ?>) read("Chat/" + U)).size());
        shown.findViewById(R.id.seenButtonId).performClick();

        assertFalse(board.buzzSound.isPlaying());
        opponentSays("buzzed!", "buzz");
        later(8000);
        // A buzz-type message starts buzzSound once 8000 ms have passed.
        assertTrue(board.buzzSound.isPlaying());

        click(board, R.id.buzzId);
        // The one remaining entry plus ada's buzz makes 2.
        assertEquals(2, ((Map<?, ?>) read("Chat/" + U)).size());
    }

    /**
     * The board is opened from a controller so its lifecycle can be driven. After a pause, a wait,
     * a resume and a full stop and restart, exactly one listener must remain on the game and one
     * on the chat, and messages must still appear.
     */
    @Test
    public void afterAPauseAndAStopTheBoardShowsMessagesAgainWithOneGameAndOneChatListener() throws Exception {
        deal("c4", "c5 t7", "t3 k5");
        userProfile profile = profile("bob", bob);
        click(profile, R.id.challegeButtonId);
        ActivityController<onlineBoard> board = Robolectric.buildActivity(onlineBoard.class, shadowOf(profile).getNextStartedActivity()).setup();
        board.pause();
        later(9000);
        board.resume();
        // A second pass through pause, stop, restart and resume checks that re-registering on
        // resume does not stack listeners.
        board.pause().stop().restart().resume();
        idle();
        assertEquals(1, listeners("Games/g1"));
        assertEquals(1, listeners("Chat/" + U));

        opponentSays("nice+move", "board_u");
        later(9000);
        assertEquals("nice move", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.customMessageId)).getText().toString());
    }

    /**
     * A stored news story with newsLoop 0 is opened from the board's marquee. After the story is
     * closed, the turn clock must write its TL: text again.
     */
    @Test
    public void theClockRunsAgainOnceTheNewsStoryIsClosed() throws Exception {
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).insertNews("101", "Derby+tonight", "Kick-off", "Daily", "daily.example", 0, 0, "n");
        prefs().edit().putString("newsLoop", "0").commit();
        onlineBoard board = board("c4", "c5 t7", "t3 k5");
        // 5600 ms gives the marquee time to show the inserted story before it is clicked.
        later(5600);
        board.findViewById(R.id.marqId).performClick();
        later(8000);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButtonId).performClick();
        ((TextView) board.findViewById(R.id.turnTimeLinearId)).setText("");
        later(6100);
        assertTrue(text(board, R.id.turnTimeLinearId).startsWith("TL:"));
    }

    /**
     * Once bob settles the game, by setting Status to his name and deleting Games/g1, ada's board
     * goes to the lose screen. A later deletion of the request must not start another screen.
     */
    @Test
    public void theOpponentSettlingSendsTheBoardToItsResultAndALaterCancelledRequestLeavesItBe() throws Exception {
        onlineBoard board = board("c4", "c5 t7", "t3 k5");
        Map<String, Object> end = new HashMap<>();
        end.put("ActiveGamesList/" + U + "/Status", "bob");
        // A null value in a multi-path update deletes that path.
        end.put("Games/g1", null);
        update(end);
        assertTrue(follow(board) instanceof youLostOnline);
        write("ActiveGamesList/" + U, null);
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    /**
     * All 12 cards deal marks as market_card are deleted, so a market click must leave the hand
     * unchanged.
     */
    @Test
    public void theMarketWithNoCardsLeftGivesNoCard() throws Exception {
        onlineBoard board = board("c4", "c5 t7", "t3 k5");
        Map<String, Object> market = new HashMap<>();
        for (String card : "k1 k2 k3 k4 k5 k7 sq1 sq2 sq4 sq5 st4 st5".split(" ")) market.put("Games/g1/" + card, null);
        update(market);
        click(board, R.id.marketViewId);
        assertEquals(list("c5", "t7"), hand(board));
    }

    /**
     * ada plays her last card, c5 on c4, and wins.
     */
    @Test
    public void emptyingYourHandWinsTheStakeAndOkRemovesTheGame() throws Exception {
        onlineBoard board = board("c4", "c5", "t3 k5");
        tap(board, "c5");
        YouWonOnline won = (YouWonOnline) follow(board);
        assertEquals("ada", read("ActiveGamesList/" + U + "/Status"));
        assertEquals("1", read("Users/" + ada + "/Wins"));
        // From 250 coins, the 50-stake win brings ada to 340, a gain of 90, which is also recorded
        // as totalAmountWon.
        assertEquals("340", read("Users/" + ada + "/Coins"));
        assertEquals("90", read("Users/" + ada + "/totalAmountWon"));
        assertEquals("1", read("Users/" + bob + "/Loses"));
        assertNull(read("Games/g1"));

        // OK removes the game from ada's UserGames and returns to the in-play list.
        click(won, R.id.removeFromListId);
        assertNull(read("Users/" + ada + "/UserGames"));
        assertEquals(gamesInPlay.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * bob's last card t4 goes on the board and ada's board shows the loss. Rematch opens bob's
     * profile.
     */
    @Test
    public void theOpponentEmptyingTheirHandLosesAndRematchOpensTheirProfile() throws Exception {
        onlineBoard board = board("c4", "c5 t7", "t4");
        opponentPlays("t4", "none");
        youLostOnline lost = (youLostOnline) follow(board);
        assertEquals("bob", read("ActiveGamesList/" + U + "/Status"));
        // Here the totals are Long values, unlike the String values checked after ada's own win.
        assertEquals(1L, read("Users/" + bob + "/Wins"));
        assertEquals(340L, read("Users/" + bob + "/Coins"));
        assertEquals(1L, read("Users/" + ada + "/Loses"));

        click(lost, R.id.wonRematchButtonId);
        userProfile profile = (userProfile) follow(lost);
        assertEquals("bob's profile", profile.getSupportActionBar().getTitle());
    }

    /**
     * Both result screens can accept bob's rematch request. On the win screen a stake of 40 takes
     * ada from 340 to 300 and starts a new board. On the lose screen a stake of 301, above her
     * 300, is refused and the request stays unanswered.
     */
    @Test
    public void eitherResultScreenAcceptsTheOpponentsRematchForItsStakeAndRefusesTooFewCoins() throws Exception {
        onlineBoard board = board("c4", "c5", "t3 k5");
        tap(board, "c5");
        YouWonOnline won = (YouWonOnline) follow(board);
        rematchRequest("40");
        assertEquals(View.VISIBLE, won.findViewById(R.id.AcceptRematchButtonId).getVisibility());
        click(won, R.id.AcceptRematchButtonId);
        assertEquals(onlineBoard.class.getName(), shadowOf(won).getNextStartedActivity().getComponent().getClassName());
        assertEquals("300", read("Users/" + ada + "/Coins"));
        assertEquals("inplay", read("ActiveGamesList/" + U + "/Status"));

        // Dealing again replaces the active game and g1, but ada's coins stay at 300.
        board = board("c4", "c5 t7", "t4");
        opponentPlays("t4", "none");
        youLostOnline lost = (youLostOnline) follow(board);
        rematchRequest("301");
        assertEquals(View.VISIBLE, lost.findViewById(R.id.AcceptRematchButtonId).getVisibility());
        click(lost, R.id.AcceptRematchButtonId);
        assertEquals("You do not have enough fund to accept ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lost).getNextStartedActivity());
        assertEquals("300", read("Users/" + ada + "/Coins"));
        assertEquals("unanswered", read("ActiveGamesList/" + U + "/Status"));
    }

    /**
     * The game started 11 minutes ago, past its dealt length of 10. ada has 40 accumulated against
     * bob's 5, so bob, with the smaller value, wins and the timer is set to timeup.
     */
    @Test
    public void timeUpGoesToTheSmallerAccumulatedDelay() throws Exception {
        Map<String, Object> late = new HashMap<>();
        late.put("startTime", System.currentTimeMillis() - 11 * 60000);
        late.put("ada", 40);
        late.put("bob", 5);
        onlineBoard board = board("c4", "c5 t7", "t3 k5", late);
        // 6000 ms lets the board's clock tick and notice the time is up.
        later(6000);
        assertTrue(follow(board) instanceof youLostOnline);
        assertEquals("bob", read("ActiveGamesList/" + U + "/Status"));
        assertEquals("timeup", read("ActiveGamesList/" + U + "/timer"));
    }

    /**
     * MainActivity starts services, and the last checkTurn intent among them is used to start the
     * service by hand. Its sound must stay off while it is bob's turn and start when the turn
     * becomes ada's.
     */
    @Test
    public void checkTurnPlaysTheSoundWhenTheTurnBecomesTheUsers() throws Exception {
        deal("c4", "c5 t7", "t3 k5");
        write("Games/g1/details/turn", "bob");
        start(MainActivity.class);
        later(1000);
        Intent intent = null;
        // Drains every started service, so intent ends up as the last checkTurn start.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(checkTurn.class.getName())) intent = i;
        }
        checkTurn service = Robolectric.buildService(checkTurn.class, intent).create().startCommand(0, 1).get();
        // Waits up to 200 rounds of 10 ms for the service to set its database field, then settles
        // pending callbacks.
        for (int i = 0; i < 200 && service.database == null; i++) Thread.sleep(10);
        Thread.sleep(50);
        idle();
        idle();
        assertFalse(service.playedSound.isPlaying());
        write("Games/g1/details/turn", "ada");
        assertTrue(service.playedSound.isPlaying());
    }

    /**
     * Running the service twice and then changing the timer and adding a second game must still
     * leave one listener on each watched path.
     */
    @Test
    public void checkTurnKeepsOneListenerForEachThingItWatchesHoweverOftenItStartsOrTheGameChanges() throws Exception {
        deal("c4", "c5 t7", "t3 k5");
        // Calls onHandleIntent directly, twice, on two separate service instances.
        for (int i = 0; i < 2; i++) Robolectric.buildService(checkTurn.class).create().get().onHandleIntent(null);
        idle();
        write("ActiveGamesList/" + U + "/timer", "9");
        write("Users/" + ada + "/UserGames/adaVrscleo", "g2");
        assertEquals(1, listeners("Users/" + ada + "/UserGames"));
        assertEquals(1, listeners("ActiveGamesList/" + U));
        assertEquals(1, listeners("Games/g1/details"));
    }

    /**
     * bob's c2 forces ada to pick 2, so her c5 is refused with Pick 2. Each of six rounds makes k1
     * and k2 the only market cards with ada to play. Every market click must then add exactly two
     * cards to her hand and pass the turn to bob.
     */
    @Test
    public void aLiveTwoBlocksYourCardsAndTheMarketGivesTwoDistinctCards() throws Exception {
        onlineBoard board = board("c4", "c5 t7", "t3 t4 c2");
        Map<String, Object> market = new HashMap<>();
        // Every market card except k1 and k2 is removed, so a pick of two has only those two to
        // draw.
        for (String card : "k3 k4 k5 k7 sq1 sq2 sq4 sq5 st4 st5".split(" ")) market.put("Games/g1/" + card, null);
        update(market);
        write("Games/g1/details/turn", "bob");
        opponentPlays("c2", "none");
        tap(board, "c5");
        assertEquals("Pick 2", ShadowToast.getTextOfLatestToast());
        assertEquals("ada", read("Games/g1/c5"));
        for (int i = 0; i < 6; i++) {
            market.clear();
            // Hands k1 and k2 back to the market each round, though they are already in ada's hand
            // from earlier rounds.
            market.put("Games/g1/k1", "market_card");
            market.put("Games/g1/k2", "market_card");
            market.put("Games/g1/details/viability", "true");
            market.put("Games/g1/details/turn", "ada");
            update(market);
            int before = hand(board).size();
            click(board, R.id.marketViewId);
            assertEquals(before + 2, hand(board).size());
            assertEquals("bob", read("Games/g1/details/turn"));
        }
    }

    /**
     * After w1 with triangle chosen and bob's t3, ada's ordinary t7 must reset altCardShape to
     * none.
     */
    @Test
    public void anOrdinaryCardAfterAWhotCarriesNoShape() throws Exception {
        onlineBoard board = board("c4", "w1 t7 c5", "t3 k5");
        tap(board, "w1");
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewTriangleId).performClick();
        idle();
        assertEquals("triangle", read("Games/g1/details/altCardShape"));
        opponentPlays("t3", "none");
        tap(board, "t7");
        assertEquals("t7", read("Games/g1/details/onboardCard"));
        assertEquals("none", read("Games/g1/details/altCardShape"));
    }

    /**
     * With ads turned on in the local store, a 4x4 PNG encoded in Base64 under general/addsImages
     * must appear in the board's ad image within 2000 ms.
     */
    @Test
    public void theAdImageShowsInTheBoardsAdSlot() throws Exception {
        new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1).updateshowAds("yes");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> ad = new HashMap<>();
        ad.put("image", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        ad.put("showAd", "yes");
        ad.put("link", "notSet");
        write("general/addsImages", ad);
        onlineBoard board = board("c4", "c5 t7", "t3 k5");
        later(2000);
        assertNotNull(((ImageView) board.findViewById(R.id.addsImageView)).getDrawable());
    }

    // --- steps ---

    private static userProfile profile(String name, String uid) {
        // Opens a profile with the username and uid passed as the xtraUsername and xtraId extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), userProfile.class);
        return start(userProfile.class, intent.putExtra("xtraUsername", name).putExtra("xtraId", uid));
    }

    /**
     * Opens the stake dialog from the challenge button, enters the stake as text, sends it, then
     * runs idle so the caller's checks see the result.
     */
    private static void challenge(userProfile profile, String stake) {
        click(profile, R.id.challegeButtonId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stakeEditTextId)).setText(stake);
        dialog.findViewById(R.id.stakeBetButton).performClick();
        idle();
    }

    /** bob asks ada for a rematch of the ended game, as his profile's challenge writes it. */
    private static void rematchRequest(String stake) {
        // Written as one multi-path update from the root, so only these children of the request
        // change and the other fields written by deal stay in place.
        Map<String, Object> request = new HashMap<>();
        request.put("ActiveGamesList/" + U + "/Status", "unanswered");
        request.put("ActiveGamesList/" + U + "/challenger", "bob");
        request.put("ActiveGamesList/" + U + "/challenged", "ada");
        request.put("ActiveGamesList/" + U + "/Stake", stake);
        request.put("ActiveGamesList/" + U + "/GameId", "g2");
        update(request);
    }

    /**
     * Switches the acting user. commit writes synchronously, so screens opened next read the new
     * user.
     */
    private static void as(String name, String uid) {
        prefs().edit().putString("prefUsername", name).putString("prefUserId", uid).commit();
    }

    /** ada (challenger) and bob in play with a known deal, stake 50, game g1, ada to play; the rest of the cards in the market. */
    private void deal(String boardCard, String adaCards, String bobCards, Map<String, Object> extraDetails) {
        // Replaces the whole request node and Games/g1, and sets g1 in both players' UserGames.
        // Coins are not touched, so they stay at 250 after players().
        Map<String, Object> active = new HashMap<>();
        active.put("Status", "inplay");
        active.put("GameId", "g1");
        active.put("Stake", "50");
        active.put("challenger", "ada");
        active.put("challenged", "bob");
        active.put("player1", ada);
        active.put("player2", bob);
        active.put("name", U);
        active.put("competition", "notSet");
        active.put("length", "10");
        active.put("timer", "10");
        write("ActiveGamesList/" + U, active);
        write("Users/" + ada + "/UserGames/" + U, "g1");
        write("Users/" + bob + "/UserGames/" + U, "g1");

        Map<String, Object> game = new HashMap<>();
        // Market cards are put first, then ada's, then bob's, so a card in more than one list ends
        // with the last owner. For example, bob's k5 in t3 k5 replaces the market k5.
        for (String card : "k1 k2 k3 k4 k5 k7 sq1 sq2 sq4 sq5 st4 st5".split(" ")) game.put(card, "market_card");
        for (String card : adaCards.split(" ")) game.put(card, "ada");
        for (String card : bobCards.split(" ")) game.put(card, "bob");
        long now = System.currentTimeMillis();
        Map<String, Object> details = new HashMap<>();
        details.put("onboardCard", boardCard);
        details.put("turn", "ada");
        details.put("altCardShape", "none");
        details.put("viability", "true");
        details.put("wonBy", "notSet");
        // Per-player accumulated values, starting at 0. The time-up test overrides them to decide
        // the winner.
        details.put("ada", 0);
        details.put("bob", 0);
        details.put("lastPlayedTime", now);
        details.put("now", now);
        details.put("startTime", now);
        details.put("length", "10");
        details.put("gameOver", "false");
        // Applied last, so entries in extraDetails override any default above, such as startTime.
        details.putAll(extraDetails);
        game.put("details", details);
        write("Games/g1", game);
    }

    private void deal(String boardCard, String adaCards, String bobCards) {
        deal(boardCard, adaCards, bobCards, new HashMap<>());
    }

    /** The dealt game opened by ada from bob's profile (Continue). */
    private onlineBoard board(String boardCard, String adaCards, String bobCards, Map<String, Object> extraDetails) throws Exception {
        // ada sees bob's profile with Continue for the dealt game, and following that click yields
        // the board.
        deal(boardCard, adaCards, bobCards, extraDetails);
        userProfile profile = profile("bob", bob);
        click(profile, R.id.challegeButtonId);
        return (onlineBoard) follow(profile);
    }

    private onlineBoard board(String boardCard, String adaCards, String bobCards) throws Exception {
        return board(boardCard, adaCards, bobCards, new HashMap<>());
    }

    /** bob plays a card as his client writes it: the card to the pile, the board card, and the turn to ada. */
    private static void opponentPlays(String card, String shape) {
        // One update, so the card, board card, shape and turn arrive together the way bob's move
        // would. shuffle marks a card as played.
        Map<String, Object> move = new HashMap<>();
        move.put("Games/g1/" + card, "shuffle");
        move.put("Games/g1/details/onboardCard", card);
        move.put("Games/g1/details/viability", "true");
        move.put("Games/g1/details/altCardShape", shape);
        move.put("Games/g1/details/turn", "ada");
        update(move);
    }

    /**
     * Moves each named card to bob, marks the play as not viable and hands the turn to ada.
     */
    private static void opponentDraws(String... cards) {
        Map<String, Object> move = new HashMap<>();
        for (String card : cards) move.put("Games/g1/" + card, "bob");
        move.put("Games/g1/details/viability", "false");
        move.put("Games/g1/details/turn", "ada");
        update(move);
    }

    private static void update(Map<String, Object> paths) {
        // Multi-path updateChildren from the root: each key is a full path, and null values delete
        // that path.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference().updateChildren(paths);
        idle();
    }

    private static void opponentSays(String message, String type) {
        Map<String, Object> chat = new HashMap<>();
        chat.put("sender", "bob");
        chat.put("receiver", "ada");
        chat.put("message", message);
        chat.put("type", type);
        chat.put("delivered", "no");
        chat.put("senderPhonePath", "none");
        chat.put("thumbNail", "none");
        chat.put("sentTime", System.currentTimeMillis());
        // The key includes the current millis, so two calls in the same millisecond would
        // overwrite each other.
        write("Chat/" + U + "/bob" + System.currentTimeMillis() + "ada", chat);
    }

    private static void tap(onlineBoard board, String card) {
        // Finds the card's view by tag in ada's hand row and clicks it.
        board.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId).findViewWithTag(card).performClick();
        idle();
    }

    /**
     * Lists the hand row's tags in their on-screen order.
     */
    private static List<String> hand(onlineBoard board) {
        ViewGroup row = board.findViewById(R.id.phoneOwnerLinearHorizontalLayoutId);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) cards.add((String) row.getChildAt(i).getTag());
        return cards;
    }

    /**
     * Counts the views in bob's card row.
     */
    private static int backs(onlineBoard board) {
        return ((ViewGroup) board.findViewById(R.id.oponentLinearLayoutHorizontalID)).getChildCount();
    }

    /**
     * Gets the resource id the shown drawable was created from, to compare with drawable(name).
     */
    private static int shown(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int drawable(String name) {
        // getIdentifier returns 0 when there is no drawable with that name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", "com.valdetra.cardAfrik");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts values equal to owner. Non-String values such as the details map never match.
     */
    private static int count(List<Object> values, String owner) {
        int n = 0;
        for (Object value : values) if (owner.equals(value)) n++;
        return n;
    }

    private static List<String> list(String... cards) {
        // Fixed-size list. List.equals compares it element by element with the ArrayList from
        // hand.
        return java.util.Arrays.asList(cards);
    }
}
