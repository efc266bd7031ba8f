/*
 * Shows a new-version screen. onCreate sets up the title bar, looks up the version, description
 * and update views, scales their text by the stored font factor, and then makes the version label
 * visible. The class fetches nothing, so apart from the title, all text comes from the layout.
 */
package com.mirafen.angel.module.mine.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;

public class CheckNewActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private TextView versionView;
    private LinearLayout updateRow;
    private TextView descriptionView;
    private Button updateButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_new);

        initTitleBar();
        initViews();
        // This call must follow initViews, which assigns versionView; swapping the two calls would
        // throw a NullPointerException.
        versionView.setVisibility(View.VISIBLE);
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
        titleView.setText(getString(R.string.check_for_new_version));
    }

    private void initViews() {
        versionView = findViewById(R.id.new_version_tv);
        updateRow = findViewById(R.id.ll_update);
        updateButton = findViewById(R.id.but_update);
        descriptionView = findViewById(R.id.new_instruction_tv);

        // initTitleBar must run before this method because titleView is scaled here. Each size is
        // multiplied once; for example, 1.1 × 30 px gives 33 px.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleView.getTextSize() * factor);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, versionView.getTextSize() * factor);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionView.getTextSize() * factor);
        updateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateButton.getTextSize() * factor);
    }
}
