/*
 * Sets the layout, calls initViews, then creates the presenter and attaches this activity to it;
 * onDestroy detaches it. Because of this order the presenter is still null inside initViews, and
 * createPresenter must not return null, since it is attached without a check.
 */
package com.mirafen.angel.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mirafen.angel.base.BaseActivity;

/**
 * <p>
 * MVP Activity的基类
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P presenter;
    protected Context context2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        context2 = this;
        initViews();
        presenter = createPresenter();
        presenter.onAttachMV(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetachMV();
        }
    }

    /**
     * 子类必须实现，获取Activity的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 子类必须实现，初始化控件
     */
    protected abstract void initViews();

    /**
     * 子类必须实现，创建相应的presenter
     */
    protected abstract P createPresenter();
}
