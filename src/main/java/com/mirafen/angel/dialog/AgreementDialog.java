/*
 * Shows the agreement text in a scrolling view with agree and reject buttons, and keeps agree
 * disabled until the text has been scrolled to its end. onCreate inflates the layout, binds the
 * views, wires the two link views to AgreementNavigator and registers a scroll listener. Each
 * scroll event and each scheduleStateUpdate call reruns updateAgreeState, which switches the
 * button's clickable state and background. In close mode the reject button is relabelled to close
 * the dialog and agree is hidden.
 */
package com.mirafen.angel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirafen.angel.R;
import com.mirafen.angel.util.AgreementNavigator;
import com.mirafen.angel.base.BaseApplication;
import com.mirafen.angel.view.TextScroll;

public class AgreementDialog extends Dialog {
    @BindView(R.id.reject)
    TextView reject;
    @BindView(R.id.agree)
    TextView agree;
    @BindView(R.id.commitBox)
    LinearLayout commitBox;
    @BindView(R.id.commentScroll)
    TextScroll commentScroll;

    private boolean closeMode = false;
    private Context context;
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    private TextView userAgreementLink;
    private TextView privacyPolicyLink;

    public AgreementDialog(@NonNull Context context,
                           boolean cancelable,
                           @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.AgreementDialogStyle);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
        // Both backgrounds are loaded once here and reused by every updateAgreeState call.
        enabledBackground = context.getResources()
                .getDrawable(R.drawable.agree_enabled_bg);
        disabledBackground = this.context.getResources()
                .getDrawable(R.drawable.agree_disabled_bg);
    }

    // Enables the agree button once the text has been scrolled to the end
    private void updateAgreeState() {
        int contentHeight = commentScroll.getChildAt(0).getMeasuredHeight();
        int viewportHeight = commentScroll.getHeight();
        // The end counts as reached when the scroll offset plus the visible height covers the
        // content. With content 1200 and viewport 400, scrollY 800 gives 1200 and enables agree,
        // while scrollY 700 gives 1100 and disables it again.
        if (contentHeight
                <= commentScroll.getScrollY() + viewportHeight) {
            agree.setClickable(true);
            agree.setBackground(enabledBackground);
            // Runs on every check that finds the end reached, including repeated scroll events, so
            // it may be called many times.
            BaseApplication.getInstance().onAgreementRead();
        } else {
            agree.setClickable(false);
            agree.setBackground(disabledBackground);
        }
    }

    private void bindActionButtons() {
        userAgreementLink = findViewById(R.id.agreement_link_primary);
        userAgreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserAgreement();
            }
        });
        privacyPolicyLink = findViewById(R.id.agreement_link_secondary);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    private void setupScrollListener() {
        commentScroll.setOnScrollChangeListener(new TextScroll.ScrollChangeListener() {
            @Override
            protected void onScrollChanged() {
                updateAgreeState();
            }
        });
    }

    public void cancelDialog() {
        cancel();
    }

    public void openUserAgreement() {
        AgreementNavigator.openUserAgreement(context);
    }

    public void openPrivacyPolicy() {
        AgreementNavigator.openPrivacyPolicy(context);
    }

    public void scheduleStateUpdate() {
        // Posting defers the check instead of measuring at once, when the content may not be laid
        // out yet and its measured height may still be 0.
        commentScroll.getChildAt(0).post(new Runnable() {
            @Override
            public void run() {
                updateAgreeState();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
        setContentView(dialogView);
        // Binding must follow setContentView, and the close-mode branch and both helpers below
        // need the bound views.
        ButterKnife.bind(this);
        if (closeMode) {
            reject.setText("关闭");
            reject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog();
                }
            });
            agree.setVisibility(View.GONE);
        }
        initHook();
        bindActionButtons();
        setupScrollListener();
    }

    /**
     * setOnClickListener makes the view clickable, so clickable is turned off after it; reversing
     * the two lines would let agree be pressed before the text is read.
     */
    public void setAgreeListener(View.OnClickListener listener) {
        agree.setOnClickListener(listener);
        agree.setClickable(false);
    }

    public void setRejectListener(View.OnClickListener listener) {
        reject.setOnClickListener(listener);
    }

    private void initHook() {
    }
}
