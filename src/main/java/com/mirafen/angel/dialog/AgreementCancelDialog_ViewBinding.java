/*
 * Wires the two buttons of an AgreementCancelDialog to views in a given source view and clears
 * them again on unbind.
 */
package com.mirafen.angel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirafen.angel.R;

public class AgreementCancelDialog_ViewBinding<T extends AgreementCancelDialog> implements Unbinder {
    protected T target;

    @UiThread
    public AgreementCancelDialog_ViewBinding(T target, View source) {
        this.target = target;

        // A missing view, or one of another type, makes this lookup throw, so the layout must
        // contain both ids as TextViews.
        target.reject = Utils.findRequiredViewAsType(source, R.id.reject, "field 'reject'", TextView.class);
        target.agree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'agree'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.reject = null;
        target.agree = null;

        this.target = null;
    }
}
