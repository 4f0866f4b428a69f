/*
 * Checks that screens with little behaviour open and inflate their layout, then that the
 * tournament game list hosts its nav bar fragment and that the compete entry opens the competition
 * list.
 */
package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LayoutOnlyScreensTest extends AppTest {

    @Test
    public void layoutOnlyScreensOpen() {
        // The class name is passed as the message of each assertion, so a failure names the screen
        // that did not open.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(accountDetails.class, insertProducts.class, tournamentCategory.class)) {
            Activity shown = start(screen);
            assertFalse(screen.getName(), shown.isFinishing());
            // At least one child under android.R.id.content shows that a layout was actually set.
            assertTrue(screen.getName(), ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }

    @Test
    public void tournamentGameListHostsTheNavBar() throws Exception {
        tournamentInPlayGameList screen = start(tournamentInPlayGameList.class);
        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.tournamentGamesNavBarId));
        View compete = screen.findViewById(R.id.fragCompeteId);
        // The click is made on a view inside the nav bar fragment, and the looper is idled before
        // the started activity is read.
        compete.performClick();
        idle();
        assertEquals(newCompetitionList.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
