package com.valdetra.cardAfrik;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnlineHubTest extends AppTest {

    @Test
    public void onlineSendsSignedOutUserToLogInAndShowsSignedInUserTheHub() throws Exception {
        MainActivity home = start(MainActivity.class);
        click(home, R.id.onlineButtonId);
        Activity hub = follow(home);
        assertTrue(hub.isFinishing());
        assertTrue(follow(hub) instanceof LogIn);

        signIn("ada", 1000);
        click(home, R.id.onlineButtonId);
        hub = follow(home);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.fragCompeteId).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.gamesInPlayLinearId).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.onlineNewsList).getVisibility());
        click(hub, R.id.onlineNewsButton);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.onlineNewsList).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.onlineChatList).getVisibility());

        click(hub, R.id.fragSearchId);
        assertTrue(hub.isFinishing());
        assertEquals(search.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.fragOfflineId);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
