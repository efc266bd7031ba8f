/*
 * Collects a feedback entry, made of one of two problem types plus free text, and posts it to the
 * API. onCreate wires the title bar, then the content views, then creates the request object.
 * Option taps write the type flags into that shared request. The submit button checks the request,
 * copies in the text and sends it on an IO thread. A reply that reaches onSuccess opens a dialog
 * whose one button closes the screen.
 */
package com.mirafen.angel.module.mine.activity;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.mine.SuggestionReq;
import io.reactivex.schedulers.Schedulers;

public class SuggestionActivity extends BaseActivity {

    private ImageButton backButton;
    private TextView titleView;
    private TextView submitButton;

    private TextView serviceOption;
    private TextView softwareOption;
    private EditText contentEdit;
    private TextView wordCountView;

    /**
     * Shared by the option listeners, which set its type flags, and by submitSuggestion, which
     * adds the text and sends it. It is created at the end of onCreate, which works only because
     * no listener can run before onCreate returns.
     */
    private SuggestionReq suggestionReq;

    /**
     * The back button only finishes the activity, and the right-hand text view is made visible and
     * turned into the submit action. This must run before initContent, which rescales titleView
     * and submitButton and would throw on those still-null fields otherwise.
     */
    private void initTitleBar() {
        backButton = findViewById(R.id.ib_left);
        backButton.setImageResource(R.mipmap.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuggestionActivity.this.finish();
            }
        });

        titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.suggestion));

        submitButton = findViewById(R.id.tv_right);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(getString(R.string.submit_btn));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSuggestion();
            }
        });
    }

    /**
     * Makes the two text views a pair of exclusive options. A tap draws the checked icon on the
     * tapped view and the unchecked icon on the other, sets the matching flag to 1 and sets the
     * other to 0. The listeners here may refer to softwareOption and wordCountView before those
     * are assigned, because they only run on later user events.
     */
    private void initContent() {
        serviceOption = findViewById(R.id.tv_service_problem);
        serviceOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_option_checked);
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set first to its minimum size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                serviceOption.setCompoundDrawables(null, null, drawable, null);
                drawable = getResources().getDrawable(R.mipmap.icon_option_unchecked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                softwareOption.setCompoundDrawables(null, null, drawable, null);
                suggestionReq.setIsServiceProblem(1);
                suggestionReq.setIsSoftwareProblem(0);
            }
        });
        softwareOption = findViewById(R.id.tv_software_problem);
        softwareOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_option_checked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                softwareOption.setCompoundDrawables(null, null, drawable, null);
                drawable = getResources().getDrawable(R.mipmap.icon_option_unchecked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                serviceOption.setCompoundDrawables(null, null, drawable, null);
                suggestionReq.setIsServiceProblem(0);
                suggestionReq.setIsSoftwareProblem(1);
            }
        });
        contentEdit = findViewById(R.id.et_suggestion);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the character count of the whole text after each edit, spaces included;
                // pasting 12 characters into an empty box shows 12.
                wordCountView.setText(String.valueOf( s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        wordCountView = findViewById(R.id.tv_word_count);

        // Apply the user's font scale setting to all text views
        Float scaleValue = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        // Each new size is the view's current pixel size times the stored factor, so 40px with a
        // factor of 1.25 becomes 50px. Running this again would compound the scaling.
        titleView.setTextSize(COMPLEX_UNIT_PX, titleView.getTextSize() * scaleValue);
        submitButton.setTextSize(COMPLEX_UNIT_PX, submitButton.getTextSize() * scaleValue);
        serviceOption.setTextSize(COMPLEX_UNIT_PX, serviceOption.getTextSize() * scaleValue);
        softwareOption.setTextSize(COMPLEX_UNIT_PX, softwareOption.getTextSize() * scaleValue);
        contentEdit.setTextSize(COMPLEX_UNIT_PX, contentEdit.getTextSize() * scaleValue);
        wordCountView.setTextSize(COMPLEX_UNIT_PX, wordCountView.getTextSize() * scaleValue);
    }

    /**
     * Builds a centred, wrap-content dialog that an outside touch does not dismiss. It hides the
     * negative button, and the positive button finishes the activity rather than only closing the
     * dialog.
     */
    private void showSuccessDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_success, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setContentView(view, layoutParams);
        dialog.setCanceledOnTouchOutside(false);

        TextView textTitle = view.findViewById(R.id.tv_content_title);
        textTitle.setText(getString(R.string.dialog_login_title));
        view.findViewById(R.id.btn_negative).setVisibility(View.GONE);
        Button confirmButton = view.findViewById(R.id.btn_positive);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Checks the type first, then the text, and stops with a toast at the first failure; nothing
     * is sent unless both checks pass.
     */
    public void submitSuggestion() {
        // A tap on either option always leaves the two flags unequal (1 and 0), so equal flags are
        // treated as no type chosen.
        if (suggestionReq.getIsServiceProblem() == suggestionReq.getIsSoftwareProblem()) {
            showToast(getString(R.string.no_suggestion_type));
            return;
        }
        // Only zero-length text is refused; text made only of spaces is sent.
        if (contentEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.no_suggestion_content));
            return;
        }
        suggestionReq.setContent(contentEdit.getText().toString());
        // The call is subscribed on the IO scheduler and its result is delivered on the main
        // thread, because onSuccess opens a dialog. Failures are left to ApiObserver.
        ApiClient.getInstance().getApiService().submitSuggestion(suggestionReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<BaseResultBean>(this) {
                    @Override
                    public void onSuccess(BaseResultBean result) {
                        showSuccessDialog();
                    }
                });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);

        initTitleBar();
        initContent();

        suggestionReq = new SuggestionReq();
    }
}
