package com.mirafen.angel.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * MVP Fragment的基类
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends Fragment {

    private int layoutId;

    protected P presenter;

    protected Context context;


    /**
     * activity  (1st)
     * Activity与Fragment关联之后调用
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Returns the value saved in onAttach, not the live host. It is null before attach and is not
     * cleared on detach.
     */
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * fragment   (2nd)
     * 初始化Fragment。  可以通过参数savedInstanceState获取之前保存的值
     *
     *          如果savedInstanceState不为null时，可以恢复保存的状态。
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // After recreation, layoutId comes back from the arguments that initLayoutId saved.
        if (bundle != null) layoutId = bundle.getInt("layoutId");
        presenter = createPresenter();
    }

    /**
     * fragment    (3rd)
     * 初始化Fragment的布局，加载布局和findViewById的操作通常在此函数内完成，
     * 但是不建议执行耗时的操作
     *
     * @param inflater           用于加载布局的LayoutInflater
     * @param container          可以理解为Fragment展示的父控件
     * @param savedInstanceState 如果非Null,并且Fragment正在重新构建，该Bundle是上个实例传入的数据
     * @return 返回Fragment的根View
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself. initLayoutId adds layoutId to the arguments the creator passed, if any.
        return inflater.inflate(initLayoutId(), container, false);
    }

    /**
     * activity  （4th）
     * 当Activity中的onCreate方法执行完后调用
     **/
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is attached only after the view exists, so it has no view while the layout
        // is being built. If createPresenter returned null, this throws.
        presenter.onAttachMV(this);
    }

    /**
     * fragment
     * Fragment销毁时调用
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDetachMV();
        }
    }

    /**
     * fragment
     * 当Fragment中的视图已经被移除时调用
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    private int initLayoutId() {
        layoutId = getLayoutId();
        Bundle bundle = getArguments() != null ? getArguments() : new Bundle();
        bundle.putInt("layoutId", layoutId);
        setArguments(bundle);
        return layoutId;
    }
}
