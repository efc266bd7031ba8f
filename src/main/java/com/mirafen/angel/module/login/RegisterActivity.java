/*
 * Collects a new account's mobile number, SMS code, six-character password, name, ID card number,
 * station and optional avatar, then posts them to the register API. Three network calls feed state
 * into the form before submit. The station list fills stationId through a picker, and a photo
 * picked in TakePhotosActivity is uploaded so that its returned message becomes avatarUrl. A
 * successful code request starts a countdown that blocks resending until it ends. submitRegister
 * reads that shared state, checks the fields in a fixed order and stops with a toast at the first
 * failure. On success the form is swapped for a success panel whose close button ends the
 * activity.
 */
package com.mirafen.angel.module.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.base.PermissionManager;
import com.mirafen.angel.bean.common.UploadImageReq;
import com.mirafen.angel.bean.common.UploadImageRes;
import com.mirafen.angel.bean.login.RegisterReq;
import com.mirafen.angel.bean.login.RegisterRes;
import com.mirafen.angel.bean.login.StationRes;
import com.mirafen.angel.bean.login.VerifyCodeReq;
import com.mirafen.angel.bean.login.VerifyCodeRes;
import com.mirafen.angel.module.common.TakePhotosActivity;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.AgreementNavigator;
import com.mirafen.angel.util.StringUtils;
import com.mirafen.angel.util.crypto.CipherUtil;
import com.mirafen.angel.util.crypto.Md5Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.List;

/**
 * onCreate calls initViews right after setContentView, and that is where the views are bound.
 * Every listener and callback below assumes those fields are already set.
 */
public class RegisterActivity extends BaseActivity {
    private TextView title;
    private ImageButton backButton;
    private ScrollView scrollView;
    private ImageView avatarView;
    private EditText mobileInput;
    private TextView sendCodeView;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText nameInput;
    private EditText idCardInput;
    private TextView stationView;
    private ImageView agreeToggle;
    private TextView userAgreementView;
    private TextView privacyPolicyView;
    private Button submitButton;
    private LinearLayout successLayout;
    private Button closeButton;

    private boolean agreed = false;    // 协议开关状态
    /**
     * Zero means no station has been chosen yet; only the picker's item click sets it, to the
     * selected station's id.
     */
    private int stationId;
    /**
     * Stays null until an upload succeeds; submitRegister sends an empty string in that case.
     */
    private String avatarUrl;

    /**
     * Holds at most one running countdown; it is replaced on each successful code request and
     * cancelled in onDestroy.
     */
    private RegisterCodeTimer countDownTimer;

    /**
     * Checks the fields in form order and returns at the first one that fails, so the user sees
     * one toast at a time; a request is built and sent only when every check passes.
     */
    private void submitRegister() {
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
        if (StringUtils.isEmpty(verifyCode)) {
            showToast(getString(R.string.login_phone_verifycode_empty_tip));
            return;
        }

        String password = passwordInput.getText().toString();
        if (StringUtils.isEmpty(password)) {
            showToast(getString(R.string.login_password_empty_tip));
            return;
        }

        // Counts characters after trimming, so "12345" and "1234567" are both rejected while
        // "123456" passes.
        if (password.trim().length() != 6) {
            showToast(getString(R.string.login_password_error_tip));
            return;
        }

        String name = nameInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            showToast(getString(R.string.login_name_empty_tip));
            return;
        }

        String idCard = idCardInput.getText().toString();
        if (StringUtils.isEmpty(idCard)) {
            showToast(getString(R.string.login_id_card_empty_tip));
            return;
        }

        // Relies on zero meaning unset, so this check fails until a station has been picked from
        // the list.
        if (stationId == 0) {
            showToast(getString(R.string.login_station_empty_tip));
            return;
        }

        if (!agreed) {
            showToast(getString(R.string.login_agreed_tip));
            return;
        }

        RegisterReq registerReq = new RegisterReq();
        registerReq.setMobile(mobile);
        registerReq.setValidateCode(verifyCode);
        // The password goes out as the MD5 hash from Md5Utils, not as typed.
        registerReq.setPassword(Md5Utils.md5(password));
        registerReq.setUsername(name);
        registerReq.setIdcard(idCard);
        registerReq.setResident(stationId);
        // A missing avatar becomes an empty string, so the request never carries null for the
        // image.
        registerReq.setImage(avatarUrl == null ? "" : avatarUrl);
        register(registerReq);
    }

    /**
     * 请求权限
     */
    private void requestPermissions(){
        // onRequestPermissionsResult rebuilds these same two types in the same order, and both
        // lists go to PermissionManager, so changing one alone would make them differ.
        PermissionManager.PermissionType[] requestTypes=new PermissionManager.PermissionType[]{
                PermissionManager.PermissionType.PERMISSION_TYPE_READ_WRITE_STORAGE,
                PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};

        PermissionManager.getInstance().requestPermissions(requestTypes, this);
    }

    // 弹出图片选择框
    private void showPhotoDialog() {
        // The permission request is issued and the dialog is built in the same call; grant results
        // come back later through onRequestPermissionsResult.
        requestPermissions();
        final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
        View view = View.inflate(this, R.layout.dialog_register_photo, null);
        // The window is sized to wrap its content and centred before the view is attached with
        // these params.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.setContentView(view, params);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton close = view.findViewById(R.id.register_image_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView albumChoose = view.findViewById(R.id.register_image_album);
        albumChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, TakePhotosActivity.class);
                // The album choice passes 2 and the camera choice below passes 1; both use request
                // code 1, and the picked path comes back through onActivityResult.
                intent.putExtra("TakePhoto_type", 2);
                startActivityForResult(intent, 1);
            }
        });
        TextView cameraChoose = view.findViewById(R.id.register_image_camera);
        cameraChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RegisterActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }

    /**
     * Builds a names array parallel to the station list, so the clicked position indexes both. For
     * example, picking position 2 shows the site name of the third station and stores that
     * station's id in stationId. An empty list gives a dialog with no items.
     */
    private void showStationPicker(final List<StationRes.ResultData> stations){
        final String[] names=new String[stations.size()];

        for (int i=0;i<stations.size();i++){
            names[i]=stations.get(i).getSiteName();
        }

        AlertDialog dialog=new AlertDialog.Builder(this)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int position) {
                        stationView.setText(names[position]);
                        stationId=stations.get(position).getId();
                    }
                })
                .create();

        dialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    /**
     * Binds every view and listener; the avatar, send-code, station and submit clicks each start
     * one of the network flows below.
     */
    private void initViews() {
        title = findViewById(R.id.title);
        title.setText(getString(R.string.register_text));

        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = findViewById(R.id.scroll_view);

        avatarView = findViewById(R.id.register_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        mobileInput = findViewById(R.id.register_mobile_input);

        sendCodeView = findViewById(R.id.send_code_view);
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same empty and numeric checks as submitRegister before any code is
                // requested.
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

        verifyCodeInput = findViewById(R.id.register_verify_code_input);

        passwordInput = findViewById(R.id.register_password_input);

        nameInput = findViewById(R.id.register_name_input);

        idCardInput = findViewById(R.id.register_id_card_input);

        stationView = findViewById(R.id.register_station);
        stationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stations are fetched again on every tap, and the picker opens only when the call
                // succeeds.
                loadStations();
            }
        });

        agreeToggle = findViewById(R.id.agree_toggle);
        // Draws the initial off state; each tap flips agreed and redraws, and submitRegister
        // refuses to send while it is false.
        agreeToggle.setBackgroundResource(agreed ? R.drawable.switch_on : R.drawable.switch_off);
        agreeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreed = !agreed;
                agreeToggle.setBackgroundResource(agreed ? R.drawable.switch_on : R.drawable.switch_off);
            }
        });

        userAgreementView = findViewById(R.id.user_agreement_view);
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });

        privacyPolicyView = findViewById(R.id.privacy_policy_view);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });

        submitButton = findViewById(R.id.register_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        // Starts hidden behind the form; register's success callback swaps the two.
        successLayout = findViewById(R.id.success_layout);

        closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * On API 21 and later, lets content draw under the status bar and makes the bar transparent;
     * older versions are left unchanged.
     */
    @Override
    protected void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sends the typed mobile with validate type 1 and a ciphertext from CipherUtil.encrypt with
     * the same type value. If encrypt throws, the trace is printed and the request still goes out.
     * Only a successful reply starts the countdown.
     */
    public void sendVerifyCode() {
        VerifyCodeReq verifyCodeReq = new VerifyCodeReq();
        verifyCodeReq.setMobile(mobileInput.getText().toString());
        verifyCodeReq.setValidateType(1);
        try {
            verifyCodeReq.setCiphertext(CipherUtil.encrypt(verifyCodeReq.getMobile(), 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ApiClient.getInstance().getApiService().sendVerifyCode(verifyCodeReq).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<VerifyCodeRes>(this) {
            @Override
            public void onSuccess(VerifyCodeRes s) {

                // a second send before the first reply: its timer stops, so only one counts down
                if (countDownTimer != null) countDownTimer.cancel();
                // Runs for 59 seconds, ticking once a second; onTick shows whole seconds by
                // integer division, so 58999 ms reads "58s".
                countDownTimer = new RegisterCodeTimer(59 * 1000, 1000);
                countDownTimer.start();
            }
        });
    }

    /**
     * 获取图片结果返回
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result is treated as a picked photo: the path extra is read and uploaded
        // straight away.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            String path = data.getStringExtra("TakePhotosActivity_image");
            uploadImage(path);
        }
    }

    @Override
    protected void onDestroy() {
        //关闭倒计时定时器
        super.onDestroy();
        // Cancelling stops further ticks from updating sendCodeView once the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        PermissionManager.PermissionType[] requestTypes=new PermissionManager.PermissionType[]{
                PermissionManager.PermissionType.PERMISSION_TYPE_READ_WRITE_STORAGE,
                PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};

        PermissionManager.getInstance().onRequestPermissionsResult(requestTypes,requestCode,permissions,grantResults);
    }

    //打开用户协议
    public void openUserAgreement() {
        AgreementNavigator.openUserAgreement(context);
    }

    //打开隐私策略
    public void openPrivacyPolicy() {
        AgreementNavigator.openPrivacyPolicy(context);
    }

    /**
     * Only success is handled here; it hides the scrolling form and shows the success panel.
     */
    public void register(RegisterReq registerReq) {
        ApiClient.getInstance().getApiService().register(registerReq).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<RegisterRes>(this) {
            @Override
            public void onSuccess(RegisterRes s) {
                scrollView.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each call fetches the full list and hands it to showStationPicker on the main thread.
     */
    public void loadStations() {
        ApiClient.getInstance().getApiService().getStations().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new ApiObserver<StationRes>(this) {
                    @Override
                    public void onSuccess(StationRes s) {
                        showStationPicker(s.getList());
                    }
                });
    }

    /**
     * Uploads the file at path as the multipart part "image", named after its last path segment,
     * trimmed and lowercased. For example, "/sdcard/DCIM/IMG_01.JPG" gives "img_01.jpg". A path
     * without "/" keeps the whole string, because lastIndexOf returns -1 and the substring then
     * starts at 0. The other upload fields come from getters on a fresh UploadImageReq.
     */
    public void uploadImage(final String path) {
        UploadImageReq uploadImageReq = new UploadImageReq();
        uploadImageReq.setFile(path);
        uploadImageReq.setFilename(path.substring(path.lastIndexOf("/") + 1).trim().toLowerCase());
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), new File(uploadImageReq.getFile()));
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("image", uploadImageReq.getFilename(), requestBody);
        ApiClient.getInstance().getUploadService().uploadImage(
                uploadImageReq.getPlatform(),
                uploadImageReq.getMemberId(),
                uploadImageReq.getToken(),
                uploadImageReq.getProject(),
                uploadImageReq.getStorage(),
                uploadImageReq.getCategroy(),
                fileBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<UploadImageRes>(this) {
            @Override
            public void onSuccess(UploadImageRes o) {
                // The local file, cropped to a circle, is shown only after the server accepts it,
                // so the avatar on screen matches the avatarUrl set next.
                Glide.with(RegisterActivity.this).load(new File(path)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                // The response's message is kept as the image reference that submitRegister later
                // puts in RegisterReq.
                avatarUrl = o.getMessage();
            }
        });
    }

    /**
     * Drives sendCodeView during the wait. Each tick greys it, makes it unclickable and shows the
     * whole seconds left. onFinish restores the send text, style and clickability.
     */
    class RegisterCodeTimer extends CountDownTimer {

        public RegisterCodeTimer(long millisInFuture, long countDownInterval) {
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
