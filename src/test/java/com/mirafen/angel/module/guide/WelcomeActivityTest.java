/*
 * Drives the simulated clock to check that the welcome screen starts LoginActivity and finishes
 * itself only once about one second has passed, not before.
 */
package com.mirafen.angel.module.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.module.login.LoginActivity;

import org.junit.Test;

public class WelcomeActivityTest extends AppTestSupport {

    /** The welcome screen shows, and after one second the login screen opens. */
    @Test
    public void opensLoginAfterOneSecond() {
        WelcomeActivity activity = start(WelcomeActivity.class);
        advance(900);
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());

        // 900 + 200 = 1100 ms has now passed the one-second mark, so both the start of
        // LoginActivity and the finish must already have happened.
        advance(200);
        nextStarted(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }
}
