/*
 * Resets a password through two server calls driven by buttons. The code button checks the mobile
 * number and asks the server to send a verification code, and submit checks every field and sends
 * the reset request. A successful code request starts a 59 second countdown that disables the code
 * button, shows the seconds left, then re-enables it. The timer is held in one field, so a newer
 * request or onDestroy can cancel it. A successful reset closes the screen.
 */
package com.mirafen.angel.module.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.StringUtils;
import com.mirafen.angel.util.crypto.CipherUtil;
import com.mirafen.angel.util.crypto.Md5Utils;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.login.ResetPasswordReq;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyCodeRes;
import io.reactivex.schedulers.Schedulers;

public class ForgetPasswordActivity extends BaseActivity {
    private TextView titleText;

    private ImageButton backButton;

    private LinearLayout topLayout;

    private LinearLayout bottomLayout;

    private EditText mobileInput;

    private TextView getCodeButton;

    private EditText validateCodeInput;

    private EditText passwordInput;

    private EditText confirmPasswordInput;

    private Button submitButton;

    private Button cancelButton;

    @Override
    protected void setTransparentStatusBar() {
        // On API 21 and above the content is laid out under a transparent status bar. On older
        // versions this override does nothing, and because super is not called, the base class
        // behaviour is not applied either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initViews() {
        titleText = findViewById(R.id.title);
        titleText.setText(getString(R.string.forget_password));

        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topLayout = findViewById(R.id.topLayout);
        bottomLayout = findViewById(R.id.bottomLayout);
        mobileInput = findViewById(R.id.mobileInput);

        getCodeButton = findViewById(R.id.getCodeButton);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are the same mobile checks submit runs, done here so no code is requested
                // for an empty or non-numeric number; neither place checks the length.
                if (StringUtils.isEmpty(mobileInput.getText().toString())) {
                    showToast(getString(R.string.mobile_not_empty));
                    return;
                }

                if (!StringUtils.isNumeric(mobileInput.getText().toString())) {
                    showToast(getString(R.string.mobile_invalid));
                    return;
                }

                requestVerifyCode();
            }
        });

        validateCodeInput = findViewById(R.id.validateCodeInput);
        passwordInput = findViewById(R.id.passwordInput);
        confirmPasswordInput = findViewById(R.id.confirmPasswordInput);

        submitButton = findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        cancelButton = findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, so the user sees exactly one toast. Only
     * mobile, code and password reach the request; the confirmation only has to match.
     */
    private void submit() {
        String mobile = mobileInput.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showToast(getString(R.string.mobile_not_empty));
            return;
        }

        if (!StringUtils.isNumeric(mobile)) {
            showToast(getString(R.string.mobile_invalid));
            return;
        }

        String validateCode = validateCodeInput.getText().toString();
        if (StringUtils.isEmpty(validateCode)) {
            showToast(getString(R.string.validate_code_not_empty));
            return;
        }

        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showToast(getString(R.string.password_not_empty));
            return;
        }

        // Length is measured after trimming, but the untrimmed text is what gets hashed and
        // compared: "123456 " passes with 7 characters, while " 1234 " trims to 4 and is rejected.
        if (password.trim().length() != 6) {
            showToast(getString(R.string.password_invalid));
            return;
        }

        String confirmPassword = confirmPasswordInput.getText().toString();
        if (StringUtils.isEmpty(confirmPassword)) {
            showToast(getString(R.string.confirm_password_not_empty));
            return;
        }

        if (confirmPassword.trim().length() != 6) {
            showToast(getString(R.string.confirm_password_invalid));
            return;
        }

        // The comparison is exact and untrimmed, so a trailing space on only one field fails here
        // even though both passed the length checks.
        if (!confirmPassword.equals(password)) {
            showToast(getString(R.string.confirm_password_different));
            return;
        }

        ResetPasswordReq req = new ResetPasswordReq();
        req.setMobile(mobile);
        // Only the MD5 hash of the password is sent; the mobile and code go as typed.
        req.setPassword(Md5Utils.md5(password));
        req.setValidateCode(validateCode);

        resetPassword(req);
    }

    /**
     * Work runs on the io scheduler and the result arrives on the main thread, so finish can be
     * called directly; on success the user returns to whatever screen launched this one.
     */
    public void resetPassword(ResetPasswordReq req) {
        ApiClient.getInstance().getApiService().resetPassword(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResultBean>(this) {
                    @Override
                    public void onSuccess(BaseResultBean data) {
                        finish();
                    }
                });
    }

    public void requestVerifyCode() {
        VerifyCodeReq req = new VerifyCodeReq();
        req.setMobile(mobileInput.getText().toString());
        req.setValidateType(2);
        // An encryption failure is only printed. The request is still sent, without this method
        // having set a ciphertext.
        try {
            req.setCiphertext(CipherUtil.encrypt(req.getMobile(), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().getApiService().sendVerifyCode(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<VerifyCodeRes>(this) {
                    @Override
                    public void onSuccess(VerifyCodeRes data) {
                        // a second send before the first reply: its timer stops, so only one counts down
                        if (countDownTimer != null) countDownTimer.cancel();
                        // 59,000 ms with a 1,000 ms interval gives roughly one tick per second,
                        // each showing the whole seconds left.
                        countDownTimer = new CodeCountDownTimer(59 * 1000, 1 * 1000);
                        countDownTimer.start();
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks or onFinish from touching the views after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Null until the first successful code request, and replaced on each later one.
     */
    private CodeCountDownTimer countDownTimer;

    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the label, enabled look, colour and clickability that onTick changed.
            getCodeButton.setText(getString(R.string.get_code));
            getCodeButton.setBackgroundResource(R.drawable.btn_get_code_shape_selector);
            getCodeButton.setTextColor(getResources().getColor(R.color.blue));
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The button becomes unclickable only from the first tick, not when the request is
            // sent, so a tap while a request is in flight starts another one.
            getCodeButton.setBackgroundResource(R.drawable.btn_dis_get_code_shape);
            getCodeButton.setTextColor(Color.WHITE);
            getCodeButton.setClickable(false);
            // Integer division truncates: 58,400 ms left shows "58s".
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
