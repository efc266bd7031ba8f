/*
 * Keeps the activity it was given for its whole life, to reach its disposables and show toasts.
 * The code is compared as the string "200", so a reply whose code is missing or different counts
 * as a failure and toasts whatever message it carries.
 */
package com.mirafen.angel.network;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.bean.BaseResultBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 统一处理接口返回：成功码交给 onSuccess，失败时提示后台返回的信息
 */
public abstract class ApiObserver<T extends BaseResultBean> implements Observer<T> {
    public static final String SUCCESS_CODE = "200";

    private final BaseActivity activity;

    public ApiObserver(BaseActivity activity) {
        this.activity = activity;
    }

    public abstract void onSuccess(T data);

    /**
     * Ties the request to the activity, which disposes it in onDestroy. Fragments override this
     * to hand it to their host.
     */
    @Override
    public void onSubscribe(Disposable d) {
        activity.disposables.add(d);
    }

    @Override
    public void onNext(T data) {
        if (SUCCESS_CODE.equals(data.getCode())) {
            onSuccess(data);
        } else {
            activity.showToast(data.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        // After onError RxJava calls neither onNext nor onComplete, so this toast is the only
        // reaction to a failed request.
        e.printStackTrace();
        activity.showToast(activity.getString(R.string.network_error));
    }

    @Override
    public void onComplete() {
    }
}
