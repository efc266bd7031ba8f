/*
 * Shows a confirmation dialog with reject and agree buttons in the agreement dialog style, and the
 * caller supplies the click handling for each. The view is inflated and the buttons bound in
 * onCreate, so the listener setters work only after the dialog has been created, for example after
 * show().
 */
package com.mirafen.angel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mirafen.angel.R;

public class AgreementCancelDialog extends Dialog {
    @BindView(R.id.reject)
    TextView reject;
    @BindView(R.id.agree)
    TextView agree;

    private Context context;

    public AgreementCancelDialog(@NonNull Context context,
                                 boolean cancelable,
                                 @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.AgreementDialogStyle);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_agreement_cancel, null);
        setContentView(dialogView);
        // Binding must follow setContentView, since the buttons are looked up in the dialog's
        // content.
        ButterKnife.bind(this);
    }

    /**
     * Before onCreate has run, agree is still null and this call throws a NullPointerException.
     */
    public void setAgreeListener(View.OnClickListener listener) {
        agree.setOnClickListener(listener);
    }


    public void setRejectListener(View.OnClickListener listener) {
        reject.setOnClickListener(listener);
    }

}
