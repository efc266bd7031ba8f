/*
 * Drives a password reset from start to finish against BackendServer. A logged-in user reaches the
 * reset screen from account management and reads the type-2 code that the backend recorded for the
 * phone. The test then checks three things: the screen's own check on mismatched passwords, that a
 * code sent to one phone cannot reset a different phone typed in later, and that only the right
 * phone's stored MD5 password changes.
 */
package com.mirafen.angel.module.mine.activity;

import static com.mirafen.angel.module.login.LoginActivityTest.clickToast;
import static com.mirafen.angel.module.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.util.crypto.Md5Utils;

import org.junit.Test;

import backend.BackendServer;

public class ResetPasswordActivityTest extends AppTestSupport {

    /** Logged in, account management's row opens the reset; the code (type 2) sets the new password. */
    @Test
    public void resetsThePassword() {
        login("13800000001", "123456");
        AccountManageActivity account = start(AccountManageActivity.class);
        account.findViewById(R.id.ll_reset_password).performClick();
        // The reset screen is started from the intent that the click queued, so it receives
        // whatever extras account management put in.
        final ResetPasswordActivity activity = start(ResetPasswordActivity.class,
                nextStarted(account, ResetPasswordActivity.class));
        type(activity, R.id.et_account, "13800000001");
        activity.findViewById(R.id.tv_get_verify_code).performClick();
        // The code is sent asynchronously, so reading it before the backend records it would type
        // null into the field.
        waitFor(() -> BackendServer.lastCode("13800000001", 2) != null);
        type(activity, R.id.et_reset_verify_code, BackendServer.lastCode("13800000001", 2));
        type(activity, R.id.et_reset_new_password, "888888");
        type(activity, R.id.et_reset_enter_password_again, "888889");
        // The confirmation differs from the new password by one digit, so submitting must show the
        // mismatch hint.
        clickToast(activity, R.id.button_send_request, R.string.hint_password_mismatch);
        type(activity, R.id.et_reset_enter_password_again, "888888");
        // the code resets only the phone it was sent to, not another one typed in its place
        type(activity, R.id.et_account, "13800000002");
        activity.findViewById(R.id.button_send_request).performClick();
        waitForToast("验证码错误");
        // After the refused request both stored passwords are still their old values, compared as
        // the MD5 digests the backend keeps.
        assertEquals(Md5Utils.md5("654321"), BackendServer.member("13800000002").password);
        assertEquals(Md5Utils.md5("123456"), BackendServer.member("13800000001").password);
        type(activity, R.id.et_account, "13800000001");
        activity.findViewById(R.id.button_send_request).performClick();
        // The screen finishing marks a successful reset, so the backend is read only after that.
        waitFor(activity::isFinishing);
        assertEquals(Md5Utils.md5("888888"), BackendServer.member("13800000001").password);
    }
}
