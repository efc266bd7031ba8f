/*
 * Shows a paged list of orders requested with order status 2 and lets the user confirm handling
 * one, all inside an OrderFragment parent hosted by MainActivity. Each list load goes through
 * loadOrderList. It appends the returned page to the orders list that OrderAdapter also holds,
 * switches load-more on or off, and passes the response's pending and doing counts to the parent's
 * badges. Pull-to-refresh, a successful handle request and an OK result from the detail screen all
 * reload through onVisible, which starts again from page 1. A status tap opens a confirm dialog
 * whose confirm button calls handleOrder.
 */
package com.mirafen.angel.module.order.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.base.LazyLoadBaseFragment;
import com.mirafen.angel.bean.BaseResultBean;
import com.mirafen.angel.bean.order.OrderHandleReq;
import com.mirafen.angel.bean.order.OrderListReq;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.bean.order.OrderListRes.ResultData;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.fragment.OrderFragment;
import com.mirafen.angel.module.order.activity.OrderDetailActivity;
import com.mirafen.angel.module.order.adapter.OrderAdapter;
import com.mirafen.angel.module.order.adapter.OrderAdapter.OnItemClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener;

import java.util.ArrayList;
import java.util.List;

public class InProgressFragment extends LazyLoadBaseFragment {

    private XRecyclerView             recyclerView;
    private OrderAdapter              adapter;
    /**
     * The adapter is built on this same list object, and the code only clears it or appends to it,
     * so the adapter sees each change once notifyDataSetChanged is called.
     */
    private List<ResultData>          orders     = new ArrayList<>();
    /**
     * Page index sent with each list request, starting at 1. onVisible resets it and load-more
     * increments it before requesting; a page that fails to load takes it back.
     */
    private int                       pageNum    = 1;
    /**
     * The list request last sent. A reload from page 1 disposes it, so a late page of the list
     * before the reload is never added to the new one.
     */
    private Disposable                pageRequest;

    public static InProgressFragment newInstance() {
        InProgressFragment fragment = new InProgressFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a centred dialog sized to its content from layout_dialog in the full-screen style.
     * The close icon, the cancel button and a tap outside only dismiss it. Confirm dismisses it
     * first and then sends handleOrder for the given order id and imei.
     */
    private void showConfirmDialog(final int orderId, String imei) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_full_screen);
        View view = View.inflate(getActivity(), R.layout.layout_dialog, null);
        LayoutParams params = dialog.getWindow().getAttributes();
        params.width  = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.setContentView(view, params);
        dialog.setCanceledOnTouchOutside(true);

        ImageButton dismiss = view.findViewById(R.id.btn_dismiss);
        Button cancel  = view.findViewById(R.id.btn_cancel);
        Button confirm = view.findViewById(R.id.btn_confirm);

        dismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handleOrder(orderId, imei);
            }
        });

        dialog.show();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_in_order, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new OrderAdapter(orders, getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onStatusClick(int position) {
                // The position indexes orders directly because the adapter shows that same list;
                // the tapped row's id and imei go to the dialog.
                showConfirmDialog(orders.get(position).getId(), orders.get(position).getImei());
            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("OrderDetailActivity_id", orders.get(position).getId());
                // Request code 1, but onActivityResult never checks the code; it only looks at the
                // result code.
                startActivityForResult(intent, 1);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(25);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setLoadingListener(new LoadingListener() {

            @Override
            public void onRefresh() {
                // After a 2-second delay, onVisible restarts from page 1. The notify that follows
                // shows the just-cleared list and refreshComplete hides the header. The new rows
                // arrive later, when loadOrderList's onSuccess notifies the adapter again.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onVisible();
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }

                }, 2000);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The footer is closed as soon as the request is sent, not when the page
                        // arrives; the rows appear later through onSuccess.
                        pageNum++;
                        loadOrderList();
                        adapter.notifyDataSetChanged();
                        recyclerView.loadMoreComplete();
                    }

                }, 2000);
            }
        });
    }

    @Override protected void onInvisible() {}

    /**
     * Asks the parent OrderFragment to refresh, then clears and loads without resetting pageNum or
     * disposing a pending request, unlike onVisible. The cast fails if the parent is not an
     * OrderFragment.
     */
    @Override
    protected void loadData() {
        ((OrderFragment) getParentFragment()).requestRefresh();
        orders.clear();
        loadOrderList();
    }

    @Override
    protected void onVisible() {
        pageNum = 1;
        if (pageRequest != null) pageRequest.dispose();
        orders.clear();
        loadOrderList();
    }

    /**
     * Asks the parent to refresh, then sends the order's id and imei. Only a success reloads the
     * tab from page 1; errors go to ApiObserver's own onError, since this observer does not
     * override it.
     */
    public void handleOrder(int orderId, String imei) {
        ((OrderFragment) getParentFragment()).requestRefresh();
        OrderHandleReq req = new OrderHandleReq();
        req.setId(orderId);
        req.setImei(imei);
        ApiClient.getInstance().getApiService().handleOrder(req)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new ApiObserver<BaseResultBean>((MainActivity) getParentFragment().getActivity()) {

                     // The subscription is registered with the hosting activity, so the parent
                     // fragment's activity must be a MainActivity or the cast throws.
                     @Override
                     public void onSubscribe(Disposable d) {
                         ((MainActivity) getParentFragment().getActivity()).addDisposable(d);
                     }

                     @Override
                     public void onSuccess(BaseResultBean t) {
                         onVisible();
                     }
                 });
    }

    /**
     * Requests the current pageNum for order status 2, stamped with the current time in
     * milliseconds. The call runs on an io thread and its result is delivered on the main thread.
     */
    public void loadOrderList() {
        OrderListReq req = new OrderListReq();
        req.setOrderStatus(2);
        req.setPageNum(pageNum);
        req.setCtime(System.currentTimeMillis());
        ApiClient.getInstance().getApiService().getOrderList(req)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new ApiObserver<OrderListRes>((MainActivity) getParentFragment().getActivity()) {

                     @Override
                     public void onError(Throwable e) {
                         super.onError(e);
                         // The page did not load: the next load-more asks for it again
                         pageNum--;
                     }

                     @Override
                     public void onSubscribe(Disposable d) {
                         // Kept so that onVisible can dispose this request if a reload starts
                         // before it finishes.
                         pageRequest = d;
                         ((MainActivity) getParentFragment().getActivity()).addDisposable(d);
                     }

                     @Override
                     public void onSuccess(OrderListRes t) {
                         orders.addAll(t.getList());
                         adapter.notifyDataSetChanged();
                         // An empty page after the first one marks the end. For example, page 3
                         // coming back with 0 rows shows the toast and turns load-more off. An
                         // empty first page leaves load-more on, and any non-empty page turns it
                         // back on.
                         if (pageNum != 1 && t.getList().size() == 0) {
                             Toast.makeText(getActivity(), getString(R.string.toast_load_more_complete), Toast.LENGTH_SHORT).show();
                             recyclerView.setLoadingMoreEnabled(false);
                         } else {
                             recyclerView.setLoadingMoreEnabled(true);
                         }
                         ((OrderFragment) getParentFragment()).updateBadges(t.getObject().getViewPendingCount(), t.getObject().getViewDoingCount());
                     }
                 });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list from page 1; any other result leaves it as it is.
        if (resultCode == Activity.RESULT_OK) {
            onVisible();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
}
