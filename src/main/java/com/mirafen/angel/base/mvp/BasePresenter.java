/*
 * Holds the view between onAttachMV and onDetachMV; mvView is null before attach and after detach.
 */
package com.mirafen.angel.base.mvp;

/**
 * <p>
 * MVP的P层的基类
 */
public abstract class BasePresenter<V, M> {
    protected V mvView;

    /**
     * Presenter关联MV
     */
    public void onAttachMV(V mvView) {
        this.mvView = mvView;
    }

    /**
     * 断开Presenter与MV的关联
     */
    public void onDetachMV() {
        mvView = null;
    }
}
