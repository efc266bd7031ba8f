/*
 * Opens the check-for-new-version screen through the shared test support and checks that the
 * version line is visible and the title holds the expected text as soon as the screen starts.
 */
package com.mirafen.angel.module.mine.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;

import org.junit.Test;

public class CheckNewActivityTest extends AppTestSupport {

    /** The screen opens with its title and the version line it makes visible. */
    @Test
    public void opensWithItsViews() {
        CheckNewActivity activity = start(CheckNewActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_version_tv).getVisibility());
        assertEquals("检查新版本", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
