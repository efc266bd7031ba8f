/*
 * Checks the mine tab: the user name and version, the four rows that open other screens, and
 * logout, which clears the token and returns to login. A following welcome pass then stays on the
 * login screen. The openMineTab helper is shared with AccountManageActivityTest, which starts from
 * the same logged-in tab.
 */
package com.mirafen.angel.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.guide.WelcomeActivity;
import com.mirafen.angel.module.login.LoginActivity;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.mine.activity.AboutUsActivity;
import com.mirafen.angel.module.mine.activity.AccountManageActivity;
import com.mirafen.angel.module.mine.activity.CheckNewActivity;
import com.mirafen.angel.module.mine.activity.SuggestionActivity;
import com.mirafen.angel.util.PrefsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MineFragmentTest extends AppTestSupport {

    /** Logs in, opens MainActivity and its mine tab, and waits for the backend's user name. */
    public static MainActivity openMineTab() {
        login("13800000001", "123456");
        final MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_mine).performClick();
        // The null check is needed because the mine fragment's view may not exist yet right after
        // the click.
        waitFor(() -> main.findViewById(R.id.user_name) != null
                && "张护工".equals(((TextView) main.findViewById(R.id.user_name)).getText().toString()));
        return main;
    }

    /** Name from the backend, version, the four rows, and logout back to login. */
    @Test
    public void showsUserOpensRowsAndLogsOut() {
        MainActivity main = openMineTab();
        assertEquals("ver 1.0.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        main.findViewById(R.id.avatar_image).performClick();
        nextStarted(main, AccountManageActivity.class);
        main.findViewById(R.id.about_layout).performClick();
        nextStarted(main, AboutUsActivity.class);
        main.findViewById(R.id.suggestion_layout).performClick();
        nextStarted(main, SuggestionActivity.class);
        main.findViewById(R.id.check_new_layout).performClick();
        nextStarted(main, CheckNewActivity.class);

        // Logout goes through a confirmation dialog, and only the confirm button clears the stored
        // token and starts LoginActivity.
        main.findViewById(R.id.logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals("", PrefsStore.getString("sp_token", ""));
        nextStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());

        // a new start passes the welcome screen and stays on login
        WelcomeActivity welcome = start(WelcomeActivity.class);
        // 1100 ms is past the welcome screen's one-second delay, so it has started LoginActivity
        // by now.
        advance(1100);
        LoginActivity login = start(LoginActivity.class, nextStarted(welcome, LoginActivity.class));
        assertFalse(login.isFinishing()); // auto-login would have finished it
    }
}
