/*
 * Entry screen for signing in. onCreate first tries autoLogin, which leaves this screen when an
 * earlier successful login saved a member id and token. It then wires the views and, unless
 * already finishing, shows the agreement dialog when the accepted agreement version differs from
 * the app version code. A password login checks the input and the agreement checkbox, sends the
 * MD5-hashed password, and on success stores mobile, member id and token before opening the main
 * screen. Verification-code login, registration and password reset are separate screens started
 * from here.
 */
package com.mirafen.angel.module.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.util.AgreementNavigator;
import com.mirafen.angel.util.AgreementPrefs;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.StringUtils;
import com.mirafen.angel.util.crypto.Md5Utils;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.base.PermissionManager;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.bean.login.LoginReq;
import com.mirafen.angel.bean.login.LoginRes;
import com.mirafen.angel.dialog.AgreementCancelDialog;
import com.mirafen.angel.dialog.AgreementDialog;
import com.mirafen.angel.module.main.MainActivity;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LoginActivity extends BaseActivity {
    private ImageButton backButton;

    private EditText mobileInput;

    private EditText passwordInput;

    private TextView forgetPasswordText;

    private Button loginButton;

    private Button verifyLoginButton;

    private TextView registerText;

    private ImageView agreeCheckbox;

    private TextView userAgreementText;

    private TextView privacyPolicyText;

    private AgreementDialog agreementDialog;

    private AgreementCancelDialog agreementCancelDialog;

    /**
     * Starts unchecked on every creation; login refuses to send until the checkbox flips it to
     * true.
     */
    private boolean agreed = false;

    @Override
    protected void setTransparentStatusBar() {
        // Same as the reset screen: a transparent status bar with content behind it on API 21 and
        // above, and nothing at all on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void showAgreementDialog() {
        final int appVersion = BaseApplication.getInstance().getVersionCode();
        int agreementVersion = AgreementPrefs.getInstance().getAgreementVersion();
        // Shown when no version is stored or the stored one differs from the current build. For
        // example, a stored 3 with version code 4 shows the dialog again, and accepting on version
        // 4 stores 4 so later launches skip it.
        if (agreementVersion == -1 || agreementVersion != appVersion) {
            agreementDialog = new AgreementDialog(context, false, null);
            agreementDialog.show();
            agreementDialog.scheduleStateUpdate();
            agreementDialog.setAgreeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is recorded only here, so the dialog is asked again on a later
                    // creation unless this listener runs.
                    AgreementPrefs.getInstance().setAgreementVersion(appVersion);
                    agreementDialog.cancel();
                }
            });

            // Captured because inside the listeners "this" refers to the anonymous listener, not
            // the activity.
            final LoginActivity activity = this;
            agreementDialog.setRejectListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation dialog is built once and reused, and later rejects only
                    // show it again. Its agree button closes just itself, and its reject button
                    // closes the login screen.
                    if (agreementCancelDialog == null) {
                        agreementCancelDialog = new AgreementCancelDialog(context, false, null);
                        agreementCancelDialog.show();
                        agreementCancelDialog.setAgreeListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                agreementCancelDialog.cancel();
                            }
                        });

                        agreementCancelDialog.setRejectListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.finish();
                            }
                        });
                    } else {
                        agreementCancelDialog.show();
                    }
                }
            });
        }
    }

    private void autoLogin() {
        // Auto-login needs both values that requestLogin stores; a zero id or an empty token keeps
        // the user on this screen.
        long memberId = PrefsStore.getLong("sp_memberId", 0L);
        String token = PrefsStore.getString("sp_token", "");
        if (memberId == 0 || token.isEmpty()) {
            return;
        }

        // A set flag makes this one creation skip auto-login. Removing it means the next creation
        // logs in automatically again.
        boolean isVerifyLogin = PrefsStore.getBoolean("sp_verify_login", false);
        if (isVerifyLogin) {
            PrefsStore.remove("sp_verify_login");
            return;
        }

        // Finishing after starting the main screen removes the login screen from the back stack.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mobileInput = findViewById(R.id.mobileInput);
        // Prefills the number saved by the last successful login.
        String mobile = PrefsStore.getString("sp_mobile", "");
        if (!mobile.isEmpty()) {
            mobileInput.setText(mobile);
        }

        passwordInput = findViewById(R.id.passwordInput);

        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        forgetPasswordText = findViewById(R.id.forgetPasswordText);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        verifyLoginButton = findViewById(R.id.verifyLoginButton);
        verifyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        VerifyLoginActivity.class);
                // Request code 1 is used here, but onActivityResult finishes on any RESULT_OK
                // whatever the request code.
                startActivityForResult(intent, 1);
            }
        });

        registerText = findViewById(R.id.registerText);
        registerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
            }
        });

        agreeCheckbox = findViewById(R.id.agreeCheckbox);
        // The image follows the agreed flag, and the click listener flips both together so they
        // stay in step.
        agreeCheckbox.setBackgroundResource(agreed ? R.mipmap.circle_checked
                : R.mipmap.circle_checkbox);
        agreeCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                agreeCheckbox.setBackgroundResource(agreed ? R.mipmap.circle_checked
                        : R.mipmap.circle_checkbox);
            }
        });

        userAgreementText = findViewById(R.id.userAgreementText);
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });

        privacyPolicyText = findViewById(R.id.privacyPolicyText);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    /**
     * Input problems are reported before the agreement check, one toast per attempt. The
     * trimmed-length check accepts, for example, "123456 ", and the untrimmed text is then hashed.
     */
    private void login() {
        String mobile = mobileInput.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            showToast(getString(R.string.mobile_not_empty));
            return;
        }
        if (!StringUtils.isNumeric(mobile)) {
            showToast(getString(R.string.mobile_invalid));
            return;
        }

        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showToast(getString(R.string.password_not_empty));
            return;
        }

        if (password.trim().length() != 6) {
            showToast(getString(R.string.password_invalid));
            return;
        }

        if (!agreed) {
            showToast(getString(R.string.not_agree));
            return;
        }

        LoginReq req = new LoginReq();
        req.setMobile(mobile);
        // Only the MD5 hash of the password is sent.
        req.setPassword(Md5Utils.md5(password));

        requestLogin(req);
    }

    public void openUserAgreement() {
        AgreementNavigator.openUserAgreement(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the verification-login screen reports success, this screen closes too, so it does
        // not stay underneath.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        autoLogin();
        initViews();
        // After an auto-login this screen is already finishing: no dialog over the main screen.
        if (!isFinishing()) showAgreementDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result is passed on with the all-permissions type, and super is not called.
        PermissionManager.getInstance().onRequestPermissionsResult(PermissionManager.PermissionType.PERMISSION_TYPE_ALL,
                requestCode, permissions, grantResults);
    }

    public void openPrivacyPolicy() {
        AgreementNavigator.openPrivacyPolicy(context);
    }

    public void requestLogin(LoginReq loginReq) {
        ApiClient.getInstance().getApiService().login(loginReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LoginRes>(LoginActivity.this) {
                    @Override
                    public void onSuccess(LoginRes data) {
                        // The main screen is started before the session values are saved. All
                        // three keys are the ones autoLogin and initViews read on the next
                        // creation. data.getObject() is used without a null check, so a success
                        // reply must carry it.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        PrefsStore.putString("sp_mobile", loginReq.getMobile());
                        PrefsStore.putLong("sp_memberId", data.getObject().getMemberId());
                        PrefsStore.putString("sp_token", data.getObject().getToken());
                        finish();
                    }
                });
    }
}
