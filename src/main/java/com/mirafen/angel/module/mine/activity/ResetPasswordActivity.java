/*
 * Resets a password through phone verification. The user asks for a code, which starts a 59-second
 * countdown on the request button, then submits the phone, the code and the new password twice.
 * submitReset checks the fields in order and stops with a toast at the first problem. When all
 * checks pass, it sends the phone, the code and an MD5 hash of the password, and the screen closes
 * on success. The timer is the only state shared by the code request, its ticks and onDestroy.
 */
package com.mirafen.angel.module.mine.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.StringUtils;
import com.mirafen.angel.util.crypto.CipherUtil;
import com.mirafen.angel.util.crypto.Md5Utils;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.login.ResetPasswordReq;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyCodeRes;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ResetPasswordActivity extends BaseActivity {
    private TextView titleView;
    private ImageButton backButton;

    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private EditText phoneInput;
    private TextView getCodeView;
    private EditText codeInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button submitButton;
    private Button cancelButton;

    /**
     * Countdown from the most recent successful code request; it is null until the first one and
     * is cancelled in onDestroy.
     */
    private VerifyCodeTimer countDownTimer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.reset_password));
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phoneLayout = findViewById(R.id.ll_reset_password);
        codeLayout = findViewById(R.id.ll_reset_verify_code);
        phoneInput = findViewById(R.id.et_account);
        getCodeView = findViewById(R.id.tv_get_verify_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is checked before a code is requested, first for empty and then for
                // non-numeric, each with its own toast, so no request is sent with a missing
                // number or one containing letters.
                if(StringUtils.isEmpty(phoneInput.getText().toString())){
                    showToast(getString(R.string.hint_phone_number));
                    return;
                }
                if(!StringUtils.isNumeric(phoneInput.getText().toString())){
                    showToast(getString(R.string.hint_phone_format_error));
                    return;
                }

                sendVerifyCode();
            }
        });
        codeInput = findViewById(R.id.et_reset_verify_code);
        newPasswordInput = findViewById(R.id.et_reset_new_password);
        confirmPasswordInput = findViewById(R.id.et_reset_enter_password_again);

        submitButton = findViewById(R.id.button_send_request);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitReset();
            }
        });

        cancelButton = findViewById(R.id.button_cancel_request);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // On this screen only the title is scaled by the stored font factor.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * factor);
    }

    private void submitReset() {
        // phone
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            showToast(getString(R.string.hint_phone_number));
            return;
        } else if (!StringUtils.isNumeric(phone)) {
            showToast(getString(R.string.hint_phone_format_error));
            return;
        }

        // code
        String code = codeInput.getText().toString();
        if (StringUtils.isEmpty(code)) {
            showToast(getString(R.string.hint_password_verification_code));
            return;
        }

        // new password
        String newPassword = newPasswordInput.getText().toString();
        if (StringUtils.isEmpty(newPassword)) {
            showToast(getString(R.string.hint_new_password));
            return;
        } else if(newPassword.trim().length() != 6){
            showToast(getString(R.string.toast_please_input_password_length));
            return;
        }

        // password confirm
        String reNewPassword = confirmPasswordInput.getText().toString();
        if (StringUtils.isEmpty(reNewPassword)) {
            showToast(getString(R.string.hint_password));
            return;
        } else if(reNewPassword.trim().length() != 6){
            showToast(getString(R.string.hint_password_length));
            return;
        }else if(!reNewPassword.equals(newPassword)){
            showToast(getString(R.string.hint_password_mismatch));
            return;
        }

        ResetPasswordReq resetReq = new ResetPasswordReq();
        resetReq.setMobile(phone);
        // The request carries the MD5 of the new password instead of the typed text; the phone and
        // code go as typed.
        resetReq.setPassword(Md5Utils.md5(newPassword));
        resetReq.setValidateCode(code);
        resetPassword(resetReq);
    }

    @Override
    protected void setTransparentStatusBar() {
        // Overrides BaseActivity's status-bar hook: on Lollipop and later the bar takes
        // colorAccent, and on older versions nothing is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }
    }

    public void resetPassword(ResetPasswordReq resetReq) {
        ApiClient.getInstance().getApiService().resetPassword(resetReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResultBean>(this) {
                    @Override
                    public void onSuccess(BaseResultBean data) {
                        // The screen closes only when the server accepts the reset; otherwise
                        // onSuccess does not run and the form stays filled.
                        finish();
                    }
                });
    }

    public void sendVerifyCode() {
        VerifyCodeReq codeReq = new VerifyCodeReq();
        codeReq.setMobile(phoneInput.getText().toString());
        codeReq.setValidateType(2);

        // If encryption throws, the trace is printed and the request is still sent, with the
        // ciphertext left as the bean holds it.
        try {
            codeReq.setCiphertext(CipherUtil.encrypt(codeReq.getMobile(), 2));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().getApiService().sendVerifyCode(codeReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<VerifyCodeRes>(this) {
                    @Override
                    public void onSuccess(VerifyCodeRes data) {
                        // a second send before the first reply: its timer stops, so only one counts down
                        if (countDownTimer != null) countDownTimer.cancel();
                        // The countdown starts only once the server confirms the send, so a failed
                        // request leaves the button usable straight away.
                        countDownTimer = new VerifyCodeTimer(59000, 1000);
                        countDownTimer.start();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks from writing to getCodeView after the screen is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Non-static inner class, so its callbacks reach the activity's getCodeView and resources
     * directly. Each tick greys out and locks the button, and onFinish restores the blue style,
     * the original label and clickability.
     */
    class VerifyCodeTimer extends CountDownTimer {
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeView.setText(getString(R.string.msg_register_manage_get_verify_code));
            getCodeView.setBackgroundResource(R.drawable.radius_4_mainbutton_bg);
            getCodeView.setTextColor(getResources().getColor(R.color.bule_text));
            getCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeView.setBackgroundResource(R.drawable.radius_4_gray_bg);
            getCodeView.setTextColor(Color.WHITE);
            getCodeView.setClickable(false);
            // Integer division drops the fraction: with 42,500 ms left the label shows 42500 /
            // 1000 = "42s".
            getCodeView.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
