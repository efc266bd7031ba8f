/*
 * Shared helpers for order tests: a logged-in main screen, its order tab, and ways to reach, read
 * and drive rows in the tab's four pager lists. The main field is set by startMain and read by
 * every tab helper, so startMain must run first. The row helpers force measure and layout so rows
 * exist without a real frame loop. The pull and load-more helpers move the clock past the lists'
 * 2000 ms delay.
 */
package com.mirafen.angel.module.order;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.main.MainActivity;
import com.mirafen.angel.module.main.fragment.OrderFragment;

/** The order tab of a logged-in main screen, and its lists' rows. */
public abstract class OrderTestSupport extends AppTestSupport {
    /**
     * Recycler ids indexed by pager tab number; the tests use 0 for orders to sign in, 1 for
     * in-progress and 2 for completed orders.
     */
    private static final int[] LISTS = {R.id.sign_in_recycler_view, R.id.recycler_view,
            R.id.order_completed_rv, R.id.order_canceled_rv};

    protected MainActivity main;

    protected MainActivity startMain() {
        login("13800000001", "123456");
        // Also stores the screen in main, which every other helper here depends on.
        return main = start(MainActivity.class);
    }

    protected OrderFragment orderTab() {
        // The fragment is found by tag, so this returns null until the main screen has added the
        // order page.
        return (OrderFragment) main.getSupportFragmentManager().findFragmentByTag("TAG_PAGE_ORDER");
    }

    /** Shows the pager tab and waits for its list to hold the given number of orders. */
    protected RecyclerView showList(int tab, int rows) {
        ((ViewPager) orderTab().getView().findViewById(R.id.view_pager)).setCurrentItem(tab);
        // The list is found after the page change, using the same tab number as the index into
        // LISTS.
        RecyclerView list = orderTab().getView().findViewById(LISTS[tab]);
        waitForRows(list, rows);
        return list;
    }

    protected static void waitForRows(final RecyclerView list, final int rows) {
        // The count must equal rows exactly, so a list that loads more than expected never
        // satisfies the wait.
        waitFor(() -> list.getAdapter().getItemCount() == rows);
    }

    protected String badge(int tab) {
        TextView badge = ((TabLayout) orderTab().getView().findViewById(R.id.tab_layout)).getTabAt(tab)
                .getCustomView().findViewById(R.id.tab_badge);
        // A hidden badge reads as empty, whatever text it still holds.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The row's view, scrolled into sight and laid out. */
    protected static View row(RecyclerView list, int position) {
        // Scrolling only sets a target. The measure and layout at the list's current size are what
        // bind the row, so that a view holder exists for the position.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls the last row into sight, stops scrolling, and lets the list's 2 s load-more delay pass. */
    protected static void loadMore(RecyclerView list) {
        // Binds the last row and reports the idle scroll state, then moves the clock 2000 ms.
        row(list, list.getAdapter().getItemCount() - 1);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        advance(2000);
    }

    /** A finger's pull down by the given pixels from the middle of the first card; the list's 2 s delay passes. */
    protected static void pullDown(RecyclerView list, int distance) {
        View card = row(list, 0);
        // The gesture starts at the card's centre so that it lands on list content.
        float x = card.getX() + card.getWidth() / 2f, y = card.getY() + card.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 16 ms apart, each add a tenth of the distance. With a distance of 300, y
        // grows by 30 per event and reaches y + 300 at 160 ms, then the release comes at 200 ms.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 16 * i, MotionEvent.ACTION_MOVE, x, y + distance * i / 10f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y + distance, 0));
        advance(2000);
    }

    protected static String name(RecyclerView list, int position) {
        // Reads the name field of a row that row has bound.
        return ((TextView) row(list, position).findViewById(R.id.name_id)).getText().toString();
    }

    protected static void clickStatus(RecyclerView list, int position) {
        row(list, position).findViewById(R.id.order_status_button).performClick();
    }
}
