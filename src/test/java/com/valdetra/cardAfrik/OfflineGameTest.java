package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offline game against the computer, from the home screen's Offline button. */
public class OfflineGameTest extends AppTest {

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
        later(100);
        return board;
    }

    /** Puts cards by name into a table (a board card as played by the computer, effect served). */
    static void add(String table, String... names) {
        offlineDbManager db = db();
        for (String name : names) {
            String p = name.replaceAll("[0-9]", "");
            String shape = p.equals("c") ? "circle" : p.equals("t") ? "triangle" : p.equals("k") ? "cross"
                    : p.equals("sq") ? "square" : p.equals("st") ? "star" : "whot";
            int number = p.equals("w") ? 20 : Integer.parseInt(name.substring(p.length()));
            if (table.equals("onboard")) db.addOnBoardCard(table, name, number, shape, "none", "system", "0");
            else db.addCard(table, name, number, shape);
        }
    }

    /** Replaces the deal: the board's top card, both hands, the market (its top last); the human to play. */
    static void rig(String top, String[] human, String[] computer, String... market) {
        db().truncate();
        add("onboard", top);
        add("human", human);
        add("computer", computer);
        add("market", market);
        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
    }

    static List<Object> hand(Activity board) {
        ViewGroup row = board.findViewById(R.id.humanLinearHorizontalLayoutId);
        List<Object> names = new ArrayList<>();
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
        return shadowOf(((ImageView) board.findViewById(R.id.imageViewOnboardId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void freeGameFollowsTheRulesAndTheComputerAnswers() throws Exception {
        offlineBoard board = freeBoard();
        assertEquals(5, hand(board).size());
        assertEquals(5, computerCount(board));

        rig("c3", new String[]{"t7", "c1", "c2", "c14", "w1"}, new String[]{"sq7", "k4", "st5", "t10", "k11"},
                "st1", "st2", "st3", "st4", "t3", "t4", "t5", "k5", "k7", "sq3");
        click(board, R.id.refreshId);

        tap(board, "t7");
        assertEquals("WRONG PLAY", ShadowToast.getTextOfLatestToast());
        tap(board, "c1");
        assertEquals(R.drawable.c1, shown(board));
        assertEquals("human", db().checkTurn());
        tap(board, "c2");
        later(700);
        assertEquals(7, computerCount(board));
        tap(board, "c14");
        later(700);
        assertEquals(8, computerCount(board));
        assertEquals("[t7, w1]", hand(board).toString());

        tap(board, "w1");
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewsquareId).performClick();
        idle();
        assertEquals(R.drawable.needsquare, shown(board));
        later(1300);
        assertEquals(R.drawable.sq7, shown(board));
        assertEquals("human", db().checkTurn());

        board.findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals("[t7, t5]", hand(board).toString());
        assertEquals("system", db().checkTurn());
        later(1300);
        assertEquals(R.drawable.sq3, shown(board));
        assertEquals(6, computerCount(board));
        assertEquals("human", db().checkTurn());
    }

    static final String[] MARKET = {"st1", "st2", "st3", "st4", "t3", "t4", "t5", "k5", "k7", "sq3"};

    @Test
    public void emptyHandsEndTheGameAndResultScreensDealAnew() throws Exception {
        offlineBoard board = freeBoard();
        rig("c3", new String[]{"c5"}, new String[]{"k4", "st5", "t10", "k11", "sq7"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c5");
        Activity win = follow(board);
        assertTrue(win instanceof offlineWin);
        assertEquals("no", prefs().getString("offlineGameInProgress", null));

        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
        click(win, R.id.continueGameButtonId);
        Activity bet = follow(win);
        click(bet, R.id.stakeSkipButton);
        board = (offlineBoard) follow(bet);
        later(2100);
        assertEquals(5, hand(board).size());
        assertEquals(5, computerCount(board));
        assertEquals(" You:1, Computer: 0", ((TextView) board.findViewById(R.id.scoresId)).getText().toString());

        rig("c3", new String[]{"c7", "t4"}, new String[]{"c8"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c7");
        later(1300);
        Activity loss = follow(board);
        assertTrue(loss instanceof offlineLoss);
        click(loss, R.id.endGameButtonId);
        MainActivity home = (MainActivity) follow(loss);
        assertEquals(0, db().selectScores("human") + db().selectScores("system"));

        click(home, R.id.offlineButtonId);
        bet = follow(home);
        click(bet, R.id.stakeSkipButton);
        board = (offlineBoard) follow(bet);
        later(100);
        assertEquals(null, shadowOf(board).getNextStartedActivity());
        assertEquals(5, hand(board).size());
    }

    @Test
    public void aMoveAfterTimeUpGoesToTheLowerTotalAndIsLoggedAsAWin() throws Exception {
        prefs().edit().putString("prefSound", "ON").putString("prefSetTime", "1").putString("tempTime", "3").commit();
        offlineBoard board = freeBoard();
        rig("c3", new String[]{"c4", "t1"}, new String[]{"k13", "sq14"}, MARKET);
        click(board, R.id.refreshId);
        later(5000);
        assertEquals(" Time Left:1 secs", ((TextView) board.findViewById(R.id.timeLoopId)).getText().toString());
        tap(board, "c4");
        assertTrue(follow(board) instanceof offlineWin);
        android.database.Cursor log = db().raw();
        log.moveToLast();
        assertEquals("user won  gate 3", log.getString(log.getColumnIndex("event")));
    }
}
