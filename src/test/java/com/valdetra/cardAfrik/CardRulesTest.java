/*
 * Tests the offline game's card rules through the db() and rig helpers of OfflineGameTest. rig
 * lays out a known board card, the human's hand, the computer's hand and the market. Each test
 * then plays moves and checks the outcome, whose turn follows and the card counts. human and
 * computer set both turn flags before every move, so moves can be chained without the board
 * screen. The last two tests drive the board screen itself with freeBoard, tap and the market
 * view.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.valdetra.cardAfrik.OfflineGameTest.MARKET;
import static com.valdetra.cardAfrik.OfflineGameTest.db;
import static com.valdetra.cardAfrik.OfflineGameTest.freeBoard;
import static com.valdetra.cardAfrik.OfflineGameTest.hand;
import static com.valdetra.cardAfrik.OfflineGameTest.rig;
import static com.valdetra.cardAfrik.OfflineGameTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card rules the offline game rests on (offlineDbManager), and how the board serves them. */
public class CardRulesTest extends AppTest {

    private static String top() {
        // Joins fields 0, 3 and 6 of the board card's row with slashes; the first test reads
        // "c3/system/none" there.
        List<?> card = db().onBoardCard();
        return card.get(0) + "/" + card.get(3) + "/" + card.get(6);
    }

    /** A human move, then the turn given back to the human; gives "played" or "refused" and whose turn the move left. */
    private static String human(String card, String shape) {
        // checkTurn is read before the switches, so the result reports whom the move left to play.
        // The switches then hand the turn back to the human in every case; for example,
        // human("st1", "none") gives "played human", a card that keeps the turn.
        String result = (db().humanPlay(card, shape) == 1 ? "played " : "refused ") + db().checkTurn();
        db().switchTurns("human", 1);
        db().switchTurns("system", 0);
        return result;
    }

    /** A computer move: what it put on the board (or "market"), and whose turn it left. */
    private static String computer() {
        // Gives the computer the turn and takes it from the human before pcPlay. On a result of 1,
        // reports the card now on the board; otherwise reports "market".
        db().switchTurns("system", 1);
        db().switchTurns("human", 0);
        return (db().pcPlay() == 1 ? db().onBoardCard().get(0) : "market") + " " + db().checkTurn();
    }

    @Test
    public void humanMovesMatchNumberShapeOrTheAskedShapeAndOnly1_2_14HoldTheTurn() {
        rig("c3", new String[]{"t5", "k3", "c7", "w2", "st4", "st1", "st2"}, new String[]{"k4"}, MARKET);
        assertEquals("refused human", human("t5", "none"));
        assertEquals("c3/system/none", top());
        assertEquals(7, db().noOfHumanCardsLeft());
        assertEquals("played system", human("k3", "none"));
        assertEquals("k3/human/none", top());
        assertEquals("refused human", human("c7", "none"));
        assertEquals("played system", human("w2", "star"));
        assertEquals("refused human", human("c7", "none"));
        assertEquals("played system", human("st4", "none"));
        assertEquals("played human", human("st1", "none"));
        assertEquals("played human", human("st2", "none"));
        assertEquals(2, db().noOfHumanCardsLeft());
    }

    @Test
    public void theComputerPlaysByItsOrderAndDrawsWhenNothingMatches() {
        // On c3 the computer picks c2 first, then c14, then c1, which keeps its turn, then c5, k5
        // and w1. selectFromPcWhereNot20 then names triangle, the shape of t8, its last card.
        rig("c3", new String[]{"t4"}, new String[]{"k5", "c14", "c2", "c1", "c5", "w1", "t8"}, MARKET);
        assertEquals("c2 human", computer());
        assertEquals("c14 human", computer());
        assertEquals("c1 system", computer());
        assertEquals("c5 human", computer());
        assertEquals("k5 human", computer());
        assertEquals("w1 human", computer());
        assertEquals("triangle", db().selectFromPcWhereNot20());
        // Here the human's w2 asks for square, so the computer answers with sq7 and not w3.
        rig("c3", new String[]{"w2"}, new String[]{"w3", "sq7", "t8"}, MARKET);
        db().humanPlay("w2", "square");
        assertEquals("sq7 human", computer());
        // On c3, t8 matches nothing, so the computer draws. The drawn sq3 is listed after t8, each
        // row as name, number and shape.
        rig("c3", new String[]{"t4"}, new String[]{"t8"}, MARKET);
        assertEquals("market human", computer());
        assertEquals("[[t8, 8, triangle], [sq3, 3, square]]", db().computersCards().toString());
    }

    @Test
    public void dealsGiveFiveAndFiveAndNeverStartOnASpecialCard() {
        // Each pass deals from a table emptied by truncate. Once five cards go to each hand, the
        // market and the board hold 46 between them.
        for (int i = 0; i < 20; i++) {
            db().truncate();
            db().shareCards();
            assertEquals(5, db().noOfHumanCardsLeft());
            assertEquals(5, db().noOfPcCardsLeft());
            assertEquals(45 + 1, db().noOfMarketLeft() + db().noOfOnBoardCards());
            String number = (String) db().onBoardCard().get(1);
            assertTrue(number, !number.matches("1|2|14|20"));
        }
    }

    @Test
    public void playedCardsGoBackToTheMarketWhenItRunsLow() {
        // The market holds st1 to st3, and the board holds c3 with c4, c5 and c7 added on top.
        // After the human draws one card, the three covered cards return: 3 - 1 + 3 = 5 in the
        // market, and c7 is left alone on the board.
        rig("c3", new String[]{"t4"}, new String[]{"k5"}, "st1", "st2", "st3");
        OfflineGameTest.add("onboard", "c4", "c5", "c7");
        db().goMarketHuman();
        assertEquals(5, db().noOfMarketLeft());
        assertEquals(1, db().noOfOnBoardCards());
        assertEquals("c7/system/none", top());
    }

    @Test
    public void theComputersPickTwoAndGeneralMarketAreServedAtTheMarket() throws Exception {
        // The human plays c7, and later(1300) gives the computer time to answer with c2. Tapping
        // t4 then warns PICK 2, and the market raises the hand from 1 card to 3. After c14 comes
        // GO TO MARKET: one card is drawn, giving 4, and the turn passes to the computer.
        Activity board = freeBoard();
        rig("c3", new String[]{"c7", "t4"}, new String[]{"c2", "c14", "k9"}, MARKET);
        click(board, R.id.refreshId);
        tap(board, "c7");
        later(1300);
        tap(board, "t4");
        assertEquals("PICK 2", ShadowToast.getTextOfLatestToast());
        board.findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals(3, hand(board).size());
        later(1300);
        tap(board, "t4");
        assertEquals("GO TO MARKET", ShadowToast.getTextOfLatestToast());
        board.findViewById(R.id.marketViewId).performClick();
        idle();
        assertEquals(4, hand(board).size());
        assertEquals("system", db().checkTurn());
    }

    @Test
    public void onTimeUpStarsCountDoubleAndTheLowerTotalWins() throws Exception {
        // Both timer prefs are 1 and five seconds pass. The human holds st7, which counts 14 when
        // doubled, against the computer's k13, so the human has the higher total and the board
        // starts offlineLoss.
        prefs().edit().putString("prefSound", "ON").putString("prefSetTime", "1").putString("tempTime", "1").commit();
        Activity board = freeBoard();
        rig("c3", new String[]{"st7"}, new String[]{"k13"}, MARKET);
        later(5000);
        assertTrue(shadowOf(board).getNextStartedActivity().getComponent().getClassName().endsWith("offlineLoss"));
    }
}
