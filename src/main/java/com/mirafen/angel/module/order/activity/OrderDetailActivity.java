/*
 * Shows one service order fetched from the server and, depending on its status, lets a worker
 * handle it or shows how it was handled. onCreate reads the order id from the launching intent,
 * and the response decides the layout. Status 2 makes the remark, photo grid, voice note, rating
 * and submit button editable. Status 3 shows the saved remark, images, star count and a voice
 * note, cached locally per order id. Any other status hides those sections. Photos, voice notes
 * and the final handling request go through ApiClient, and the upload results collect in fields
 * that submitOrder reads.
 */
package com.mirafen.angel.module.order.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.FileUtil;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.VoiceDatabase;
import com.mirafen.angel.util.VoiceRecorder;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.base.PermissionManager;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.common.UploadImageReq;
import com.mirafen.angel.bean.common.UploadImageRes;
import com.mirafen.angel.bean.order.OrderDetailReq;
import com.mirafen.angel.bean.order.OrderDetailRes;
import com.mirafen.angel.bean.order.OrderHandleReq;
import com.mirafen.angel.module.common.TakePhotosActivity;
import com.mirafen.angel.module.order.adapter.OrderImageAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.mirafen.angel.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {

    private ImageButton ibTitleBack;
    private TextView tvCenterTitle;
    private TextView tvOrderId;
    private TextView tvOrderTime;
    private TextView tvServiceStartTimeLabel;
    private TextView tvServiceStartTime;
    private TextView tvServiceEndTimeLabel;
    private TextView tvServiceEndTime;
    private TextView tvOldPhone;
    private TextView tvOrderType;
    private TextView tvOrderSource;
    private TextView tvOldName;
    private TextView tvOldAge;
    private TextView tvOldSex;
    private TextView tvOldAppeal;
    private LinearLayout layoutRemark;
    private EditText etRecord;
    private TextView tvInputNumber;
    private LinearLayout layoutImage;
    private TextView tvPhotoCount;
    private RecyclerView rvPhoto;
    /**
     * Backs the photo grid; rebuilt when the order detail arrives, over localImagePaths for status
     * 2 or over the server image list for status 3.
     */
    private OrderImageAdapter imageAdapter;
    private Button btnSubmit;
    private RatingBar ratingBar;
    private TextView labelStar;
    private TextView labelOrderCode;
    private TextView labelCustom;
    private TextView labelCustomPhone;
    private TextView labelRecordAudio;
    private TextView labelOld;
    private TextView labelListenVoice;
    private TextView labelOldAge;
    private TextView labelOldSex;
    private TextView labelListenVoicing;
    private TextView labelServiceContent;
    private TextView labelOldAppeal;
    private TextView labelOldAppealText;
    private TextView tvServiceContent;
    /**
     * Server id of the order, taken from the detail response; submitOrder sends it, and it is the
     * key for the cached voice path in VoiceDatabase.
     */
    private int orderId;
    private String oldImei;
    /**
     * Server URLs of uploaded photos, kept index-aligned with localImagePaths: both are appended
     * together after a successful upload and removed together by the delete popup, so entry i in
     * each names the same photo.
     */
    private List<String> uploadedImageUrls;
    /**
     * Local file paths of the uploaded photos; the status-2 adapter displays this list directly,
     * so changes show after notifyDataSetChanged.
     */
    private List<String> localImagePaths;
    private LinearLayout layoutVoice;
    private Button btnTalkVoice;
    private RelativeLayout rlVoice;
    /**
     * Created lazily by playVoice and set back to null by stopPlaying or onDestroy, so a null
     * value means no player exists.
     */
    private MediaPlayer mediaPlayer;
    private TextView tvListenVoice;
    /**
     * One recorder for the whole screen; each press restarts it, and its file path and duration
     * are read after stopRecord.
     */
    private VoiceRecorder voiceRecorder = new VoiceRecorder();
    private TextView tvListenVoicing;
    /**
     * Holds the delay timer of the current press, replaced on each touch-down and cancelled on
     * release.
     */
    private Timer timer = null;
    private boolean voicePlayed = false;
    /**
     * True from touch-down until finishRecording; playVoice does nothing while it is set.
     */
    private boolean isRecording = false;
    /**
     * Local path of the voice note to play and upload: the latest long-enough recording in status
     * 2, or the cached or downloaded file in status 3; empty when there is none.
     */
    private String voicePath = "";
    /**
     * URL returned by the last successful voice upload; stays empty until one succeeds.
     */
    private String voiceUrl = "";
    /**
     * Sent as the order's voice list; stays empty unless a voice upload succeeded before submit,
     * then holds that single URL.
     */
    private String[] orderVoices = new String[0];
    /**
     * False only while a status-2 order is open and not yet submitted; onDestroy uses it to decide
     * whether to stop the recorder.
     */
    private boolean orderHandled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initTitle must come before initView because initView scales the title text and needs
        // tvCenterTitle already assigned.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        initTitle();
        initView();
        // The lists are created before the request starts, so they exist when the response
        // callback builds the adapter over localImagePaths.
        uploadedImageUrls = new ArrayList<>();
        localImagePaths = new ArrayList<>();
        loadOrderDetail();

    }

    /**
     * Requires a non-null mediaPlayer. It releases the player and drops the reference so playVoice
     * will create a new one. A player whose file failed to load was never started, and stop would
     * throw for it.
     */
    private void stopPlaying() {
        if (mediaPlayer.isPlaying()) mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        tvListenVoicing.setVisibility(View.GONE);
    }

    private void finishRecording() {
        if (timer != null) {
            timer.cancel();
        }
        // The recording is stopped first, so its file is complete and measured before upload.
        voiceRecorder.stopRecord();

        // A duration below 1 counts as too short; the new recording is dropped, and the listen
        // label reflects whether an earlier recording is still kept.
        if (voiceRecorder.getDuration() < 1) {
            showToast("按住时间过短，请重试");
            if (StringUtils.isEmpty(voicePath)) {
                tvListenVoice.setText(R.string.listen);
            } else {
                tvListenVoice.setText(R.string.listen_p);
            }
        } else {
            rlVoice.setVisibility(View.VISIBLE);
            tvListenVoice.setText(R.string.listen_p);
            // Only a long-enough recording replaces voicePath; the recorder's file path becomes
            // the note that is played and uploaded.
            voicePath = voiceRecorder.getFilePath();
        }
        // The talk button label depends on whether the voice row is shown.
        if (rlVoice.getVisibility() == View.GONE) {
            btnTalkVoice.setText(R.string.hold_talk);
        } else {
            btnTalkVoice.setText(R.string.hold_talk_);
        }
        isRecording = false;
        // Uploads whatever voicePath now holds; after a too-short press this is the earlier
        // recording. With no recording yet nothing is uploaded: a request for a missing file
        // fails half-written and leaves its connection to the next request.
        if (!StringUtils.isEmpty(voicePath)) {
            uploadVoice(voicePath);
        }
    }


    private void initTitle() {
        ibTitleBack = findViewById(R.id.ib_title_back);
        // The title-bar back button only finishes the screen and sets no result.
        ibTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCenterTitle = findViewById(R.id.tv_center_title);
        tvCenterTitle.setText(getString(R.string.title_order_detail));

    }

    private void initView() {
        // Binds the views the order detail fills in; the font scaling further down needs all of
        // them bound first.
        tvOrderId = findViewById(R.id.tv_task_order_id);
        tvOrderTime = findViewById(R.id.tv_task_order_time);
        tvServiceStartTimeLabel = findViewById(R.id.tv_service_start_time);
        tvServiceStartTime = findViewById(R.id.tv_service_start_time_);
        tvServiceEndTimeLabel = findViewById(R.id.tv_service_end_time);
        tvServiceEndTime = findViewById(R.id.tv_service_end_time_);
        tvOldPhone = findViewById(R.id.tv_old_phone);
        tvOrderType = findViewById(R.id.tv_order_type);
        tvOrderSource = findViewById(R.id.tv_order_from);
        tvOldName = findViewById(R.id.tv_old_name);
        tvOldAge = findViewById(R.id.tv_old_age);
        tvOldSex = findViewById(R.id.tv_old_sex);
        tvOldAppeal = findViewById(R.id.tv_old_appeal);
        layoutRemark = findViewById(R.id.layout_remark);
        etRecord = findViewById(R.id.et_detail_record);
        tvInputNumber = findViewById(R.id.tv_input_number);
        // 显示已输入的字数
        etRecord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current character count, including text set in code such as the "无"
                // placeholder, which counts as 1.
                tvInputNumber.setText(String.valueOf(s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layoutImage = findViewById(R.id.layout_image);
        tvPhotoCount = findViewById(R.id.tv_task_detail_photo_text);
        rvPhoto = findViewById(R.id.rv_photo);
        btnSubmit = findViewById(R.id.btn_submit);

        layoutVoice = findViewById(R.id.layout_voice);
        btnTalkVoice = findViewById(R.id.bt_talk_voice);
        rlVoice = findViewById(R.id.rl_voice);
        tvListenVoice = findViewById(R.id.btn_listen_voice);
        tvListenVoicing = findViewById(R.id.btn_listen_voiceing);
        ratingBar = findViewById(R.id.rb_rating_star);
        labelStar = findViewById(R.id.tv_star);
        labelOrderCode = findViewById(R.id.tv_task_order_code);
        labelCustom = findViewById(R.id.tv_task_custom);
        labelCustomPhone = findViewById(R.id.tv_task_custom_phone);
        labelRecordAudio = findViewById(R.id.tv_task_record_audio);
        labelOld = findViewById(R.id.tv_task_old);
        labelListenVoice = findViewById(R.id.btn_listen_voice_);
        labelOldAge = findViewById(R.id.tv_old_age1);
        labelOldSex = findViewById(R.id.tv_old_sex_);
        labelListenVoicing = findViewById(R.id.btn_listen_voiceing_);
        labelServiceContent = findViewById(R.id.tv_service_content_);
        labelOldAppeal = findViewById(R.id.tv_old_appeal_);
        labelOldAppealText = findViewById(R.id.tv_old_appeal_text);
        tvServiceContent = findViewById(R.id.tv_service_content);
        // Scales each listed view by a factor stored in preferences, multiplying its current pixel
        // size, so 30px with factor 1.2 becomes 36px; running this a second time would scale
        // again.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        // tvCenterTitle was bound in initTitle, not here.
        tvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvCenterTitle.getTextSize() * factor);
        tvOrderId.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOrderId.getTextSize() * factor);
        tvOrderTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOrderTime.getTextSize() * factor);
        tvServiceStartTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvServiceStartTimeLabel.getTextSize() * factor);
        tvServiceStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvServiceStartTime.getTextSize() * factor);
        tvServiceEndTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvServiceEndTimeLabel.getTextSize() * factor);
        tvServiceEndTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvServiceEndTime.getTextSize() * factor);
        tvOldPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOldPhone.getTextSize() * factor);
        tvOrderType.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOrderType.getTextSize() * factor);
        tvOrderSource.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOrderSource.getTextSize() * factor);
        tvOldName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOldName.getTextSize() * factor);
        tvOldAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOldAge.getTextSize() * factor);
        tvOldSex.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOldSex.getTextSize() * factor);
        tvOldAppeal.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvOldAppeal.getTextSize() * factor);
        tvInputNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvInputNumber.getTextSize() * factor);
        etRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, etRecord.getTextSize() * factor);
        tvPhotoCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvPhotoCount.getTextSize() * factor);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnSubmit.getTextSize() * factor);
        btnTalkVoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTalkVoice.getTextSize() * factor);
        tvListenVoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvListenVoice.getTextSize() * factor);
        tvListenVoicing.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvListenVoicing.getTextSize() * factor);
        labelStar.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelStar.getTextSize() * factor);
        labelOrderCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOrderCode.getTextSize() * factor);
        labelCustom.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelCustom.getTextSize() * factor);
        labelCustomPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelCustomPhone.getTextSize() * factor);
        labelRecordAudio.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelRecordAudio.getTextSize() * factor);
        labelOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOld.getTextSize() * factor);
        labelListenVoice.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelListenVoice.getTextSize() * factor);
        labelOldAge.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOldAge.getTextSize() * factor);
        labelOldSex.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOldSex.getTextSize() * factor);
        labelListenVoicing.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelListenVoicing.getTextSize() * factor);
        labelServiceContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelServiceContent.getTextSize() * factor);
        labelOldAppeal.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOldAppeal.getTextSize() * factor);
        labelOldAppealText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelOldAppealText.getTextSize() * factor);
        tvServiceContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvServiceContent.getTextSize() * factor);
    }


    //点击播放录音
    private void playVoice(String audio) {
        // The argument is only checked for emptiness; the player always reads its source from
        // voicePath, which is what both callers pass.
        if (StringUtils.isEmpty(audio)) {
            return;
        }
        if (isRecording) {
            return;
        }
        try {
            // A new player is built only when none exists, so its data source is set once; after
            // stopPlaying clears it, the next tap builds a fresh player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                //STREAM_MUSIC在我们用手机外放音乐时使用
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (voicePath.startsWith("http://")) {
                    Uri myUri = Uri.parse(voicePath);
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(this, myUri);
                } else {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(voicePath);
                }
            }
            //当前是播放状态就停止
            if (mediaPlayer.isPlaying()) {
                stopPlaying();
            }
            //否则就播放
            else {
                //网络资源异步准备，本地文件同步准备
                if (voicePath.startsWith("http://")) {
                    // Network sources prepare asynchronously so the main thread is not blocked;
                    // local files prepare synchronously.
                    mediaPlayer.prepareAsync();
                } else {
                    mediaPlayer.prepare();
                }
                //准备完成后开始播放
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaplayer) {
                        // Playback starts only from this callback, which also shows the playing
                        // indicator that stopPlaying hides again.
                        tvListenVoicing.setVisibility(View.VISIBLE);
                        mediaplayer.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopPlaying();
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("voice", "voice=======" + what);
                        // Returning false tells MediaPlayer the error was not handled, so it then
                        // calls the completion listener, which releases the player.
                        return false;
                    }
                });
            }

        } catch (Exception e1) {
            // A failure in setDataSource or prepare lands here; the player is released so the next
            // tap starts over.
            Log.e("error", "error=======" + e1.getMessage());
            stopPlaying();
            showToast("播放文件已损坏或不存在");

        }
    }

    private void requestAudioPermission() {
        // Asked on every touch of the talk button; the result arrives in
        // onRequestPermissionsResult, which forwards it to PermissionManager.
        PermissionManager.getInstance().requestPermissions(PermissionManager.PermissionType.PERMISSION_TYPE_RECORD_AUDIO, this);
    }

    private void showDeletePopup(View v, int position) {

        // A small popup with one delete entry, anchored to the long-pressed image.
        final View popupView = LayoutInflater.from(context).inflate(R.layout.popwindow_delete, null, false);
        TextView tvDelete = popupView.findViewById(R.id.tv_delete);
        // The fourth argument makes the popup focusable; together with the transparent background,
        // this lets a touch outside dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        //设置点击外部可以退出当前界面
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Offset 50px right and 150px up from the anchor's bottom-left corner, so the popup sits
        // over the image.
        popupWindow.showAsDropDown(v, 50, -150);

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The same index is removed from both lists so they stay aligned; the position was
                // captured at long-press time.
                uploadedImageUrls.remove(position);
                localImagePaths.remove(position);
                imageAdapter.notifyDataSetChanged();
                // The count label follows localImagePaths, which always has the same size as
                // uploadedImageUrls.
                tvPhotoCount.setText(String.valueOf(localImagePaths.size()));
            }
        });
    }

    private void showSubmitDialog() {
        // A centred, wrap-content dialog that asks for confirmation before handing in the order;
        // touching outside it also dismisses it.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View v = View.inflate(this, R.layout.dialog_submit_confrim, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setContentView(v, lp);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton closeButton = v.findViewById(R.id.ib_dialog_close);
        // Cancel only closes the dialog; confirm is the button that submits.
        Button cancelButton = v.findViewById(R.id.btn_cancel);
        Button confirmButton = v.findViewById(R.id.btn_confirm);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is sent; submitOrder finishes the
                // screen only on success.
                dialog.dismiss();
                submitOrder();
            }
        });
        dialog.show();
    }


    private void showPhotoDialog() {
        // Bottom-style dialog that offers picking an existing photo or taking a new one.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View v = View.inflate(this, R.layout.dialog_bottom, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialog.setContentView(v, lp);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton closeButton = v.findViewById(R.id.ib_dialog_close);
        TextView selectPhotos = v.findViewById(R.id.tv_select_photos);
        TextView takePhotos = v.findViewById(R.id.tv_take_photos);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        selectPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices launch TakePhotosActivity with request code 1; only the
                // "TakePhoto_type" extra differs, 2 here and 1 for taking photos.
                dialog.dismiss();
                Intent intent = new Intent(OrderDetailActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type", 2);
                startActivityForResult(intent, 1);
            }
        });
        takePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(OrderDetailActivity.this, TakePhotosActivity.class);
                intent.putExtra("TakePhoto_type", 1);
                startActivityForResult(intent, 1);
            }
        });
        dialog.show();
    }


    private void startRecording() {
        // Runs from the press timer's task once the button has been held for 300 ms; it switches
        // the labels to the release prompts and starts a new recording.
        tvListenVoice.setText(R.string.release_talk);
        voiceRecorder.startRecord();
        btnTalkVoice.setText(R.string.top_talk);
    }

    private void initTalkButton() {
        // Hold-to-talk: touch-down schedules the recording start and release finishes it, so a
        // release within 300 ms cancels the timer before any recording begins.
        btnTalkVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                // Permission is requested before any branch, for every touch event the button
                // receives.
                requestAudioPermission();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        rlVoice.setVisibility(View.VISIBLE);
                        tvListenVoice.setText(R.string.recording);
                        isRecording = true;
                        // The delay keeps brief taps from starting the recorder; each press gets
                        // its own Timer because a cancelled one cannot be reused.
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on a background thread, so the recorder and label
                                // work is moved to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any recording still running is stopped before the new
                                        // one starts.
                                        voiceRecorder.stopRecord();
                                        startRecording();

                                    }
                                });
                            }
                        }, 300);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        finishRecording();
                        break;
                    default:
                        break;
                }
                // Returning true consumes the event, so this view keeps receiving the later UP and
                // CANCEL events of the same gesture.
                return true;
            }
        });
    }


    /**
     * 订单详情
     */
    public void loadOrderDetail() {
        final OrderDetailReq req = new OrderDetailReq();
        // The id comes from the launching intent; a missing extra sends 0.
        req.setId(getIntent().getIntExtra("OrderDetailActivity_id", 0));
        ApiClient.getInstance().getApiService().getOrderDetail(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<OrderDetailRes>(this) {
                    @Override
                    public void onSuccess(final OrderDetailRes res) {
                        final OrderDetailRes.ResultData object = res.getObject();
                        tvOrderId.setText(object.getOrderId());
                        tvOrderTime.setText(object.getServiceTime());
                        tvOldPhone.setText(object.getOldPhone());
                        tvOrderType.setText(object.getOrderTypeName());
                        tvOrderSource.setText(object.getOrderSourceName());
                        tvOldName.setText(object.getOldName());
                        tvOldAge.setText(String.valueOf(object.getOldAge()));
                        // Sex code 1 shows the male label; any other value shows the female label.
                        tvOldSex.setText(object.getOldSex() == 1 ? getString(R.string.sex_man) : getString(R.string.sex_woman));
                        tvOldAppeal.setText(object.getAppealText());
                        tvServiceContent.setText(object.getOrderTypesName());
                        // Posted so it runs after layout; before that getLineCount is 0. Wrapped
                        // text is left-aligned and single-line text right-aligned.
                        tvServiceContent.post(new Runnable() {
                            @Override
                            public void run() {
                                if (tvServiceContent.getLineCount() > 1) {
                                    tvServiceContent.setGravity(Gravity.LEFT);
                                } else {
                                    tvServiceContent.setGravity(Gravity.RIGHT);
                                }
                            }
                        });

                        orderId = object.getId();
                        oldImei = object.getOldImei();
                        // The touch handler is attached for every status; in status 3 the button
                        // is hidden, and in other statuses the whole voice section is hidden.
                        initTalkButton();
                        final List<String> orderVoice = res.getObject().getOrderVoice();
                        // Default play handler for the voice row; status 3 may attach the same
                        // handler again.
                        rlVoice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playVoice(voicePath);
                            }
                        });

                        // Order status chooses the mode: 2 editable, 3 read-only, anything else a
                        // summary without the handling sections.
                        switch (object.getOrderStatus()) {
                            case 2:
                                btnSubmit.setVisibility(View.VISIBLE);
                                btnSubmit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // An empty remark is replaced by "无" before the photo
                                        // check, so the placeholder stays even when submission is
                                        // then refused for having no photos.
                                        if (etRecord.getText().length() <= 0) {
                                            etRecord.setText("无");
                                        }
                                        // Submission needs at least one successfully uploaded
                                        // photo; failed uploads are never added, so they do not
                                        // count.
                                        if (uploadedImageUrls.size() <= 0) {
                                            showToast(getString(R.string.title_atlas_selected));
                                            return;
                                        }
                                        showSubmitDialog();
                                    }
                                });
                                tvServiceStartTimeLabel.setVisibility(View.VISIBLE);
                                tvServiceEndTimeLabel.setVisibility(View.GONE);
                                tvServiceStartTime.setVisibility(View.VISIBLE);
                                tvServiceStartTime.setText(object.getServiceStartTime());
                                tvServiceEndTime.setVisibility(View.GONE);
                                layoutRemark.setVisibility(View.VISIBLE);
                                ratingBar.setIsIndicator(false);
                                layoutImage.setVisibility(View.VISIBLE);
                                rvPhoto.setVisibility(View.VISIBLE);
                                rvPhoto.setLayoutManager(new GridLayoutManager(OrderDetailActivity.this, 3));
                                // The adapter wraps localImagePaths itself, so uploadImage and the
                                // delete popup only need to notify it after changing the list.
                                imageAdapter = new OrderImageAdapter(localImagePaths, 2);
                                imageAdapter.setOnItemClickListener(new OrderImageAdapter.OnImageActionListener() {
                                    @Override
                                    public void onImageLongClick(View view, int position) {
                                        showDeletePopup(view, position);
                                    }

                                    @Override
                                    public void onAddImageClick() {
                                        showPhotoDialog();
                                    }
                                });
                                rvPhoto.setAdapter(imageAdapter);
                                layoutVoice.setVisibility(View.VISIBLE);
                                btnTalkVoice.setVisibility(View.VISIBLE);
                                rlVoice.setVisibility(View.VISIBLE);
                                orderHandled = false;
                                break;
                            case 3:
                                tvServiceStartTimeLabel.setVisibility(View.VISIBLE);
                                tvServiceEndTimeLabel.setVisibility(View.VISIBLE);
                                tvServiceStartTime.setVisibility(View.VISIBLE);
                                tvServiceStartTime.setText(object.getServiceStartTime());
                                tvServiceEndTime.setVisibility(View.VISIBLE);
                                tvServiceEndTime.setText(object.getServiceEndTime());
                                layoutRemark.setVisibility(View.VISIBLE);
                                // Read-only mode: the rating bar only displays, and the remark
                                // field cannot take focus.
                                ratingBar.setIsIndicator(true);
                                layoutImage.setVisibility(View.VISIBLE);
                                rvPhoto.setVisibility(View.VISIBLE);
                                rvPhoto.setLayoutManager(new GridLayoutManager(OrderDetailActivity.this, 3));
                                // Here the grid shows the image list returned by the server, not
                                // local files.
                                imageAdapter = new OrderImageAdapter(res.getObject().getOrderImage(), 3);
                                rvPhoto.setAdapter(imageAdapter);
                                tvPhotoCount.setText(String.valueOf(res.getObject().getOrderImage().size()));
                                etRecord.setText(object.getProcessingRecords());
                                etRecord.setFocusable(false);
                                layoutVoice.setVisibility(View.VISIBLE);
                                btnTalkVoice.setVisibility(View.GONE);
                                rlVoice.setVisibility(View.VISIBLE);
                                // The saved processing star count becomes the number of stars
                                // shown, all of them filled; RatingBar ignores a count of 0, so
                                // the rating is set too.
                                ratingBar.setNumStars(res.getObject().getProcessingStar());
                                ratingBar.setRating(res.getObject().getProcessingStar());
                                // Looks up the voice path cached for this order, which submitOrder
                                // stores after a successful submit.
                                voicePath = VoiceDatabase.findVoicePath(context, String.valueOf(orderId));
                                // 本地没有可用的录音文件时重新下载
                                if ((StringUtils.isEmpty(voicePath) || !FileUtil.fileExists(voicePath)) && orderVoice != null && orderVoice.size() > 0) {
                                    VoiceDatabase.deleteVoice(context, String.valueOf(orderId));
                                    downloadVoice(String.valueOf(orderId), orderVoice.get(0));

                                }
                                if (orderVoice != null && orderVoice.size() > 0) {
                                    tvListenVoice.setText(R.string.listen_p);
                                    rlVoice.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            playVoice(voicePath);
                                        }
                                    });
                                } else {
                                    // With no server voice note the label shows "无", and the
                                    // default play handler remains attached.
                                    tvListenVoice.setText("无");
                                }
                                orderHandled = true;
                                break;
                            default:
                                tvServiceStartTimeLabel.setVisibility(View.GONE);
                                tvServiceEndTimeLabel.setVisibility(View.GONE);
                                tvServiceStartTime.setVisibility(View.GONE);
                                tvServiceEndTime.setVisibility(View.GONE);
                                layoutRemark.setVisibility(View.GONE);
                                layoutImage.setVisibility(View.GONE);
                                rvPhoto.setVisibility(View.GONE);
                                layoutVoice.setVisibility(View.GONE);
                                // Nothing can be recorded in this mode, so onDestroy skips
                                // stopping the recorder.
                                orderHandled = true;
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result carrying an image path starts an
        // upload; a cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("TakePhotosActivity_image");
            uploadImage(path);
        }
    }

    /**
     * 下载录音
     */
    public void downloadVoice(final String id, String audio) {
        // Retrofit calls back on the main thread on Android, so voicePath is set on the same
        // thread that plays it.
        Call<ResponseBody> call = ApiClient.getInstance().getApiService().downloadFile(audio);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The body is written to a file whose path becomes voicePath and is cached
                    // under the order id for later visits; a failure is only logged and leaves
                    // voicePath unchanged.
                    String filePath = FileUtil.saveBodyToFile(response.body());
                    voicePath = filePath;
                    VoiceDatabase.saveVoice(context, id, voicePath);
                    Log.i("download", "file download===success");
                } else {
                    Log.e("download", "file download===访问失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("download", "file download===error");
            }
        });
    }

    /**
     * 提交图片
     */
    public void uploadImage(final String path) {
        final UploadImageReq req = new UploadImageReq();
        req.setFile(path);
        // The filename is the text after the last '/', trimmed and lowercased, e.g.
        // "/sdcard/DCIM/IMG_01.JPG" gives "img_01.jpg"; a path without '/' is used whole.
        req.setFilename(path.substring(path.lastIndexOf("/") + 1).trim().toLowerCase());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(req.getFile()));
        // The file goes in the multipart field named "image", with the remaining request fields
        // taken from the UploadImageReq getters.
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", req.getFilename(), requestFile);

        ApiClient.getInstance().getUploadService().uploadImage(
                req.getPlatform(),
                req.getMemberId(),
                req.getToken(),
                req.getProject(),
                req.getStorage(),
                req.getCategroy(),
                part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UploadImageRes>(this) {
                    @Override
                    public void onSuccess(UploadImageRes res) {
                        // The response message is taken as the uploaded image's URL; URL and local
                        // path are appended together, so a failed upload leaves both lists
                        // unchanged.
                        uploadedImageUrls.add(res.getMessage());
                        localImagePaths.add(path);
                        tvPhotoCount.setText(String.valueOf(localImagePaths.size()));
                        imageAdapter.notifyDataSetChanged();

                    }
                });
    }

    /**
     * 提交录音
     */
    public void uploadVoice(final String path) {

        // Voice notes use the same upload call and "image" field as photos, built the same way
        // from the file path.
        final UploadImageReq req = new UploadImageReq();
        req.setFile(path);
        req.setFilename(path.substring(path.lastIndexOf("/") + 1).trim().toLowerCase());
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(req.getFile()));
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", req.getFilename(), requestFile);

        ApiClient.getInstance().getUploadService().uploadImage(
                req.getPlatform(),
                req.getMemberId(),
                req.getToken(),
                req.getProject(),
                req.getStorage(),
                req.getCategroy(),
                part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UploadImageRes>(this) {
                    @Override
                    public void onSuccess(UploadImageRes res) {
                        Log.d("voiceupload", "debug-voiceupload=====" + res.getMessage());
                        // Each successful upload replaces voiceUrl, so the most recent recording
                        // to upload successfully is the one submitted.
                        voiceUrl = res.getMessage();
                    }
                });
    }

    /**
     * 订单处理完成
     */
    public void submitOrder() {
        final OrderHandleReq req = new OrderHandleReq();
        // With no uploaded voice, the previous orderVoices value is sent unchanged, which is the
        // empty array unless an earlier submit set it.
        if (!StringUtils.isEmpty(voiceUrl)) {
            orderVoices = new String[]{voiceUrl};
        }
        req.setOrderVoice(orderVoices);
        req.setId(orderId);
        req.setImei(oldImei);
        req.setProcessingRecords(etRecord.getText().toString());
        // Sends only the server URLs; the local paths stay on the device.
        req.setOrderImage(uploadedImageUrls.toArray(new String[0]));
        // Sends the rating bar's integer progress value.
        req.setProcessingStar(ratingBar.getProgress());
        ApiClient.getInstance().getApiService().handleOrder(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResultBean>(this) {
                    @Override
                    public void onSuccess(BaseResultBean re) {
                        // RESULT_OK lets the caller know the order was handled.
                        setResult(RESULT_OK);
                        orderHandled = true;
                        // Caching the local recording under the order id lets a later status-3
                        // view play it without downloading; an empty path is treated as missing
                        // there, so a download is tried instead.
                        VoiceDatabase.saveVoice(context, String.valueOf(orderId), voicePath);
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Only an unsubmitted status-2 order can have a recording running, so only then is the
        // recorder stopped.
        if (!orderHandled) {
            voiceRecorder.stopRecord();
        }
        // A voice note still playing, or prepared, stops with the screen
        if (mediaPlayer != null) {
            // Released directly rather than through stopPlaying, which would also touch the
            // playing label.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result is forwarded as a record-audio result, whatever its request code, because
        // that is the only permission this screen asks for.
        PermissionManager.getInstance().onRequestPermissionsResult(PermissionManager.PermissionType.PERMISSION_TYPE_RECORD_AUDIO, requestCode, permissions, grantResults);
    }


}
