/*
 * Lists completed orders (request status 3) in pages inside a pull-to-refresh list. Showing the
 * fragment or pulling to refresh goes back to page 1, disposes any pending request and clears the
 * list. Loading more advances the page. Each response from loadOrders is appended to the list
 * shared with the OrderAdapter, the adapter is notified, and the parent OrderFragment receives new
 * badge counts. A tap on a card or its status button opens OrderDetailActivity with that order's
 * id.
 */
package com.mirafen.angel.module.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.base.LazyLoadBaseFragment;
import com.mirafen.angel.bean.order.OrderListReq;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.fragment.OrderFragment;
import com.mirafen.angel.module.order.activity.OrderDetailActivity;
import com.mirafen.angel.module.order.adapter.OrderAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 订单已完成
 */
public class CompletedFragment extends LazyLoadBaseFragment {

    private XRecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * The adapter holds this same list object, so every change made here is visible to it once it
     * is notified.
     */
    private List<OrderListRes.ResultData> orders = new ArrayList<>();
    /**
     * The 1-based page that the next loadOrders call asks for.
     */
    private int pageNum = 1;
    /**
     * The list request last sent. A reload from page 1 disposes it, so a late page of the list
     * before the reload is never added to the new one.
     */
    private Disposable pageRequest;

    /**
     * The empty bundle only makes getArguments() non-null.
     */
    public static CompletedFragment newInstance(){
        CompletedFragment completedFragment = new CompletedFragment();

        Bundle args = new Bundle();
        completedFragment.setArguments(args);

        return completedFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container){
        return inflater.inflate(R.layout.fragment_completed, container, false);
    }

    @Override
    protected void initView(View view){
        recyclerView = view.findViewById(R.id.order_completed_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new OrderAdapter(orders, getContext());
        // The status button and the card both open the detail screen, passing the order id under
        // "OrderDetailActivity_id".
        adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onStatusClick(int position) {
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("OrderDetailActivity_id", orders.get(position).getId());
                getActivity().startActivity(intent);
            }

            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("OrderDetailActivity_id", orders.get(position).getId());
                getActivity().startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(25);
        recyclerView.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                // The page number goes up after a 2 s delay. The notify and loadMoreComplete calls
                // follow the send immediately, and the appended page is notified again in
                // onSuccess.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNum++;
                        loadOrders();
                        adapter.notifyDataSetChanged();
                        recyclerView.loadMoreComplete();
                    }
                }, 2000);
            }

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Routing refresh through onVisible restarts at page 1 and disposes the
                        // request still in flight.
                        onVisible();
                        adapter.notifyDataSetChanged();
                        recyclerView.refreshComplete();
                    }
                }, 2000);
            }
        });



    }

    /**
     * Clears the list and reloads the current pageNum after the parent OrderFragment's
     * requestRefresh. Unlike onVisible, it neither resets the page nor disposes a pending request.
     */
    @Override
    protected void loadData(){
        ((OrderFragment) getParentFragment()).requestRefresh();

        orders.clear();
        loadOrders();
    }

    @Override
    protected void onInvisible(){

    }

    @Override
    protected void onVisible(){
        pageNum = 1;
        if (pageRequest != null) pageRequest.dispose();
        orders.clear();
        loadOrders();
    }



    // 获取订单列表数据
    public void loadOrders(){
        OrderListReq reqbody = new OrderListReq();
        reqbody.setOrderStatus(3);
        reqbody.setPageNum(pageNum);
        reqbody.setCtime(System.currentTimeMillis());
        // Work runs on the io scheduler and the result arrives on the main thread. The casts need
        // an OrderFragment parent whose activity is a MainActivity.
        ApiClient.getInstance().getApiService().getOrderList(reqbody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver<OrderListRes>((MainActivity) getParentFragment().getActivity()) {
            @Override
            public void onSuccess(OrderListRes res){


                // Each page is added to the end of the list. A restart from page 1 relies on
                // onVisible or loadData having emptied the list first. The counts from
                // res.getObject() then go to the parent's updateBadges.
                orders.addAll(res.getList());
                adapter.notifyDataSetChanged();

                // Load-more is turned off only by an empty page beyond the first. For example, an
                // empty page 2 shows the toast and stops paging, while an empty page 1 leaves
                // load-more on.
                if(pageNum != 1 && res.getList().size() == 0){
                    Toast.makeText(getActivity(), getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                    recyclerView.setLoadingMoreEnabled(false); // 不允许加载更多
                }else{
                    recyclerView.setLoadingMoreEnabled(true); // 允许加载更多
                }

                ((OrderFragment) getParentFragment()).updateBadges(res.getObject().getViewPendingCount(), res.getObject().getViewDoingCount());
            }

            @Override
            public void onError(Throwable e) {
                // For example, if page 5 fails, pageNum falls back to 4. If page 1 fails, pageNum
                // drops to 0, so the next load-more requests page 1.
                super.onError(e);
                // The page did not load: the next load-more asks for it again
                pageNum--;
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Stored so onVisible can dispose it, and also registered with the activity
                // through addDisposable.
                pageRequest = disposable;
                ((MainActivity) getParentFragment().getActivity()).addDisposable(disposable);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getArguments();
    }
}
