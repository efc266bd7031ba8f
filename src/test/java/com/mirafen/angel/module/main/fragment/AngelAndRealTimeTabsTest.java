/*
 * Switches MainActivity between the angel and real-time bottom tabs and checks that each tab's
 * fragment, found by its tag, shows its title, and that the previous one is hidden rather than
 * removed.
 */
package com.mirafen.angel.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.main.MainActivity;

import org.junit.Test;

public class AngelAndRealTimeTabsTest extends AppTestSupport {

    /** The angel and real-time bottom tabs each show their page with its title. */
    @Test
    public void eachTabShowsItsTitle() {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_angel).performClick();
        // The fragment switch is posted to the main looper, so the looper is idled before looking
        // the fragment up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment angel = main.getSupportFragmentManager().findFragmentByTag("TAG_PAGE_ANGEL");
        assertEquals("天使", ((TextView) angel.getView().findViewById(R.id.toolbar_title)).getText().toString());
        main.findViewById(R.id.radio_old).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment old = main.getSupportFragmentManager().findFragmentByTag("TAG_PAGE_OLD");
        assertEquals("实时", ((TextView) old.getView().findViewById(R.id.toolbar_title)).getText().toString());
        // The angel fragment is still held by the manager after switching, only hidden.
        assertTrue(angel.isHidden());
    }
}
