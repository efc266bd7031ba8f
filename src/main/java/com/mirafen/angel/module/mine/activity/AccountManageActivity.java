/*
 * Lets the user view and change account settings. The user name and avatar come from a user-info
 * request. The avatar can be replaced by picking or taking a photo, through showAvatarDialog,
 * TakePhotosActivity, onActivityResult, uploadAvatar and then saveAvatar. A seek bar writes a new
 * font factor to PrefsStore as it moves, and onDestroy restarts the app so the new value takes
 * effect. Six quick taps on the user name reveal a hidden debug panel.
 */
package com.mirafen.angel.module.mine.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.common.UploadImageReq;
import com.mirafen.angel.bean.common.UploadImageRes;
import com.mirafen.angel.bean.mine.ModifyImageReq;
import com.mirafen.angel.bean.mine.UserinfoRes;
import com.mirafen.angel.module.common.TakePhotosActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Date;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

public class AccountManageActivity extends BaseActivity {

    private TextView titleView;
    private TextView avatarEditView; // 编辑头像
    private TextView userNameView; // 当前用户名

    private ImageButton backButton;
    private ImageView avatarView; // 头像
    private TextView nicknameView; // 昵称
    private TextView phoneView; // 手机号
    private TextView emailView; // 邮箱
    private LinearLayout resetPasswordRow;
    private SeekBar fontSizeSeekBar;

    /**
     * True when the bar's latest position differs from the one it opened at; onDestroy reads it to
     * decide whether to restart the app.
     */
    private boolean fontScaleChanged = false;

    private LinearLayout debugPanel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);

        initTitleBar();
        initViews();
        loadUserInfo();
    }

    /**
     * 自定义标题栏
     */
    private void initTitleBar() {
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.manage_account));
    }

    private void initViews() {
        debugPanel = findViewById(R.id.debug_panel);

        avatarView = findViewById(R.id.civ_account_manage);
        //头像编辑
        avatarEditView = findViewById(R.id.tvAvatarEdit);
        avatarEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarDialog();
            }
        });

        userNameView = findViewById(R.id.content_first_tv);
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps count as one run only while each comes within 800 ms of the previous tap; a
                // longer gap resets the count before this tap is added. The first tap skips the
                // check because lastTapTime is still 0.
                if(lastTapTime != 0){
                    long currentTapTime = new Date().getTime();
                    if(currentTapTime - lastTapTime > 800){
                        tapCount = 0;
                    }
                }
                lastTapTime = new Date().getTime();
                tapCount ++;
                // The panel appears on exactly the sixth tap of a run. Taps at 0, 500, 1000, 1400,
                // 1900 and 2300 ms show it, while a 900 ms gap before the sixth tap restarts
                // counting at 1. Later taps keep counting, and the panel stays visible.
                if(tapCount == 6){
                    debugPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        resetPasswordRow = findViewById(R.id.ll_reset_password);
        resetPasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountManageActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        nicknameView = findViewById(R.id.tv_mycenter_username);
        phoneView = findViewById(R.id.phone_contenttv);
        emailView = findViewById(R.id.email_content);

        fontSizeSeekBar = findViewById(R.id.sbPersonalSettingTextSize);
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        // Progress encodes the factor in steps of 0.1 above 1: a stored 1.3 maps to (1.3 - 1) × 10
        // = 3. Rounding makes float error such as 2.9999 still give 3, and final lets the listener
        // compare against it.
        final int initialProgress = Math.round((factor - 1) * 10);
        // The listener is attached after this call, so the initial position neither writes the
        // preference nor sets the flag.
        fontSizeSeekBar.setProgress(initialProgress);
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The flag follows the latest position, so moving the bar away and back to where
                // it started leaves it false, and no restart happens.
                if (initialProgress == progress)
                    fontScaleChanged = false;
                else
                    fontScaleChanged = true;
                // Every change is stored at once; progress 5 stores 5 / 10.0 + 1 = 1.5. The float
                // divisor keeps the steps from being truncated to whole numbers.
                PrefsStore.putFloat("text.fontscale", progress / 10.0f + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // These sizes use the factor read when the screen opened, so moving the bar does not
        // rescale views already shown. Screens read the factor when they are created, which is why
        // the new value appears after the restart in onDestroy.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * factor);
        avatarEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, avatarEditView.getTextSize() * factor);
        userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameView.getTextSize() * factor);
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nicknameView.getTextSize() * factor);
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, phoneView.getTextSize() * factor);
        emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, emailView.getTextSize() * factor);
    }

    /**
     * Tap-run state for the user-name handler: the time of the last tap in milliseconds (0 until
     * the first tap) and the number of taps in the current run.
     */
    long lastTapTime = 0;
    int tapCount = 0;
    /**
     * 显示选择头像弹框
     */
    private void showAvatarDialog(){
        final Dialog dialog = new Dialog(this, R.style.dialog); // 样式
        // 设置布局
        View dialogLayout = View.inflate(this, R.layout.dialog_select_avatar, null);
        Window dialogWindow = dialog.getWindow(); // 获取window对象
        // 设置位置
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.setContentView(dialogLayout, params);
        dialog.setCanceledOnTouchOutside(true);

        ImageButton closeBtn = dialogLayout.findViewById(R.id.imgbtn_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // 我的相册
        TextView choosePhotoText = dialogLayout.findViewById(R.id.tv_choose_photo);
        choosePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AccountManageActivity.this, TakePhotosActivity.class);
                // Both choices launch TakePhotosActivity with request code 1. The TakePhoto_type
                // extra is 2 for the album row and 1 for the camera row.
                intent.putExtra("TakePhoto_type", 2);
                startActivityForResult(intent,1);
            }
        });
        // 拍照
        TextView takePhotoText = dialogLayout.findViewById(R.id.tv_take_photo);
        takePhotoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(AccountManageActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                startActivityForResult(intent,1);
            }
        });

        dialog.show(); // 显示
    }

    public void saveAvatar(String url){
        ModifyImageReq req = new ModifyImageReq();
        req.setImage(url);
        ApiClient.getInstance().getApiService().modifyImage(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResultBean>(this) {
                    @Override
                    public void onSuccess(BaseResultBean data) {
                        // Runs only after the server accepts the new image URL, so whoever started
                        // this screen for a result sees RESULT_OK only in that case.
                        setResult(RESULT_OK);
                    }
                });
    }

    public void uploadAvatar(final String path){
        UploadImageReq imageReq = new UploadImageReq();
        imageReq.setFile(path);
        // The file name is the text after the last slash, trimmed and lowercased:
        // "/storage/DCIM/IMG_01.JPG" gives "img_01.jpg". A path without a slash gives lastIndexOf
        // -1, so the whole string is used.
        imageReq.setFilename(path.substring(path.lastIndexOf("/") + 1).trim().toLowerCase());

        // 创建 RequestBody，用于封装构建RequestBody
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), new File(imageReq.getFile()));
        // MultipartBody.Part，这里的partName是用image
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", imageReq.getFilename(), requestFile);

        // The file is sent as the multipart part named "image". The other arguments come from
        // UploadImageReq's getters, and only the file and filename were set here.
        ApiClient.getInstance().getUploadService().uploadImage(
                imageReq.getPlatform(),
                imageReq.getMemberId(),
                imageReq.getToken(),
                imageReq.getProject(),
                imageReq.getStorage(),
                imageReq.getCategroy(),
                body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UploadImageRes>(this) {
                    @Override
                    public void onSuccess(UploadImageRes data) {
                        // The reply's message is used as the image URL to save, while the avatar
                        // view shows the local file cropped to a circle. So the new picture
                        // appears without waiting for saveAvatar's reply.
                        saveAvatar(data.getMessage());
                        Glide.with(AccountManageActivity.this).load(new File(path)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                    }
                });
    }

    /**
     * Fills only the user name and avatar from the reply; the nickname, phone and email views keep
     * their layout text.
     */
    public void loadUserInfo() {
        BaseRequestBean baseReq = new BaseRequestBean();
        ApiClient.getInstance().getApiService().getUserInfo(baseReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UserinfoRes>(this) {
                    @Override
                    public void onSuccess(UserinfoRes data) {
                        userNameView.setText(data.getObject().getUserName());
                        Glide.with(AccountManageActivity.this).load(data.getObject().getImage()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. On RESULT_OK the picker's path extra is uploaded, and any
        // other result does nothing.
        if(resultCode == RESULT_OK){
            String picPath = data.getStringExtra("TakePhotosActivity_image");
            uploadAvatar(picPath);
        }
    }

    @Override
    protected void onDestroy() {
        // When the bar moved, a relaunch is posted on a Handler bound to the current thread's
        // looper, and it runs 400 ms later, after this destroy has finished.
        if (fontScaleChanged) {
            final Intent launchIntent = getApplication().getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // NEW_TASK together with CLEAR_TASK starts the launch activity as the root
                        // of a new task and drops the old back stack. overridePendingTransition(0,
                        // 0) suppresses the switch animation.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        AccountManageActivity.this.startActivity(launchIntent);
                        AccountManageActivity.this.overridePendingTransition(0, 0);
                        // The toast and finish come before the process is killed, after which nothing runs
                        Toast.makeText(getApplicationContext(),R.string.restart_app,Toast.LENGTH_SHORT).show();
                        AccountManageActivity.this.finish();
                        // Kill process
                        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                        // Ending the process means the relaunched task starts in a new process,
                        // where every screen reads the stored factor anew.
                        am.killBackgroundProcesses("com.mirafen.angel");
                        int myPid = android.os.Process.myPid();
                        android.os.Process.killProcess(myPid);
                        System.exit(0);
                    }
                }, 400);
            }
        }
        super.onDestroy();
    }
}
