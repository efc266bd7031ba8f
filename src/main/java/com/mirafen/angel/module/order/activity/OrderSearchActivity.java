/*
 * Searches orders by a typed key and lists the results in pages. A send action on the keyboard
 * resets to page 1, cancels the previous request and loads. Load-more waits 2 seconds and then
 * asks for the next page. Both paths go through loadOrders, which shares pageNum, orderData and
 * pageRequest with the listeners. Replies for page 1 replace the list, and later pages are
 * appended. Tapping an item opens its detail screen, while the status control may start a QR scan,
 * show a tip dialog or open the detail screen, depending on the order's status code.
 */
package com.mirafen.angel.module.order.activity;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.mirafen.angel.R;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.base.PermissionManager;
import com.mirafen.angel.bean.order.OrderListReq;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.module.common.ScanQRCodeActivity;
import com.mirafen.angel.module.order.adapter.OrderAdapter;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class OrderSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private TextView clearView;
    private XRecyclerView orderList;
    private OrderAdapter orderAdapter;

    /**
     * Changed in place and never reassigned, so this field stays the list that replies clear and
     * fill. Click positions index into it.
     */
    private List<OrderListRes.ResultData> orderData = new ArrayList<>();
    /**
     * The page to request next. It is 1 for a new search, goes up with each load-more and goes
     * down again when a load is skipped or fails.
     */
    private int pageNum = 1;
    /**
     * The list request last sent. A new search disposes it, so a late page of the old search is
     * never shown with the new one.
     */
    private Disposable pageRequest;


    private void initViews() {
        searchEdit = findViewById(R.id.et_search_content);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the send action starts a search. Returning false leaves the editor free to
                // run its own handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEND ) {
                    pageNum = 1;
                    // The old request is disposed before the new one subscribes; the new request's
                    // onSubscribe then stores its own handle in pageRequest.
                    if (pageRequest != null) pageRequest.dispose();
                    loadOrders();
                }
                return false;
            }
        });
        clearView = findViewById(R.id.tv_clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        orderList = findViewById(R.id.rv_order);
        orderList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        orderAdapter = new OrderAdapter(orderData, getBaseContext());
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onStatusClick(int position) {
                // Status 1 asks for storage and camera access and opens the scanner with request
                // code 1. Status 2 shows the tip dialog. Any other status opens the detail screen,
                // just as an item tap does.
                switch (OrderSearchActivity.this.orderData.get(position).getOrderStatus()) {
                    case 1:
                        OrderSearchActivity.this.requestPermissions();
                        Intent startScanIntent = new Intent(OrderSearchActivity.this, ScanQRCodeActivity.class);
                        OrderSearchActivity.this.startActivityForResult(startScanIntent, 1);
                        break;
                    case 2:
                        showOrderTipDialog();
                        break;

                    default:
                        Intent intent = new Intent(OrderSearchActivity.this, OrderDetailActivity.class);
                        intent.putExtra("OrderDetailActivity_id", OrderSearchActivity.this.orderData.get(position).getId());
                        startActivity(intent);
                        break;
                }

            }

            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(OrderSearchActivity.this, OrderDetailActivity.class);
                intent.putExtra("OrderDetailActivity_id", OrderSearchActivity.this.orderData.get(position).getId());
                startActivity(intent);
            }
        });
        orderList.setAdapter(orderAdapter);
        orderList.setLoadingMoreEnabled(true);
        // Pull-to-refresh is off, which is why onRefresh is empty; only load-more drives paging.
        orderList.setPullRefreshEnabled(false);
        orderList.setLoadingMoreProgressStyle(25);
        orderList.getDefaultRefreshHeaderView().setRefreshTimeVisible(true);
        orderList.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // A Handler made with no arguments posts to this thread's looper, here the main
                // one, so the runnable runs on the UI thread 2000 ms after load-more fires.
                new Handler().postDelayed(new Runnable(){public void run() {
                    pageNum = pageNum + 1;
                    loadOrders();
                    // The footer is closed as soon as the request is sent, not when it answers.
                    // This refresh shows the data already held, and onSuccess refreshes again once
                    // the page arrives.
                    orderAdapter.notifyDataSetChanged();
                    orderList.loadMoreComplete();
                }}, 2000);
            }
        });

        // Apply the user's font scale setting to the search views
        Float scaleValue = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        searchEdit.setTextSize(COMPLEX_UNIT_PX, searchEdit.getTextSize() * scaleValue);
        clearView.setTextSize(COMPLEX_UNIT_PX, clearView.getTextSize() * scaleValue);
    }

    /**
     * Asks for storage and camera access together. The result comes back through
     * onRequestPermissionsResult, which passes the same two types on.
     */
    private void requestPermissions() {
        PermissionManager.PermissionType[] permissionTypeArray = { PermissionManager.PermissionType.PERMISSION_TYPE_READ_WRITE_STORAGE, PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};
        PermissionManager.getInstance().requestPermissions(permissionTypeArray, this);
    }

    /**
     * Every control in the dialog (close, confirm and cancel) only dismisses it, as does a touch
     * outside it; none starts any other action.
     */
    private void showOrderTipDialog() {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        View view = View.inflate(this, R.layout.dialog_order_tip, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        dialog.setContentView(view, layoutParams);
        dialog.setCanceledOnTouchOutside(true);

        ImageButton closeButton = view.findViewById(R.id.ib_upper_right);
        Button confirmButton = view.findViewById(R.id.btn_positive);
        Button cancelButton = view.findViewById(R.id.btn_negative);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void setTransparentStatusBar() {
        // On API 21 and up, the status bar is made transparent and the layout kept stable. On
        // older versions nothing is done, and the base implementation is not called in either
        // case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sends one page request for the current key and page. The send action and load-more both call
     * it, and its reply updates orderData, the adapter and the load-more switch.
     */
    public void loadOrders() {
        if (searchEdit.getText().toString().isEmpty()) {
            showToast(getString(R.string.no_suggestion_content));
            // Nothing was asked for, so a load-more's page is asked for again next time
            pageNum--;
            return;
        }

        OrderListReq req = new OrderListReq();
        req.setOrderStatus(-1);
        req.setSearchKey(searchEdit.getText().toString());
        // The page this reply is for, whatever pageNum is when it arrives
        final int page = pageNum;
        req.setPageNum(page);
        // Each request carries the time it was built, in milliseconds, from
        // System.currentTimeMillis.
        req.setCtime(System.currentTimeMillis());
        ApiClient.getInstance().getApiService().getOrderList(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<OrderListRes>(this) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeps the latest request's handle so the next send action can dispose of
                        // it; a load-more request overwrites it too.
                        pageRequest = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The page did not load: the next load-more asks for it again
                        pageNum--;
                    }

                    @Override
                    public void onSuccess(OrderListRes result) {
                        // A first page starts a new search, so drop earlier results
                        if (page == 1) {
                            orderData.clear();
                        }
                        orderData.addAll(result.getList());
                        orderAdapter.notifyDataSetChanged();

                        // Page 3 with 0 items toasts no_more_records and turns load-more off. Page
                        // 1 with 0 items takes the else branch, keeps load-more on and toasts
                        // no_records below. Any page with items keeps load-more on. A new search's
                        // first page is therefore what turns load-more back on after it was
                        // switched off.
                        if (page != 1 && result.getList().size() == 0) {
                            showToast(getString(R.string.no_more_records));
                            orderList.setLoadingMoreEnabled(false);
                        } else {
                            orderList.setLoadingMoreEnabled(true);
                        }
                        if (page == 1 && result.getList().size() == 0) {
                            showToast(getString(R.string.no_records));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is the only activity started for a result here, so the request code is not
        // checked. On RESULT_OK the scanned text is shown as a toast.
        if(resultCode==RESULT_OK){
            showToast(data.getStringExtra("ScanQRCodeActivity_result"));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);

        // All wiring happens in initViews; nothing loads until the user sends a key.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Built from the same two permission types that requestPermissions asked for, so the
        // result is matched against that request.
        PermissionManager.PermissionType[] permissionTypeArray = { PermissionManager.PermissionType.PERMISSION_TYPE_READ_WRITE_STORAGE, PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};
        PermissionManager.getInstance().onRequestPermissionsResult(permissionTypeArray,requestCode, permissions, grantResults);
    }
}
