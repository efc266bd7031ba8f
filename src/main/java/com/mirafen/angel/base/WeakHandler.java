/*
 * A Handler that holds its target only weakly, so get returns null once the target is collected
 * and callers must check for that.
 */
package com.mirafen.angel.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 防止handler的内存泄漏
 */

public class WeakHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakHandler(T reference) {
        this.reference = new WeakReference<T>(reference);
    }

    public T get(){
            return reference != null ? reference.get() : null;
    }
}
