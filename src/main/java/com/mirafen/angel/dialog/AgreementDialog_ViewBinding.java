/*
 * Connects the four bound fields of an AgreementDialog to views found in a source view and nulls
 * them again on unbind.
 */
package com.mirafen.angel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mirafen.angel.R;
import com.mirafen.angel.view.TextScroll;

public class AgreementDialog_ViewBinding<T extends AgreementDialog> implements Unbinder {
    protected T target;

    @UiThread
    public AgreementDialog_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or the view has a different type, so the layout
        // must provide all four, with commentScroll as a TextScroll.
        target.reject = Utils.findRequiredViewAsType(source, R.id.reject, "field 'reject'", TextView.class);
        target.agree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'agree'", TextView.class);
        target.commitBox = Utils.findRequiredViewAsType(source, R.id.commitBox, "field 'commitBox'", LinearLayout.class);
        target.commentScroll = Utils.findRequiredViewAsType(source, R.id.commentScroll, "field 'commentScroll'", TextScroll.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind; the target reference is cleared last, so this check
        // fires on any later call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.reject = null;
        target.agree = null;
        target.commitBox = null;
        target.commentScroll = null;

        this.target = null;
    }
}
