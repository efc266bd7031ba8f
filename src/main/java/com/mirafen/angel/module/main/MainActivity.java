/*
 * Hosts the app's four bottom tabs and swaps their fragments in one container as the radio group
 * changes, with the order tab shown first. onCreate checks the order button before it registers
 * the listener. showDefaultFragment then creates the order page and the FragmentManager that
 * onCheckedChanged relies on. Each page is created the first time its tab is chosen and after that
 * is only hidden and shown, so its state survives tab switches. requestRefresh fetches order
 * counts and passes them to the order page's tab badges, and child fragments hand their
 * subscriptions to the activity through addDisposable.
 */
package com.mirafen.angel.module.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;
import com.mirafen.angel.base.PermissionManager;
import com.mirafen.angel.bean.order.OrderListReq;
import com.mirafen.angel.bean.order.OrderListRes;
import com.mirafen.angel.module.main.fragment.AngelFragment;
import com.mirafen.angel.module.main.fragment.MineFragment;
import com.mirafen.angel.module.main.fragment.OldFragment;
import com.mirafen.angel.module.main.fragment.OrderFragment;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.network.ApiObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private FrameLayout fragmentContainer;
    private FrameLayout fragmentContainerSecond;
    private RadioGroup tabGroup;
    private RadioButton angelTab;
    private RadioButton orderTab;
    private RadioButton oldTab;
    private RadioButton mineTab;

    /**
     * Tags under which each page is added to the container, one per tab.
     */
    private final String TAG_ANGEL = "TAG_PAGE_ANGEL";
    private final String TAG_ORDER = "TAG_PAGE_ORDER";
    private final String TAG_OLD = "TAG_PAGE_OLD";
    private final String TAG_MINE = "TAG_PAGE_MINE";

    /**
     * Assigned only in showDefaultFragment, which must run before any tab change reaches
     * onCheckedChanged.
     */
    private FragmentManager fragmentManager;
    /**
     * Each page reference stays null until its tab is first chosen; a non-null value means the
     * page is already in the container.
     */
    private AngelFragment angelFragment;
    private OrderFragment orderFragment;
    private OldFragment oldFragment;
    private MineFragment mineFragment;

    /**
     * Hides every page created so far inside the caller's transaction, so the page shown next is
     * the only visible one; a null transaction is ignored.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (transaction == null){
            return;
        }
        if(angelFragment != null){
            transaction.hide(angelFragment);
        }
        if (orderFragment != null){
            transaction.hide(orderFragment);
        }
        if (oldFragment != null){
            transaction.hide(oldFragment);
        }
        if (mineFragment != null){
            transaction.hide(mineFragment);
        }
    }

    private void initViews(){
        fragmentContainer = findViewById(R.id.fragment_container);
        fragmentContainerSecond = findViewById(R.id.fragment_container_second);
        tabGroup = findViewById(R.id.tab_group);
        angelTab = findViewById(R.id.radio_angel);
        orderTab = findViewById(R.id.radio_order);
        oldTab = findViewById(R.id.radio_old);
        mineTab = findViewById(R.id.radio_mine);

        // Scales each tab label by the stored font factor. getTextSize is in pixels, so a 42px
        // label with factor 1.2 becomes 50.4px. Running this again would multiply the sizes a
        // second time.
        Float factor = PrefsStore.getFloat("text.fontscale", PrefsStore.defaultFactor);
        angelTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                angelTab.getTextSize()*factor);
        orderTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                orderTab.getTextSize()*factor);
        oldTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                oldTab.getTextSize()*factor);
        mineTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mineTab.getTextSize()*factor);
    }

    private void showDefaultFragment() {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The order page is kept in the field too, so choosing the order tab later shows this
        // instance instead of adding a second one.
        orderFragment = OrderFragment.newInstance();
        // replace clears whatever the container held and tags the page with TAG_ORDER.
        transaction.replace(R.id.fragment_container, orderFragment, TAG_ORDER).commit();
    }

    private void requestPermissions(){
        // Asks for phone call and camera permissions through the shared PermissionManager;
        // onRequestPermissionsResult passes back the same two types.
        PermissionManager.PermissionType[] types = {PermissionManager.PermissionType.PERMISSION_TYPE_CALL_PHONE,
                PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};

        PermissionManager.getInstance().requestPermissions(types, this);
    }

    @Override
    protected void setTransparentStatusBar(){
        // Only on API 21 and later: the layout flags let content draw under the status bar and the
        // bar becomes transparent. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Collects subscriptions made by child fragments, such as MineFragment's user info load, into
     * the disposables container inherited from BaseActivity.
     */
    public void addDisposable(Disposable d){
        disposables.add(d);
    }

    /**
     * Entry point used by OrderFragment; it just runs requestRefresh.
     */
    public void refreshOrderData(){
        requestRefresh();
    }

    /**
     * Fetches the pending and doing counts from the backend and shows them on the order tabs.
     * Any list request answers with both counts, so one page of status 1 is asked for.
     */
    public void requestRefresh(){
        OrderListReq req = new OrderListReq();
        req.setOrderStatus(1);
        req.setPageNum(1);
        // ctime sends the current time in milliseconds with the request.
        req.setCtime(System.currentTimeMillis());
        // The call runs on the io scheduler and its result is delivered on the main thread,
        // because onSuccess touches views.
        ApiClient.getInstance().getApiService().getOrderList(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<OrderListRes>(this) {
                    @Override
                    public void onSuccess(OrderListRes data) {
                        // The badges live in the order page's view, so the update is skipped when
                        // the page or its view does not exist yet. The pending count goes to the
                        // first tab and the doing count to the second.
                        if (orderFragment != null && orderFragment.getView() != null) {
                            orderFragment.updateBadges(data.getObject().getViewPendingCount(),
                                    data.getObject().getViewDoingCount());
                        }
                    }
                });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Uses one transaction per change: hide all pages, then either show the chosen one or, on
        // first use, create it and add it with its tag, then commit. Choosing the order tab after
        // startup finds the instance made by showDefaultFragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (checkedId){
            case R.id.radio_angel:
                if (angelFragment != null){
                    transaction.show(angelFragment);
                }else{
                    angelFragment = AngelFragment.newInstance();
                    transaction.add(R.id.fragment_container, angelFragment, TAG_ANGEL);
                }
                break;
            case R.id.radio_order:
                if (orderFragment != null){
                    transaction.show(orderFragment);
                }else{
                    orderFragment = OrderFragment.newInstance();
                    transaction.add(R.id.fragment_container, orderFragment, TAG_ORDER);
                }
                break;
            case R.id.radio_old:
                if (oldFragment != null){
                    transaction.show(oldFragment);
                }else{
                    oldFragment = OldFragment.newInstance();
                    transaction.add(R.id.fragment_container, oldFragment, TAG_OLD);
                }
                break;
            case R.id.radio_mine:
                if (mineFragment!= null){
                    transaction.show(mineFragment);
                }else{
                    mineFragment = MineFragment.newInstance();
                    transaction.add(R.id.fragment_container, mineFragment, TAG_MINE);
                }
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // The order button is taken as the radio group's second child and replaces the reference
        // set in initViews, so the layout must keep it at index 1.
        orderTab = (RadioButton)tabGroup.getChildAt(1);
        // Checked before the listener is set, so this starts no transaction; showDefaultFragment
        // puts the order page in place instead.
        orderTab.setChecked(true);
        tabGroup.setOnCheckedChangeListener(this);
        showDefaultFragment();

        requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The same types, in the same order, as requestPermissions asks for. They are handed to
        // PermissionManager together with the request code and the grant results.
        PermissionManager.PermissionType[] types = {PermissionManager.PermissionType.PERMISSION_TYPE_CALL_PHONE,
                PermissionManager.PermissionType.PERMISSION_TYPE_CAMERA};

        PermissionManager.getInstance().onRequestPermissionsResult(types, requestCode, permissions, grantResults);
    }
}
