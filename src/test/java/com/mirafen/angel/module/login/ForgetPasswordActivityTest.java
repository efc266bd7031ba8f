/*
 * Runs the forgotten-password flow end to end against the test backend, from the login screen's
 * link through the field checks and a rejected code to a successful reset. The accepted reset is
 * then confirmed through direct login calls, bypassing the UI. It reuses LoginActivityTest's type
 * and clickToast helpers. It relies on BackendServer recording the last code it sent per mobile
 * and type, which the test reads back as a real user would read an SMS.
 */
package com.mirafen.angel.module.login;

import static com.mirafen.angel.module.login.LoginActivityTest.clickToast;
import static com.mirafen.angel.module.login.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.bean.login.LoginReq;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.util.crypto.Md5Utils;

import org.junit.Test;

import backend.BackendServer;

public class ForgetPasswordActivityTest extends AppTestSupport {

    /**
     * Calls the login API straight through ApiClient's singleton service, blocking for the first
     * response. The password is MD5-hashed here as the request expects, so the returned code shows
     * whether the backend accepts this mobile and password pair.
     */
    static String loginCode(String mobile, String password) {
        LoginReq req = new LoginReq();
        req.setMobile(mobile);
        req.setPassword(Md5Utils.md5(password));
        return ApiClient.getInstance().getApiService().login(req).blockingFirst().getCode();
    }

    /** The code sent for the mobile (type 2) sets its new password; the old one stops working. */
    @Test
    public void resetsThePasswordOfTheMobileTheCodeWasSentTo() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.forgetPasswordText).performClick();
        // The intent that LoginActivity fired is captured and used to launch
        // ForgetPasswordActivity, so the screen gets exactly the extras the login screen sent.
        final ForgetPasswordActivity activity = start(ForgetPasswordActivity.class,
                nextStarted(login, ForgetPasswordActivity.class));
        clickToast(activity, R.id.getCodeButton, R.string.mobile_not_empty);
        type(activity, R.id.mobileInput, "13800000002");
        activity.findViewById(R.id.getCodeButton).performClick();
        // Sending the code is asynchronous, so this polls until the backend has recorded a type-2
        // code for this mobile.
        waitFor(() -> BackendServer.lastCode("13800000002", 2) != null);
        String code = BackendServer.lastCode("13800000002", 2);
        // Picks a code guaranteed to differ from the real one: if the backend sent "000000",
        // "111111" is typed instead, otherwise "000000".
        type(activity, R.id.validateCodeInput, code.equals("000000") ? "111111" : "000000");
        type(activity, R.id.passwordInput, "777777");
        clickToast(activity, R.id.submitButton, R.string.confirm_password_not_empty);
        type(activity, R.id.confirmPasswordInput, "777778");
        clickToast(activity, R.id.submitButton, R.string.confirm_password_different);
        type(activity, R.id.confirmPasswordInput, "777777");
        activity.findViewById(R.id.submitButton).performClick();
        // The wrong code passes the local checks but the backend rejects it, so its message is
        // shown and the screen stays open.
        waitForToast("验证码错误");
        assertFalse(activity.isFinishing());

        type(activity, R.id.validateCodeInput, code);
        activity.findViewById(R.id.submitButton).performClick();
        waitFor(activity::isFinishing);
        // After the reset, 654321 is refused and 777777 accepted for the changed mobile, while
        // 13800000001 still logs in with 123456.
        assertEquals(BackendServer.FAILURE, loginCode("13800000002", "654321"));
        assertEquals(BackendServer.SUCCESS, loginCode("13800000002", "777777"));
        assertEquals(BackendServer.SUCCESS, loginCode("13800000001", "123456"));
    }
}
