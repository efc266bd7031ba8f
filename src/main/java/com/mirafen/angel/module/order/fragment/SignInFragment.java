/*
 * Shows a paged list of orders requested with order status 1 and signs an order in by scanning a
 * QR code, inside an OrderFragment parent hosted by MainActivity. Tapping an order's status stores
 * its id in orderId and opens ScanQRCodeActivity for a result. An OK result's text goes to
 * handleScanResult, which pulls an imei out of it and sends the sign-in request for the stored id.
 * As in the other order tab, onVisible resets to page 1, disposes the pending request, clears the
 * shared list and loads again; pull-to-refresh and a successful sign-in both go through it.
 */
package com.mirafen.angel.module.order.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mirafen.angel.module.common.ScanQRCodeActivity;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.fragment.OrderFragment;
import com.mirafen.angel.module.order.activity.OrderDetailActivity;
import com.mirafen.angel.module.order.adapter.OrderAdapter;
import com.mirafen.angel.module.order.adapter.OrderAdapter.OnItemClickListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SignInFragment extends LazyLoadBaseFragment {

    private XRecyclerView             recyclerView;
    private OrderAdapter              adapter;
    private List<ResultData>          orders     = new ArrayList<>();
    /**
     * Page index sent with each list request, starting at 1. onVisible resets it, load-more raises
     * it before requesting, and a failed load lowers it again.
     */
    private int                       pageNum    = 1;
    /**
     * The list request last sent. A reload from page 1 disposes it, so a late page of the list
     * before the reload is never added to the new one.
     */
    private Disposable                pageRequest;
    /**
     * Id of the order whose status was last tapped. It is kept across the scanner round trip (in
     * the saved state too, should the screen be recreated meanwhile), and handleScanResult always
     * uses the latest tap.
     */
    private int                       orderId;

    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_sign_in_order, container, false);
    }

    @Override
    protected void initView(View view) {
        recyclerView = view.findViewById(R.id.sign_in_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new OrderAdapter(orders, getContext());
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("OrderDetailActivity_id", orders.get(position).getId());
                // Started without asking for a result, so coming back from the details screen does
                // not reload this tab.
                getActivity().startActivity(intent);
            }

            @Override
            public void onStatusClick(int position) {
                Intent intent = new Intent(getActivity(), ScanQRCodeActivity.class);
                // Stored before the scanner starts, because onActivityResult reads only the
                // scanned text and nothing about which row was tapped.
                orderId = orders.get(position).getId();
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
                // After 2 seconds, onVisible reloads from page 1. The header closes at once and
                // the rows arrive later through onSuccess.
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
                        // Raised before the request so that the call asks for the next page. The
                        // footer closes right away, before that page arrives.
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
     * Asks the parent OrderFragment to refresh, then clears and loads at the current pageNum
     * without disposing a pending request.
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
     * Same request as the in-progress tab except for order status 1, paged by pageNum and stamped
     * with the current time.
     */
    public void loadOrderList() {
        OrderListReq req = new OrderListReq();
        req.setOrderStatus(1);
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
                         pageRequest = d;
                         ((MainActivity) getParentFragment().getActivity()).addDisposable(d);
                     }

                     @Override
                     public void onSuccess(OrderListRes t) {
                         orders.addAll(t.getList());
                         adapter.notifyDataSetChanged();
                         // An empty page after page 1 ends paging, with a toast, and turns
                         // load-more off; any other page turns it on.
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

    /**
     * Asks the parent to refresh, then sends the sign-in for orderId, the last tapped row. Only a
     * success reloads from page 1.
     */
    public void handleScanResult(String scanResult) {
        ((OrderFragment) getParentFragment()).requestRefresh();
        OrderHandleReq req  = new OrderHandleReq();
        req.setId(orderId);
        // Take the value of the imei parameter from the scanned link's query, else the whole query part
        String imei = scanResult.substring(scanResult.lastIndexOf("?") + 1);
        // For example, "x?a=1&IMEI=AB12" keeps "a=1&IMEI=AB12", which splits into "a=1" and
        // "IMEI=AB12". The second part matches, its text after "=" is "AB12", and it is sent as
        // "ab12". Without a "?", lastIndexOf gives -1, so the whole string is kept.
        String[] queryParts = imei.split("&");
        if (queryParts != null && queryParts.length > 0) {
            for (String s : queryParts) {
                // The first part that contains "imei" anywhere, in any case and in its value too,
                // wins. A matching part with no "=" is kept whole, because indexOf gives -1.
                if (s.toLowerCase().indexOf("imei") > -1) {
                    imei = s.substring(s.indexOf("=") + 1);
                    break;
                }
            }
        }
        req.setImei(imei.toLowerCase());
        ApiClient.getInstance().getApiService().signInOrder(req)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new ApiObserver<BaseResultBean>((MainActivity) getParentFragment().getActivity()) {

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any request code counts; with RESULT_OK the scanned text is taken from the
            // "ScanQRCodeActivity_result" extra.
            handleScanResult(data.getStringExtra("ScanQRCodeActivity_result"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // On first creation there is no saved state, so orderId stays 0 until a status is tapped.
        if (savedInstanceState != null) orderId = savedInstanceState.getInt("orderId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("orderId", orderId);
    }
}
