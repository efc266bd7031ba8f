/*
 * Gives every activity a transparent status bar, a single reusable loading dialog, short toasts
 * and a CompositeDisposable whose life matches the activity. onCreate must run before disposables
 * is used, because it is created there and disposed in onDestroy, so subscriptions added by
 * subclasses end with the activity.
 */
package com.mirafen.angel.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.mirafen.angel.R;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 所有Activity 的父类，公用的方法和处理都写在这里
 */
public class BaseActivity extends AppCompatActivity {

    protected Context context;
    private Dialog loadingDialog;

    /**
     * Null until onCreate runs. onDestroy calls dispose() on it without a null check.
     */
    public CompositeDisposable disposables;

    /**
     * dismiss加载等待的提示框
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 设置状态栏为透明
     */
    protected void setTransparentStatusBar() {
        // Only on API 21 and later; older versions keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(getResources().getColor(R.color.gs_global_color_transparent));
        }
    }

    /**
     * 显示加载的提示框
     */
    public void showLoading() {
        // The dialog is built once with this activity's context and kept, so later calls only show
        // it again and the layout is inflated a single time.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.LoadingDialog);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
            // The window attributes are edited in place and passed to setContentView, which gives
            // a centered, content-sized dialog.
            WindowManager.LayoutParams params = loadingDialog.getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            loadingDialog.setContentView(view, params);
            // Touches outside the dialog don't dismiss it.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        } else {
            loadingDialog.show();
        }
    }

    public void showToast(String content) {
        // Null or empty text shows nothing; the application context keeps the toast from holding
        // this activity.
        if (!TextUtils.isEmpty(content)) {
            Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        context = this;

        disposables = new CompositeDisposable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once disposed, the composite disposes anything added later at once, so no subscription
        // outlives this activity.
        disposables.dispose(); //注销
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
