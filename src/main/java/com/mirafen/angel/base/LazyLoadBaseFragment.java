/*
 * Defers loadData until the fragment both has its view and is marked visible through
 * setUserVisibleHint; whichever of the two comes last triggers it, once per instance, through the
 * shared firstLoad flag. After that first load, visibility changes are reported through onVisible
 * and onInvisible, and only once the view exists.
 */
package com.mirafen.angel.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ============================================================
 * 懒加载Fragment基类，需要懒加载的Fragment继承它
 * 主要重写的方法：
 * {@link #loadData()}：当布局加载完成后的数据，一般指网络数据
 * {@link #onVisible()}：对用户可见
 * {@link #onInvisible()}：对用户不可见
 * ============================================================
 */

public abstract class LazyLoadBaseFragment extends Fragment {
    private View rootView;
    /**
     * 第一次加载
     */
    private boolean firstLoad = true;
    /**
     * 视图是否创建
     */
    private boolean viewCreated;
    /**
     * Fragment对用户是否可见
     */
    private boolean visibleToUser;

    /**
     * 创建Fragment视图
     */
    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    /**
     * 初始化Fragment视图
     */
    protected abstract void initView(View view);

    /**
     * 子类必须重写此方法，写加载逻辑，一般指加载网络数据
     */
    protected abstract void loadData();

    /**
     * 对用户可见时调用
     */
    protected abstract void onVisible();

    /**
     * 对用户不可见时调用
     */
    protected abstract void onInvisible();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is created once and kept, but initView runs again on each onCreateView with
        // that same view.
        if (rootView == null) {
            rootView = createView(inflater, container);
        }
        initView(rootView);
        viewCreated = true;

        // Covers the case where the visible hint arrived before the view existed.
        if (visibleToUser && firstLoad) {    //视图加载完和用户可见判断只走一次
            loadData();
            firstLoad = false;
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 视图已创建时按可见性回调，首次可见时加载数据
        this.visibleToUser = isVisibleToUser;
        // On the first visible call firstLoad is still true, so this is skipped and loadData below
        // runs instead; onVisible fires from the second visible call on.
        if (isVisibleToUser && viewCreated && !firstLoad) {
            onVisible();
        }
        if (!isVisibleToUser && viewCreated) {
            onInvisible();
        }
        if (isVisibleToUser && viewCreated && firstLoad) {
            loadData();
            firstLoad = false;
        }
    }
}
