/*
 * Plays the offline card game against the computer through its screens. Helpers deal exact hands:
 * rig clears the local tables and fills the board, both hands and the market from short card
 * names. The board is then refreshed to show them, and tap plays a card by its view tag. Results
 * are read from the board's views, the turn flags in the database, toasts and the screens started
 * next. Further tests cover staking online coins, resuming a bet game, news and ads on the board,
 * and result screens that start new deals.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline game against the computer, from the home screen's Offline button. */
public class OfflineGameTest extends AppTest {

    /**
     * A new manager is made on every call, yet the tests see earlier writes through it, so game
     * state lives in the database rather than in the object.
     */
    static offlineDbManager db() {
        return new offlineDbManager(RuntimeEnvironment.getApplication(), null, null, 1);
    }

    /** Home, Offline, Skip: the board once it has dealt. */
    static offlineBoard freeBoard() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        Activity bet = follow(home);
        click(bet, R.id.stakeSkipButton);
        offlineBoard board = (offlineBoard) follow(bet);
        // The 100 ms wait gives the board time to deal before the caller reads hands.
        later(100);
        return board;
    }

    /** Puts cards by name into a table (a board card as played by the computer, effect served). */
    static void add(String table, String... names) {
        offlineDbManager db = db();
        for (String name : names) {
            // The digits are stripped to get the shape prefix: "c" circle, "t" triangle, "k"
            // cross, "sq" square, "st" star, anything else whot. The number is the digits, except
            // that prefix "w" always gets 20. For example, "sq7" gives square 7 and "w1" gives
            // whot 20.
            String p = name.replaceAll("[0-9]", "");
            String shape = p.equals("c") ? "circle" : p.equals("t") ? "triangle" : p.equals("k") ? "cross"
                    : p.equals("sq") ? "square" : p.equals("st") ? "star" : "whot";
            int number = p.equals("w") ? 20 : Integer.parseInt(name.substring(p.length()));
            // A board card needs extra columns that hand tables lack, hence the separate insert
            // for "onboard".
            if (table.equals("onboard")) db.addOnBoardCard(table, name, number, shape, "none", "system", "0");
            else db.addCard(table, name, number, shape);
        }
    }

    /** Replaces the deal: the board's top card, both hands, the market (its top last); the human to play. */
    static void rig(String top, String[] human, String[] computer, String... market) {
        // truncate clears every table first, so nothing from the real deal survives. Market cards
        // are added in order, so the last name given is the top card.
        db().truncate();
        add("onboard", top);
        add("human", human);
        add("computer", computer);
        add("market", market);
        // Flag 1 marks the side to move; setting both makes the human's turn explicit.
        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
    }

    static List<Object> hand(Activity board) {
        ViewGroup row = board.findViewById(R.id.humanLinearHorizontalLayoutId);
        List<Object> names = new ArrayList<>();
        // Each card view's tag is its name, so the list reads like the rig arguments.
        for (int i = 0; i < row.getChildCount(); i++) names.add(row.getChildAt(i).getTag());
        return names;
    }

    static int computerCount(Activity board) {
        return ((ViewGroup) board.findViewById(R.id.compLinearLayoutHorizontalID)).getChildCount();
    }

    static void tap(Activity board, String card) {
        ViewGroup row = board.findViewById(R.id.humanLinearHorizontalLayoutId);
        row.findViewWithTag(card).performClick();
        idle();
    }

    static int shown(Activity board) {
        // The board image is identified by the drawable resource it was built from, for comparison
        // with R.drawable.<card>.
        return shadowOf(((ImageView) board.findViewById(R.id.imageViewOnboardId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeGameFollowsTheRulesAndTheComputerAnswers() throws Exception {
        offlineBoard board = freeBoard();
        assertEquals(5, hand(board).size());
        assertEquals(5, computerCount(board));

        // The rigged deal has c3 on the board and sq3 on top of the market. The computer holds
        // five cards and draws from the top: two for c2 (sq3, k7) and one for c14 (k5), which
        // gives 5 → 7 → 8 cards.
        rig("c3", new String[]{"t7", "c1", "c2", "c14", "w1"}, new String[]{"sq7", "k4", "st5", "t10", "k11"},
                "st1", "st2", "st3", "st4", "t3", "t4", "t5", "k5", "k7", "sq3");
        // Refresh redraws the board from the rigged tables, replacing the hands dealt at start.
        click(board, R.id.refreshId);

        // t7 matches neither the circle shape nor the 3, so it is refused.
        tap(board, "t7");
        assertEquals("WRONG PLAY", ShadowToast.getTextOfLatestToast());
        tap(board, "c1");
        assertEquals(R.drawable.c1, shown(board));
        // After c1 the turn stays with the human.
        assertEquals("human", db().checkTurn());
        tap(board, "c2");
        later(700);
        assertEquals(7, computerCount(board));
        tap(board, "c14");
        later(700);
        assertEquals(8, computerCount(board));
        assertEquals("[t7, w1]", hand(board).toString());

        // Whot opens a shape-choice dialog; picking square shows the needsquare image, and the
        // computer answers with sq7 after 1300 ms.
        tap(board, "w1");
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewsquareId).performClick();
        idle();
        assertEquals(R.drawable.needsquare, shown(board));
        later(1300);
        assertEquals(R.drawable.sq7, shown(board));
        assertEquals("human", db().checkTurn());

        // Tapping the market draws t5 for the human and passes the turn. The computer then plays
        // sq3 from its drawn cards and drops from 7 to 6.
        board.findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals("[t7, t5]", hand(board).toString());
        assertEquals("system", db().checkTurn());
        later(1300);
        assertEquals(R.drawable.sq3, shown(board));
        assertEquals(6, computerCount(board));
        assertEquals("human", db().checkTurn());
    }

    /**
     * Ten cards, with sq3 on top because rig adds the last one last.
     */
    static final String[] MARKET = {"st1", "st2", "st3", "st4", "t3", "t4", "t5", "k5", "k7", "sq3"};

    @Test
    public void emptyHandsEndTheGameAndResultScreensDealAnew() throws Exception {
        offlineBoard board = freeBoard();
        // The single c5 matches c3 by shape, so playing it empties the human's hand, opens the win
        // screen and sets offlineGameInProgress to "no".
        rig("c3", new String[]{"c5"}, new String[]{"k4", "st5", "t10", "k11", "sq7"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c5");
        Activity win = follow(board);
        assertTrue(win instanceof offlineWin);
        assertEquals("no", prefs().getString("offlineGameInProgress", null));

        // The turn flags are put back on the human before continuing to the next deal.
        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
        click(win, R.id.continueGameButtonId);
        Activity bet = follow(win);
        click(bet, R.id.stakeSkipButton);
        board = (offlineBoard) follow(bet);
        later(2100);
        assertEquals(5, hand(board).size());
        assertEquals(5, computerCount(board));
        // After 2100 ms the new deal shows five cards each, and the score line counts the earlier
        // win.
        assertEquals(" You:1, Computer: 0", text(board, R.id.scoresId));

        // The human plays c7 and keeps t4, and the computer answers with its only card, c8. Its
        // hand is empty, so the loss screen follows after 1300 ms.
        rig("c3", new String[]{"c7", "t4"}, new String[]{"c8"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c7");
        later(1300);
        Activity loss = follow(board);
        assertTrue(loss instanceof offlineLoss);
        click(loss, R.id.endGameButtonId);
        MainActivity home = (MainActivity) follow(loss);
        // Ending from the loss screen resets both stored scores to zero.
        assertEquals(0, db().selectScores("human") + db().selectScores("system"));

        click(home, R.id.offlineButtonId);
        bet = follow(home);
        click(bet, R.id.stakeSkipButton);
        board = (offlineBoard) follow(bet);
        later(100);
        // No result screen is started by the new board, so the ended game does not carry over.
        assertEquals(null, shadowOf(board).getNextStartedActivity());
        assertEquals(5, hand(board).size());
    }

    @Test
    public void aMoveAfterTimeUpGoesToTheLowerTotalIsLoggedAsAWinAndTheNextBoardCountsDownAnew() throws Exception {
        // The clock is shortened through prefSetTime "1" and tempTime "3", and after 5000 ms the
        // line reads one second left.
        prefs().edit().putString("prefSound", "ON").putString("prefSetTime", "1").putString("tempTime", "3").commit();
        offlineBoard board = freeBoard();
        rig("c3", new String[]{"c4", "t1"}, new String[]{"k13", "sq14"}, MARKET);
        click(board, R.id.refreshId);
        later(5000);
        assertEquals(" Time Left:1 secs", text(board, R.id.timeLoopId));
        // After time is up the move still ends the game by totals: the human is left with t1 (1)
        // against k13 + sq14 (27), so the human wins.
        tap(board, "c4");
        assertTrue(follow(board) instanceof offlineWin);
        android.database.Cursor log = db().raw();
        log.moveToLast();
        // The win is logged in the local events with the event text "user won  gate 3".
        assertEquals("user won  gate 3", log.getString(log.getColumnIndex("event")));

        // A new board after the timed game opens without a result screen and with tempTime back at
        // "60".
        board = freeBoard();
        assertNull(shadowOf(board).getNextStartedActivity());
        assertEquals("60", prefs().getString("tempTime", null));
    }

    /** The intent of the last start of a service (earlier starts of other services are dropped). */
    static Intent started(Class<?> service) {
        Intent found = null;
        // The whole queue is drained and the last match wins, so later calls see only starts made
        // after this one; null means none.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) found = i;
        }
        return found;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void stake(Activity bet, String coins) {
        ((EditText) bet.findViewById(R.id.stakeEditTextId)).setText(coins);
        click(bet, R.id.stakeBetButton);
    }

    @Test
    public void aStakeComesFromTheOnlineCoinsAndAWinCreditsWhatTheWinScreenShows() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        // Without a sign-in the stake is refused before any coins are checked.
        stake(follow(home), "30");
        assertEquals("Log in to place a bet", ShadowToast.getTextOfLatestToast());

        String uid = signIn("ada", 100);
        home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        Activity bet = follow(home);
        // The stake input is validated in order: a non-number is refused, then 101 against a
        // balance of 100, and neither starts the board.
        stake(bet, "ten");
        assertEquals("Enter the number of coins", ShadowToast.getTextOfLatestToast());
        stake(bet, "101");
        assertEquals("You do not have enough coins", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(bet).getNextStartedActivity());
        // A valid 30 stake is taken from the online balance at once, leaving 100 − 30 = 70.
        stake(bet, "30");
        assertEquals("70", read("Users/" + uid + "/Coins"));
        offlineBoard board = (offlineBoard) follow(bet);
        later(100);
        assertEquals(" Your bet is 30 coins", text(board, R.id.timeLoopId));

        rig("c3", new String[]{"c5"}, new String[]{"k4", "st5", "t10", "k11", "sq7"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c5");
        assertTrue(follow(board) instanceof offlineWin);
        // Winning the 30 stake announces 54 coins, but nothing is held locally until the credit
        // service runs.
        assertEquals("You won 54 conis", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db().getCoinAmount("ada"));
        Intent credit = started(ServiceUpdateWonCoin.class);
        // The IntentService is run by hand through onHandleIntent with the intent the game
        // started. It credits 70 + 54 = 124 online and leaves no pending local amount.
        Robolectric.buildIntentService(ServiceUpdateWonCoin.class, credit).create().get().onHandleIntent(credit);
        idle();
        assertEquals("124", read("Users/" + uid + "/Coins"));
        assertEquals(0, db().pendinWonAmount("ada"));
    }

    @Test
    public void offlineAgainResumesABetGameWithTheSameHands() throws Exception {
        String uid = signIn("ada", 100);
        MainActivity home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        Activity bet = follow(home);
        stake(bet, "30");
        offlineBoard board = (offlineBoard) follow(bet);
        later(100);
        List<Object> cards = hand(board);
        // Back closes the board in the middle of the bet game.
        board.onBackPressed();
        idle();
        assertTrue(board.isFinishing());

        // Offline now goes straight to the board, skipping the stake screen. The same hand and bet
        // come back, and the balance stays 70, so the stake is not charged twice.
        click(home, R.id.offlineButtonId);
        board = (offlineBoard) follow(home);
        later(100);
        assertEquals(cards, hand(board));
        assertEquals(" Your bet is 30 coins", text(board, R.id.timeLoopId));
        assertEquals("70", read("Users/" + uid + "/Coins"));
    }

    @Test
    public void newsFromTheDatabaseRunsOnTheBoardAndOpensItsStory() throws Exception {
        Map<String, Object> news = new HashMap<>();
        news.put("headline", "Derby+tonight");
        news.put("news_body", "Kick-off+at+8");
        news.put("source", "Daily");
        news.put("site", "daily.example");
        // The item starts now and expires 86400 s (one day) later, so it counts as current.
        news.put("inittime", System.currentTimeMillis() / 1000);
        news.put("exptime", System.currentTimeMillis() / 1000 + 86400);
        news.put("notifiable", "n");
        write("general/news/101", news);
        MainActivity home = start(MainActivity.class);
        click(home, R.id.offlineButtonId);
        // The Offline tap starts the news update service, run here by hand so the item is in the
        // local database before the board opens.
        Intent update = started(updateNewsService.class);
        Robolectric.buildIntentService(updateNewsService.class, update).create().get().onHandleIntent(update);
        idle();
        Activity bet = follow(home);
        click(bet, R.id.stakeSkipButton);
        Activity board = follow(bet);
        // After 6100 ms the board's news line shows the decoded headline followed by an em dash.
        later(6100);
        assertEquals("Derby tonight\u2014", text(board, R.id.newsViewId));

        board.findViewById(R.id.newsViewId).performClick();
        idle();
        Dialog story = ShadowDialog.getLatestDialog();
        LinearLayout box = story.findViewById(R.id.newsImgVerticalLayout);
        // In the story dialog the headline is child 0 and the decoded body is child 2.
        assertEquals("Derby tonight", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals("Kick-off at 8", ((TextView) box.getChildAt(2)).getText().toString());

        // A second Offline tap does not start the update again. Running it anyway still leaves one
        // stored item, so the same news is not stored twice.
        click(home, R.id.offlineButtonId);
        assertNull(started(updateNewsService.class));
        Robolectric.buildIntentService(updateNewsService.class, update).create().get().onHandleIntent(update);
        idle();
        assertEquals(1, db().getListOfLiteNews().size());
    }

    @Test
    public void promoImageAndBannerShowOnTheBoardWhenEnabledAndAdPicturesAreStored() throws Exception {
        Map<String, Object> promo = new HashMap<>();
        promo.put("link", "notSet");
        promo.put("showAd", "yes");
        // A real drawable from the app's sources is Base64-encoded as the promo image, so decoding
        // it yields a drawable.
        promo.put("image", Base64.encodeToString(Files.readAllBytes(Paths.get("src/main/res/drawable-nodpi/won.png")), Base64.DEFAULT));
        write("general/addsImages", promo);
        write("general/ShowGoogleAds/show", "yes");
        Map<String, Object> pic = new HashMap<>();
        pic.put("pic_name", "promo1");
        pic.put("pic", promo.get("image"));
        write("general/addsPics/7", pic);
        offlineBoard board = freeBoard();
        later(2100);
        assertTrue(((ImageView) board.findViewById(R.id.addsImageViewId)).getDrawable() != null);
        assertTrue(((ViewGroup) board.findViewById(R.id.admobrel)).getChildAt(0) instanceof AdView);

        Intent pics = started(addpicservice.class);
        // The picture service is run twice, and the list still holds one name, so a picture
        // already stored is not added again.
        Robolectric.buildIntentService(addpicservice.class, pics).create().get().onHandleIntent(pics);
        Robolectric.buildIntentService(addpicservice.class, pics).create().get().onHandleIntent(pics);
        idle();
        assertEquals("[promo1]", db().getListOfLiteAddsNames().toString());
    }
}
