/*
 * Logs a user in with a mobile number and an SMS code. The send-code button requests a code, and
 * on success a countdown keeps the button unclickable until the wait ends. The login button checks
 * the same number and requires a code before posting both. A successful login stores the member
 * id, token and a verify-login flag in PrefsStore, opens MainActivity and finishes with RESULT_OK.
 * A link opens RegisterActivity for users without an account.
 */
package com.mirafen.angel.module.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.login.LoginRes;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyCodeRes;
import com.mirafen.angel.bean.login.VerifyLoginReq;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.StringUtils;
import com.mirafen.angel.util.crypto.CipherUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VerifyLoginActivity extends BaseActivity {
    private ImageButton backButton;
    private EditText mobileInput;
    private TextView sendCodeView;
    private EditText verifyCodeInput;
    private Button loginButton;
    private TextView registerLink;

    /**
     * Holds at most one running countdown; it is replaced on each successful code request and
     * cancelled in onDestroy.
     */
    private LoginCodeTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_login);
        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeView = findViewById(R.id.send_code_view);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same empty and numeric checks as attemptLogin, so no code is requested
                // for a malformed number.
                String mobile = mobileInput.getText().toString();
                if (StringUtils.isEmpty(mobile)) {//手机不为空
                    showToast(getString(R.string.login_phone_empty_tip));
                    return;
                }

                if (!StringUtils.isNumeric(mobileInput.getText().toString())) {
                    showToast(getString(R.string.login_phone_tip));
                    return;
                }

                sendVerifyCode();
            }
        });

        // These are bound after the send-code listener is set, which works because that listener
        // reads mobileInput only when clicked.
        mobileInput = findViewById(R.id.register_mobile_input);
        verifyCodeInput = findViewById(R.id.register_verify_code_input);

        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        registerLink = findViewById(R.id.register_link);
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VerifyLoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Stops with a toast at the first empty or non-numeric field; the code is only required to be
     * present, not checked for length.
     */
    private void attemptLogin() {
        String mobile = mobileInput.getText().toString();
        if (StringUtils.isEmpty(mobile)) {//手机不为空
            showToast(getString(R.string.login_phone_empty_tip));
            return;
        }

        if (!StringUtils.isNumeric(mobile)) {
            showToast(getString(R.string.login_phone_tip));
            return;
        }

        String verifyCode = verifyCodeInput.getText().toString();
        if (StringUtils.isEmpty(verifyCode)){
            showToast(getString(R.string.login_phone_verifycode_empty_tip));
            return;
        }

        VerifyLoginReq verifyLoginReq = new VerifyLoginReq();
        verifyLoginReq.setMobile(mobile);
        verifyLoginReq.setValidateCode(verifyCode);
        doLogin(verifyLoginReq);
    }

    @Override
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Follows the same flow as RegisterActivity but with validate type 3, which is passed both to
     * the request and to CipherUtil.encrypt.
     */
    public void sendVerifyCode() {
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq();
        verifyCodeReq.setMobile(mobileInput.getText().toString());
        verifyCodeReq.setValidateType(3);
        try {
            verifyCodeReq.setCiphertext(CipherUtil.encrypt(verifyCodeReq.getMobile(), 3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().getApiService().sendVerifyCode(verifyCodeReq).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<VerifyCodeRes>(this) {
            @Override
            public void onSuccess(VerifyCodeRes s) {
                // a second send before the first reply: its timer stops, so only one counts down
                if (countDownTimer != null) countDownTimer.cancel();
                // Runs for 59 seconds in one-second ticks; onTick shows whole seconds by integer
                // division, so 58999 ms reads "58s".
                countDownTimer = new LoginCodeTimer(59 * 1000, 1000);
                countDownTimer.start();
            }
        });
    }

    /**
     * Only success is handled here; on success the session is saved and the user moves on to
     * MainActivity.
     */
    public void doLogin(VerifyLoginReq verifyLoginReq) {
        ApiClient.getInstance().getApiService().login(verifyLoginReq).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<LoginRes>(this) {
            @Override
            public void onSuccess(LoginRes loginRes) {
                // All three preferences are written before MainActivity is started.
                PrefsStore.putLong("sp_memberId", loginRes.getObject().getMemberId());
                PrefsStore.putString("sp_token", loginRes.getObject().getToken());
                PrefsStore.putBoolean("sp_verify_login", true);

                Intent intent = new Intent(VerifyLoginActivity.this, MainActivity.class);
                startActivity(intent);
                // The result is set before finish so that the activity which started this one
                // receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        //关闭倒计时定时器
        super.onDestroy();
        // Cancelling stops ticks from touching sendCodeView once the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Each tick greys sendCodeView, blocks clicks and shows the seconds left. onFinish restores
     * the send text, style and clickability.
     */
    class LoginCodeTimer extends CountDownTimer {

        public LoginCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeView.setText(getString(R.string.login_sendcode_text));
            sendCodeView.setBackgroundResource(R.drawable.selector_btn_deep);
            sendCodeView.setTextColor(getResources().getColor(R.color.colorPrimary));
            sendCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            sendCodeView.setBackgroundResource(R.drawable.btn_gray_3radius_bg);
            sendCodeView.setTextColor(Color.WHITE);
            sendCodeView.setClickable(false);
            sendCodeView.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
