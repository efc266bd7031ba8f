/*
 * Forwards every scroll change of the ScrollView, whether from the user or from code, to a single
 * listener. The listener gets no positions and must read them from the view.
 */
package com.mirafen.angel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener each time its content scrolls.
 */
public class TextScroll extends ScrollView {
    private ScrollChangeListener scrollChangeListener;

    public TextScroll(Context context) {
        super(context);
    }

    public TextScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads rather than overrides View's method of this name, since the parameter type
     * differs; a new listener replaces the old one, and null stops the calls.
     */
    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged();
        }
    }

    public abstract static class ScrollChangeListener {
        protected abstract void onScrollChanged();
    }
}
