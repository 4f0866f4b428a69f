/*
 * Drives the coin screens through their activities and checks three things: the stored balance,
 * the toasts and the screen started next. The reward video screen is reached through the home
 * menu, while the invoice and download screens are started directly. Balances are read back from
 * the database as strings, so 100 coins plus 5 is expected as "105", not as a number.
 */
package com.valdetra.cardAfrik;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CoinsTest extends AppTest {

    /**
     * The 500 ms pause comes before the caller reads any view, so checks such as the watch
     * button's visibility see the screen after that delay.
     */
    private static rewardVideo openRewardVideo() throws Exception {
        MainActivity home = start(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.get_coin);
        rewardVideo video = (rewardVideo) follow(home);
        later(500);
        return video;
    }

    @Test
    public void watchingTheRewardVideoToTheEndAddsFiveCoins() throws Exception {
        // The start balance of 100 fixes the expected result: 100 + 5 = 105.
        String uid = signIn("ada", 100);
        rewardVideo video = openRewardVideo();
        assertEquals(View.VISIBLE, video.findViewById(R.id.watchAddButton).getVisibility());

        click(video, R.id.watchAddButton);
        assertEquals("105", read("Users/" + uid + "/Coins"));
        assertTrue(ShadowToast.showedToast("Coins Added"));
        // No further tap is made, yet after another 1500 ms the reward screen is expected to be
        // finishing.
        later(1500);
        assertTrue(video.isFinishing());
    }

    @Test
    public void rewardVideoSignedOutAddsNothing() throws Exception {
        // No user is signed in, so the tap must leave the Users path entirely absent, not create
        // an entry with zero coins.
        rewardVideo video = openRewardVideo();
        click(video, R.id.watchAddButton);
        assertTrue(ShadowToast.showedToast("You have to Login"));
        assertNull(read("Users"));
    }

    /**
     * Both boxes are filled before the fetch tap, because the screen compares the email and the
     * invoice together. The screen is returned so callers can ask which activity it started.
     */
    private static coinNotReflect fetch(String email, String invoice) {
        coinNotReflect screen = start(coinNotReflect.class);
        ((EditText) screen.findViewById(R.id.editTextUsernameId)).setText(email);
        ((EditText) screen.findViewById(R.id.passtextId)).setText(invoice);
        click(screen, R.id.fetchCoinButtonId);
        return screen;
    }

    @Test
    public void anUnusedInvoiceAddsItsCoinsOnce() {
        String uid = signIn("ada", 100);
        // The invoice record carries the amount to credit, the owning email and an updated flag;
        // "no" marks it as not yet claimed.
        Map<String, Object> invoice = new HashMap<>();
        invoice.put("amount", 250);
        invoice.put("email", "ada@mail.test");
        invoice.put("updated", "no");
        write("general/BoughtCoins/INV7", invoice);

        // The typed email differs from the stored one only in letter case and is still accepted.
        // The credit is 100 + 250 = 350, the flag flips to "yes" and the home screen opens.
        coinNotReflect screen = fetch("Ada@mail.test", "INV7");
        assertEquals("350", read("Users/" + uid + "/Coins"));
        assertEquals("yes", read("general/BoughtCoins/INV7/updated"));
        assertTrue(ShadowToast.showedToast("Coin Updated"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A second claim is refused because the flag is now "yes", and a different email is
        // refused as a mismatch; the trailing space in the first toast text is part of what is
        // shown.
        fetch("ada@mail.test", "INV7");
        assertEquals("Invoice Already used ", ShadowToast.getTextOfLatestToast());
        fetch("bob@mail.test", "INV7");
        assertEquals("Email and Invoice doesn't match", ShadowToast.getTextOfLatestToast());
        // Neither refused claim changes the balance.
        assertEquals("350", read("Users/" + uid + "/Coins"));
    }

    @Test
    public void downloadOpensTheStoredLinkOrSaysNoneIsAvailable() {
        // The link is read again at each click, so changing it between clicks changes the outcome
        // without restarting the screen.
        write("general/PcCoins/downloadLink", "https://dl.cardgame.example/cardAfrik.apk");
        moneyPlay screen = start(moneyPlay.class);
        click(screen, R.id.downloadButtonId);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://dl.cardgame.example/cardAfrik.apk", open.getDataString());

        // The literal "None" is the value that turns the download off: a toast is shown and no
        // activity starts.
        write("general/PcCoins/downloadLink", "None");
        click(screen, R.id.downloadButtonId);
        assertEquals("Download Not available at this time", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
