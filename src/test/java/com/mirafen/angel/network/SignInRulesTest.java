package com.mirafen.angel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.login.LoginReq;
import com.mirafen.angel.bean.login.ResetPasswordReq;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyLoginReq;
import com.mirafen.angel.util.crypto.CipherUtil;
import com.mirafen.angel.util.crypto.Md5Utils;

import org.junit.Test;

import io.reactivex.Observable;

import backend.BackendServer;

/** The backend rules the sign-in jobs rest on, asked through the app's own API and beans. */
public class SignInRulesTest extends AppTestSupport {

    private static ApiService api() {
        return ApiClient.getInstance().getApiService();
    }

    /**
     * Waits for the first emitted result and requires both the failure code and this exact
     * message, so a refusal for another reason fails the test.
     */
    private static void assertRefused(String message, Observable<? extends BaseResultBean> call) {
        BaseResultBean result = call.blockingFirst();
        assertEquals(BackendServer.FAILURE, result.getCode());
        assertEquals(message, result.getMessage());
    }

    /**
     * The ciphertext is passed through unchanged, so tests can send one that names a different
     * mobile or type than the plain fields.
     */
    private static VerifyCodeReq codeRequest(String mobile, int type, String ciphertext) {
        VerifyCodeReq req = new VerifyCodeReq();
        req.setMobile(mobile);
        req.setValidateType(type);
        req.setCiphertext(ciphertext);
        return req;
    }

    @Test
    public void wrongPasswordOrUnknownMobile() {
        LoginReq req = new LoginReq();
        req.setMobile("13800000001");
        req.setPassword(Md5Utils.md5("654321"));
        // A wrong password on a known mobile and a right password on an unknown mobile get the
        // same message.
        assertRefused("手机号或密码错误", api().login(req));
        req.setMobile("13800000009");
        req.setPassword(Md5Utils.md5("123456"));
        assertRefused("手机号或密码错误", api().login(req));
        // Neither failed login left a token on the member.
        assertNull(BackendServer.member("13800000001").token);
    }

    @Test
    public void ciphertextMustNameTheMobileAndType() throws Exception {
        // The backend decrypts the ciphertext and needs exactly "mobile:type"; here it names type
        // 1 while the request says 3.
        assertRefused("非法请求", api().sendVerifyCode(codeRequest("13800000001", 3, CipherUtil.encrypt("13800000001", 1))));
        assertRefused("非法请求", api().sendVerifyCode(codeRequest("13800000001", 3, CipherUtil.encrypt("13800000002", 3))));
        // Valid Base64 that is not an RSA block fails decryption and is refused the same way.
        assertRefused("非法请求", api().sendVerifyCode(codeRequest("13800000001", 3, "bm90IFJTQQ==")));
        // None of the refused requests recorded a code.
        assertNull(BackendServer.lastCode("13800000001", 3));
        assertEquals(BackendServer.SUCCESS, api().sendVerifyCode(
                codeRequest("13800000001", 3, CipherUtil.encrypt("13800000001", 3))).blockingFirst().getCode());
    }

    @Test
    public void codeServesOnlyItsUseAndOnlyOnce() throws Exception {
        api().sendVerifyCode(codeRequest("13800000001", 3, CipherUtil.encrypt("13800000001", 3))).blockingFirst();
        String code = BackendServer.lastCode("13800000001", 3);
        ResetPasswordReq reset = new ResetPasswordReq();
        reset.setValidateCode(code);
        reset.setPassword(Md5Utils.md5("999999"));
        // A type 3 (code login) code sent to a password reset with no mobile set is refused, and
        // the stored password stays the seeded one.
        assertRefused("验证码错误", api().resetPassword(reset));
        assertEquals(Md5Utils.md5("123456"), BackendServer.member("13800000001").password);

        VerifyLoginReq login = new VerifyLoginReq();
        login.setMobile("13800000002");
        login.setValidateCode(code);
        // The right code under another mobile is refused.
        assertRefused("验证码错误", api().login(login));
        login.setMobile("13800000001");
        assertEquals(BackendServer.SUCCESS, api().login(login).blockingFirst().getCode());
        // A successful login consumes the code, so the same request is refused the second time.
        assertRefused("验证码错误", api().login(login));
    }

    @Test
    public void unknownTokenIsRefused() {
        BaseRequestBean req = new BaseRequestBean();
        req.setMemberId(1);
        req.setToken("not-a-token");
        assertRefused("登录已失效，请重新登录", api().getUserInfo(req));
        login("13800000001", "123456");
        assertEquals(BackendServer.SUCCESS, api().getUserInfo(new BaseRequestBean()).blockingFirst().getCode());
    }
}
