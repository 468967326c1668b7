/*
 * Launches the Splash activity under Robolectric and checks, through follow(), which activity the
 * start ends on: Login when nobody is signed in, and MainActivity with MainActivity.isShiftActive
 * set when runner db3 is signed in with signedIn before the launch.
 */
package com.nordavex.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void nobodySignedInEndsOnLogin() throws Exception {
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Login.class, follow().getClass());
    }

    @Test
    public void anAvailableRunnerEndsOnTheMainScreenWithHisShiftOn() throws Exception {
        signedIn("db3");
        Robolectric.buildActivity(Splash.class).setup();
        Activity main = follow();
        assertEquals(MainActivity.class, main.getClass());
        waitFor(() -> ((UnlockBar) main.findViewById(R.id.unlock)).getText().equals("Turn Off Shift"));
        assertTrue(MainActivity.isShiftActive);
    }
}
