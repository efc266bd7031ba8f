/*
 * Replacement (stubs/) for the XRecyclerView library, which no registry here serves: a RecyclerView
 * with pull-to-refresh and load-more callbacks, holding only the members this app calls.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    /**
     * How far, in dp, a pull at the top must go before it refreshes.
     */
    private static final int PULL_DISTANCE_DP = 60;

    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean pullRefreshEnabled = true;
    private boolean loadingData = false;
    private boolean refreshing = false;
    private int loadingMoreProgressStyle;
    private float pullStartY = -1;
    private float downY;
    /** Whether the finger of the last gesture moved down (toward the top of the list). */
    private boolean pullingDown = false;
    private final ArrowRefreshHeader refreshHeader;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader();
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * The style is only stored and never read here, while the library applies it to the progress
     * indicator of its load-more footer.
     */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return refreshHeader;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingData = false;
    }

    /**
     * When scrolling toward the end stops with the last row on screen, asks the listener for the
     * next page, once until loadMoreComplete. A pull down never asks for it.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
                || loadingData || refreshing || pullingDown || getAdapter() == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = getAdapter().getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (itemCount > 0 && lastVisible >= itemCount - 1) {
            loadingData = true;
            loadingListener.onLoadMore();
        }
    }

    /**
     * A downward pull that starts with the list at its top and goes far enough refreshes it. The
     * gesture is followed here, before any row takes it, so a pull that starts on a row counts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // No header is drawn or stretched while the finger moves; the refresh only fires on
        // release, unlike the library, whose header view follows the pull on screen.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                pullStartY = canScrollVertically(-1) ? -1 : downY;
                pullingDown = false;
                break;
            case MotionEvent.ACTION_MOVE:
                pullingDown = e.getRawY() > downY;
                break;
            case MotionEvent.ACTION_UP:
                pullingDown = e.getRawY() > downY;
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pullStartY >= 0 && pullRefreshEnabled && !refreshing && loadingListener != null
                        && e.getRawY() - pullStartY >= pullDistance) {
                    refreshing = true;
                    loadingListener.onRefresh();
                }
                pullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullStartY = -1;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Holds the refresh header's setting: whether the last refresh time is shown.
     */
    public static class ArrowRefreshHeader {
        private boolean refreshTimeVisible;

        /**
         * The flag is only stored and nothing is drawn, unlike the library, where the header is a
         * view and this shows or hides its time text.
         */
        public void setRefreshTimeVisible(boolean visible) {
            refreshTimeVisible = visible;
        }
    }
}
