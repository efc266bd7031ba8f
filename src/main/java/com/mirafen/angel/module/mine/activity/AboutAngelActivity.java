/*
 * Shows a screen whose body text comes from the server. onCreate sets the layout, builds the title
 * bar, then starts one request, and the reply fills the content view. The stored font factor
 * scales only the title. The request runs on the IO scheduler and its reply arrives on the main
 * thread, so the view can be touched directly.
 */
package com.mirafen.angel.module.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.mine.AboutAngelRes;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AboutAngelActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_angel);

        initTitleBar();
        loadAngelInfo();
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
        titleView.setText(getString(R.string.about_angel));
        // The factor is read once per onCreate, so a later change to the stored value shows only
        // when the screen is opened again.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        // getTextSize returns pixels, so setting the product back in COMPLEX_UNIT_PX scales the
        // layout's own size; with a factor of 1.2, a 40 px title becomes 48 px.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * factor);
    }

    public void loadAngelInfo() {
        BaseRequestBean baseReq = new BaseRequestBean();
        ApiClient.getInstance().getApiService().getAboutAngel(baseReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<AboutAngelRes>(this) {
                    @Override
                    public void onSuccess(AboutAngelRes data) {
                        // The view is looked up here instead of being kept in a field, and its
                        // text is written only when onSuccess runs.
                        TextView infoView = findViewById(R.id.tv_aboutangel_content);
                        infoView.setText(data.getObject().getAngelInfo());
                    }
                });
    }
}
