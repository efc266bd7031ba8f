/*
 * Tests account management, reached from the mine tab. A new avatar is uploaded to the backend and
 * the tab reloads it once it gets the result. The font-scale seek bar is stored and applied to
 * screens opened afterwards. Six taps on the name reveal a debug panel. Leaving the screen
 * schedules an app restart only when the scale changed. The restart is detected by the time of the
 * last task scheduled on the main looper, since running it would end the process.
 */
package com.mirafen.angel.module.mine.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.common.TakePhotosActivity;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.fragment.MineFragmentTest;
import com.mirafen.angel.util.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.BackendServer;

public class AccountManageActivityTest extends AppTestSupport {

    /** Avatar change from the mine tab reaches the backend and the tab reloads it. */
    @Test
    public void changesAvatarAndMineTabReloads() throws Exception {
        final MainActivity main = MineFragmentTest.openMineTab();
        main.findViewById(R.id.avatar_image).performClick();
        Intent open = nextStarted(main, AccountManageActivity.class);
        final AccountManageActivity account = start(AccountManageActivity.class, open);
        // The account screen loads the user from the backend, so the name appearing is the signal
        // to go on.
        waitFor(() -> "张护工".equals(((TextView) account.findViewById(R.id.content_first_tv)).getText().toString()));

        account.findViewById(R.id.tvAvatarEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_photo).performClick();
        Intent pick = nextStarted(account, TakePhotosActivity.class);
        // Choosing a photo starts TakePhotosActivity with type 2, which the test then bypasses by
        // supplying the result itself.
        assertEquals(2, pick.getIntExtra("TakePhoto_type", 0));

        // An 8×8 PNG is written to the cache and its path returned as if TakePhotosActivity had
        // produced it.
        File image = new File(account.getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("TakePhotosActivity_image", image.getPath()));
        // The screen sets RESULT_OK only once the upload has been answered, so this waits for the
        // whole round trip.
        waitFor(() -> shadowOf(account).getResultCode() == Activity.RESULT_OK);
        String url = BackendServer.member("13800000001").image;
        // The backend file, named by the last segment of the new image URL, must hold the same
        // bytes.
        assertArrayEquals(Files.readAllBytes(image.toPath()), BackendServer.file(url.substring(url.lastIndexOf('/') + 1)));

        // The mine tab has not reloaded yet; it does so only when it gets the result.
        assertNull(((ImageView) main.findViewById(R.id.avatar_image)).getDrawable());
        // Delivering RESULT_OK for the launching intent is what makes MainActivity reload the
        // avatar.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        final ImageView avatar = main.findViewById(R.id.avatar_image);
        waitFor(() -> avatar.getDrawable() != null);
    }

    /** The seek bar stores the factor, a screen opened afterwards shows scaled text; reset
     *  row; six quick taps show the debug panel; leaving restarts the app only when the factor changed. */
    @Test
    public void fontResetRowAndDebugPanel() {
        // A controller is kept so the screen can be destroyed later, which is when the restart
        // decision is made.
        ActivityController<AccountManageActivity> controller = Robolectric.buildActivity(AccountManageActivity.class).setup();
        AccountManageActivity account = controller.get();
        // The base size is measured at the starting progress of 3, which corresponds to a factor
        // of 1.3.
        float base = ((TextView) start(CheckNewActivity.class).findViewById(R.id.tvTitle)).getTextSize();
        SeekBar bar = account.findViewById(R.id.sbPersonalSettingTextSize);
        assertEquals(3, bar.getProgress());
        bar.setProgress(7);
        assertEquals(1.7f, PrefsStore.getFloat("text.fontscale", 0f), 0.001f);
        float scaled = ((TextView) start(CheckNewActivity.class).findViewById(R.id.tvTitle)).getTextSize();
        // Progress maps to a factor of 1 + progress / 10, so 7 gives 1.7. A title of 26px at 1.3
        // becomes 26 / 1.3 × 1.7 = 34px.
        assertEquals(base / 1.3f * 1.7f, scaled, 0.01f);

        account.findViewById(R.id.ll_reset_password).performClick();
        nextStarted(account, ResetPasswordActivity.class);

        View name = account.findViewById(R.id.content_first_tv);
        View panel = account.findViewById(R.id.debug_panel);
        // Five taps leave the panel hidden and the sixth shows it.
        for (int i = 0; i < 5; i++) name.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        name.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // set back to where it was: leaving schedules no restart
        bar.setProgress(3);
        controller.destroy();
        long now = SystemClock.uptimeMillis();
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() < now + 400);
        // changed: the restart is posted 400 ms on (and is not let run here: it kills the process)
        controller = Robolectric.buildActivity(AccountManageActivity.class).setup();
        ((SeekBar) controller.get().findViewById(R.id.sbPersonalSettingTextSize)).setProgress(5);
        controller.destroy();
        assertEquals(SystemClock.uptimeMillis() + 400, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
    }
}
