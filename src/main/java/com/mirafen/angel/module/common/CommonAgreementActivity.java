/*
 * Reads both extras only once, in onCreate, so showing a different page takes a new launch; the
 * back button finishes the activity without setting a result.
 */
package com.mirafen.angel.module.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;

/**
 * 协议页面：在 WebView 中显示 params_url，标题为 params_title
 */
public class CommonAgreementActivity extends BaseActivity {
    private ImageButton backButton;
    private TextView titleView;
    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_agreement);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.tvTitle);
        // A missing params_title extra gives null, which setText shows as an empty title.
        titleView.setText(getIntent().getStringExtra("params_title"));

        webView = findViewById(R.id.web_view);
        // Loaded with the WebView's default settings, so JavaScript stays off for the page.
        webView.loadUrl(getIntent().getStringExtra("params_url"));
    }
}
