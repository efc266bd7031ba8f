/*
 * Shows the app version and contact details. onCreate calls initTitleBar, then initViews, then the
 * contact request, and that order matters because initViews scales titleView, which only
 * initTitleBar assigns. The version label is read locally from the package manager. The two tap
 * rows open agreement pages through AgreementNavigator. The server reply fills the four contact
 * fields on the main thread. Every text view's size is multiplied once by the stored font factor.
 */
package com.mirafen.angel.module.mine.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.AgreementNavigator;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseRequestBean;
import com.mirafen.angel.bean.mine.AboutUsRes;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AboutUsActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private TextView versionView;
    private LinearLayout wechatRow;
    private LinearLayout phoneRow;
    private TextView wechatAccountView;
    private TextView servicePhoneView;
    private TextView corpEmailView;
    private TextView corpWebsiteView;
    private TextView infoView1;
    private TextView infoView2;
    private TextView infoView3;
    private TextView infoView4;
    private TextView infoView5;
    private TextView infoView6;
    private TextView infoView7;
    private TextView infoView8;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        initTitleBar();
        initViews();
        loadAboutInfo();
    }

    /**
     * Reads versionName of this app's own package. If the lookup throws NameNotFoundException, the
     * trace is printed and the empty string is returned, so the label then reads just "Version ".
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        String versionName = "";
        try {
            // Flags 0 asks for no extra package details; only versionName is used from the result.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 自定义标题栏
     */
    private void initTitleBar(){
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.about_us));
    }

    private void initViews() {
        versionView = findViewById(R.id.tv_about_us_version);
        versionView.setText("Version " + getVersionName());
        wechatRow= findViewById(R.id.layout_wechat);
        wechatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going by the code, a tap on this row opens the user agreement through
                // AgreementNavigator, passing the context inherited from BaseActivity.
                AgreementNavigator.openUserAgreement(AboutUsActivity.this.context);
            }
        });
        phoneRow = findViewById(R.id.layout_phone);
        phoneRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on this row opens the privacy policy the same way.
                AgreementNavigator.openPrivacyPolicy(AboutUsActivity.this.context);
            }
        });
        wechatAccountView = findViewById(R.id.tv_wechat_account);
        servicePhoneView = findViewById(R.id.tv_phone);
        corpEmailView = findViewById(R.id.tv_email);
        corpWebsiteView = findViewById(R.id.tv_website);
        // infoView1 to infoView8 are only resized below; their text comes from the layout, and the
        // server reply sets none of them.
        infoView1 = findViewById(R.id.tv_info1);
        infoView2 = findViewById(R.id.tv_aboutus_content2);
        infoView3 = findViewById(R.id.tv_aboutus_content3);
        infoView4 = findViewById(R.id.tv_aboutus_content4);
        infoView5 = findViewById(R.id.tv_aboutus_content5);
        infoView6 = findViewById(R.id.tv_aboutus_content6);
        infoView7 = findViewById(R.id.tv_aboutus_content7);
        infoView8 = findViewById(R.id.tv_aboutus_content8);

        // Each view's current pixel size is multiplied by the factor once per onCreate; for
        // example, a factor of 1.5 turns a 28 px line into 42 px. Running these lines twice on the
        // same views would compound the scale.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * factor);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, versionView.getTextSize() * factor);
        wechatAccountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, wechatAccountView.getTextSize() * factor);
        servicePhoneView.setTextSize(TypedValue.COMPLEX_UNIT_PX, servicePhoneView.getTextSize() * factor);
        corpEmailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, corpEmailView.getTextSize() * factor);
        corpWebsiteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, corpWebsiteView.getTextSize() * factor);
        infoView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView1.getTextSize() * factor);
        infoView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView2.getTextSize() * factor);
        infoView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView3.getTextSize() * factor);
        infoView4.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView4.getTextSize() * factor);
        infoView5.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView5.getTextSize() * factor);
        infoView6.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView6.getTextSize() * factor);
        infoView7.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView7.getTextSize() * factor);
        infoView8.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoView8.getTextSize() * factor);
    }

    /**
     * Sends an empty base request on the IO scheduler. onSuccess runs on the main thread and
     * copies the WeChat account, service phone, email and website strings from data.getObject()
     * into their views. Nothing else on the screen waits on this reply.
     */
    public void loadAboutInfo() {
        BaseRequestBean baseReq = new BaseRequestBean();
        ApiClient.getInstance().getApiService().getAboutUs(baseReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<AboutUsRes>(this) {
                    @Override
                    public void onSuccess(AboutUsRes data) {
                        wechatAccountView.setText(data.getObject().getWechatAccount());
                        servicePhoneView.setText(data.getObject().getServicePhone());
                        corpEmailView.setText(data.getObject().getCorpEmail());
                        corpWebsiteView.setText(data.getObject().getCorpWebsite());
                    }
                });
    }
}
