/*
 * Covers the login screen: the agreement dialog that gates first use, the ordered local field
 * checks of password login, the backend's answer, the saved session, and code login through
 * VerifyLoginActivity. Everything runs against the test backend. Stored session values are read
 * back from PrefsStore, and the agreement version from AgreementPrefs. The static type and
 * clickToast helpers are shared with the other login tests.
 */
package com.mirafen.angel.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.dialog.AgreementCancelDialog;
import com.mirafen.angel.dialog.AgreementDialog;
import com.mirafen.angel.module.common.CommonAgreementActivity;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.util.AgreementPrefs;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.view.TextScroll;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class LoginActivityTest extends AppTestSupport {

    /**
     * Sets the text directly on the EditText rather than sending key events, replacing whatever
     * the field held.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and checks the toast it gives at once. */
    public static void clickToast(Activity activity, int id, int message) {
        // The toast is read right after the click, so this only fits checks the screen makes
        // synchronously, not messages that arrive from the backend.
        activity.findViewById(id).performClick();
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores -1, which differs from the version code saved on agreeing, so that starting
     * LoginActivity shows the AgreementDialog.
     */
    private static LoginActivity startWithoutAgreement() {
        AgreementPrefs.getInstance().setAgreementVersion(-1);
        return start(LoginActivity.class);
    }

    /** The text must be read to its end before agree works; agreeing is kept; the links open the pages. */
    @Test
    public void agreementDialogAgreedOnceReadToTheEnd() {
        LoginActivity activity = startWithoutAgreement();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog && dialog.isShowing());
        final TextScroll scroll = dialog.findViewById(R.id.commentScroll);
        // The scroll math below needs a laid-out view, so this waits until the scroll view has a
        // height.
        waitFor(() -> scroll.getHeight() > 0);
        TextView agree = dialog.findViewById(R.id.agree);
        assertFalse(agree.isClickable());
        // The furthest scroll is the child's height minus the view's height. Stopping one pixel
        // short of it, for example 1499 for a 2000 child in a 500 view, must leave agree disabled.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight() - 1);
        assertFalse(agree.isClickable());
        // Scrolling to the child's full height reaches the bottom, which is what makes agree
        // clickable.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
        assertTrue(agree.isClickable());

        dialog.findViewById(R.id.agreement_link_primary).performClick();
        Intent page = nextStarted(activity, CommonAgreementActivity.class);
        // Only the first link's page is actually launched, to check that the title and the
        // WebView's loaded URL come from the extras. The second link is checked by its extras
        // alone.
        CommonAgreementActivity shown = start(CommonAgreementActivity.class, page);
        assertEquals("用户协议", ((TextView) shown.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("file:///android_asset/agreement.html",
                shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl());
        dialog.findViewById(R.id.agreement_link_secondary).performClick();
        page = nextStarted(activity, CommonAgreementActivity.class);
        assertEquals("隐私政策", page.getStringExtra("params_title"));
        assertEquals("file:///android_asset/privacy.html", page.getStringExtra("params_url"));

        agree.performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the app's version code, and that stored value is what suppresses the
        // dialog on later starts.
        assertEquals(BaseApplication.getInstance().getVersionCode(), AgreementPrefs.getInstance().getAgreementVersion());
        // The shadow's record is cleared so that a null latest dialog proves the new LoginActivity
        // showed none.
        ShadowDialog.reset();
        start(LoginActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Rejecting asks again; agreeing there goes back to the text, rejecting there ends the app. */
    @Test
    public void agreementRejected() {
        LoginActivity activity = startWithoutAgreement();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.reject).performClick();
        Dialog cancelDialog = ShadowDialog.getLatestDialog();
        assertTrue(cancelDialog instanceof AgreementCancelDialog && cancelDialog.isShowing());
        cancelDialog.findViewById(R.id.agree).performClick();
        assertFalse(cancelDialog.isShowing());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The same AgreementCancelDialog instance is shown again, so the second reject reuses it
        // rather than building a new one.
        dialog.findViewById(R.id.reject).performClick();
        assertTrue(cancelDialog.isShowing());
        cancelDialog.findViewById(R.id.reject).performClick();
        assertTrue(activity.isFinishing());
        // Rejecting twice ends the activity without storing any agreement.
        assertEquals(-1, AgreementPrefs.getInstance().getAgreementVersion());
    }

    /** Each slip gives its toast, a wrong password the backend's; the right one logs in, and stays logged in. */
    @Test
    public void passwordLogin() {
        // Each click fails on the first unmet rule, in order: empty mobile, invalid mobile (a
        // letter in it), empty password, a too-short five-digit password, and an unticked
        // agreement.
        final LoginActivity activity = start(LoginActivity.class);
        clickToast(activity, R.id.loginButton, R.string.mobile_not_empty);
        type(activity, R.id.mobileInput, "1380000000a");
        clickToast(activity, R.id.loginButton, R.string.mobile_invalid);
        type(activity, R.id.mobileInput, "13800000001");
        clickToast(activity, R.id.loginButton, R.string.password_not_empty);
        type(activity, R.id.passwordInput, "12345");
        clickToast(activity, R.id.loginButton, R.string.password_invalid);
        type(activity, R.id.passwordInput, "654321");
        clickToast(activity, R.id.loginButton, R.string.not_agree);
        activity.findViewById(R.id.agreeCheckbox).performClick();
        activity.findViewById(R.id.loginButton).performClick();
        // All local checks pass here, so the request reaches the backend, whose refusal of 654321
        // is shown as its own message.
        waitForToast("手机号或密码错误");
        assertFalse(activity.isFinishing());

        type(activity, R.id.passwordInput, "123456");
        activity.findViewById(R.id.loginButton).performClick();
        // A successful login finishes the screen, opens MainActivity and saves member id 1, the
        // backend's token and the mobile.
        waitFor(activity::isFinishing);
        nextStarted(activity, MainActivity.class);
        assertEquals(1L, PrefsStore.getLong("sp_memberId", 0L));
        assertEquals(BackendServer.member("13800000001").token, PrefsStore.getString("sp_token", ""));
        assertEquals("13800000001", PrefsStore.getString("sp_mobile", ""));

        // With a session saved, a fresh LoginActivity finishes at once and forwards to
        // MainActivity without asking again.
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        nextStarted(again, MainActivity.class);
    }

    /** The code sent for code login (type 3) logs in; a wrong one gives the backend's message. */
    @Test
    public void codeLogin() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.verifyLoginButton).performClick();
        Intent intent = nextStarted(login, VerifyLoginActivity.class);
        final VerifyLoginActivity activity = start(VerifyLoginActivity.class, intent);
        // An empty mobile is rejected locally before any code is requested.
        clickToast(activity, R.id.send_code_view, R.string.login_phone_empty_tip);
        type(activity, R.id.register_mobile_input, "13800000002");
        activity.findViewById(R.id.send_code_view).performClick();
        waitFor(() -> BackendServer.lastCode("13800000002", 3) != null);
        // As in the reset test, a wrong code is chosen by avoiding the real type-3 code.
        type(activity, R.id.register_verify_code_input, "000000".equals(BackendServer.lastCode("13800000002", 3)) ? "111111" : "000000");
        activity.findViewById(R.id.login_button).performClick();
        waitForToast("验证码错误");

        type(activity, R.id.register_verify_code_input, BackendServer.lastCode("13800000002", 3));
        activity.findViewById(R.id.login_button).performClick();
        waitFor(activity::isFinishing);
        nextStarted(activity, MainActivity.class);
        // Member 13800000002 maps to id 2 in the test backend, so the saved id shows which account
        // logged in.
        assertEquals(2L, PrefsStore.getLong("sp_memberId", 0L));
        assertEquals(BackendServer.member("13800000002").token, PrefsStore.getString("sp_token", ""));
        // VerifyLoginActivity's result code is handed back to the LoginActivity that started it,
        // which then finishes as well.
        shadowOf(login).receiveResult(intent, shadowOf(activity).getResultCode(), null);
        assertTrue(login.isFinishing());
    }
}
