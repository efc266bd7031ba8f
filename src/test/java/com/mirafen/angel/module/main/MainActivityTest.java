/*
 * Tests MainActivity's bottom tabs and its order lists. It checks the default tab, the font-scaled
 * labels, the permission request and switching between pages. For the order pager, it covers
 * paging, badge counts from the backend, pull-to-refresh after the backend's data changes, and
 * retrying a page that failed. The list helpers and main come from OrderTestSupport, and orders
 * are changed directly in BackendServer to stand in for other users' actions.
 */
package com.mirafen.angel.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.module.order.OrderTestSupport;
import com.mirafen.angel.util.PrefsStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

import backend.BackendServer;
import io.reactivex.Observable;

public class MainActivityTest extends OrderTestSupport {

    /**
     * Returns the first visible fragment, or null if none is visible; callers assume one is.
     */
    private Fragment shown() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        return null;
    }

    private String shownTitle() {
        return ((TextView) shown().getView().findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** The order tab comes first; each bottom tab shows its page; labels are scaled; permissions asked. */
    @Test
    public void bottomTabsShowTheirPages() {
        // The scale must be stored before MainActivity starts, since the labels are sized when it
        // is created.
        PrefsStore.putFloat("text.fontscale", 1.5f);
        startMain();
        RadioButton orderButton = main.findViewById(R.id.radio_order);
        assertTrue(orderButton.isChecked());
        assertEquals("订单", shownTitle());
        // The label is 12sp scaled by 1.5: if 12sp measures 24px, the button's text must be 36px.
        float label = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, main.getResources().getDisplayMetrics());
        assertEquals(label * 1.5f, orderButton.getTextSize(), 0.01f);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA)));

        // The loop ends on the order tab, so the switch back to the starting page is also covered.
        int[] buttons = {R.id.radio_angel, R.id.radio_old, R.id.radio_mine, R.id.radio_order};
        String[] pages = {"AngelFragment", "OldFragment", "MineFragment", "OrderFragment"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            String page = pages[i];
            // Switching fragments is not immediate, so this polls until the expected page is the
            // visible one.
            waitFor(() -> page.equals(shown().getClass().getSimpleName()));
        }
        assertEquals("天使", ((TextView) main.getSupportFragmentManager().findFragmentByTag("TAG_PAGE_ANGEL")
                .getView().findViewById(R.id.toolbar_title)).getText().toString());
    }

    /** Each pager tab lists its status page by page; badges show the backend's counts. */
    @Test
    public void orderListsPageAndCount() {
        startMain();
        // The first tab shows 5 rows while its badge counts 7, so one more page of 2 is expected.
        RecyclerView signIn = showList(0, 5);
        assertEquals("7", badge(0));
        assertEquals("2", badge(1));

        // After the second page, 5 + 2 = 7 rows; a third load gives the no-more toast and adds
        // nothing.
        loadMore(signIn);
        waitForRows(signIn, 7);
        loadMore(signIn);
        waitForToast("没有更多数据了");
        assertEquals(7, signIn.getAdapter().getItemCount());

        // someone else signs order 1 in: a pull from the first card reloads the first page and the counts
        BackendServer.order(1).orderStatus = 2;
        signIn.scrollToPosition(0);
        pullDown(signIn, 300);
        waitFor(() -> "6".equals(badge(0)));
        waitForRows(signIn, 5);
        assertEquals("3", badge(1));
        assertEquals("李建国", ((TextView) row(signIn, 0).findViewById(R.id.name_id)).getText().toString());

        // a refresh request reaches the main screen, which fetches the counts
        BackendServer.order(2).orderStatus = 2;
        // The refresh starts in the order tab but the badges are fetched by the main screen, so
        // both new counts, 5 and 4, must appear.
        orderTab().requestRefresh();
        waitFor(() -> "5".equals(badge(0)) && "4".equals(badge(1)));

        // on the short lists a pull from a card reloads, and neither a short nor a long pull asks for a further page
        ShadowToast.reset();
        // Each row reads: tab, rows shown, order to change, its new status, rows after the reload.
        // For example, tab 1 shows 4 rows, order 8 becomes status 3, and a pull leaves 3.
        int[][] changes = {{1, 4, 8, 3, 3}, {3, 1, 11, 4, 2}, {2, 2, 9, 3, 3}}; // tab, rows, order, its new status, rows then
        for (int[] change : changes) {
            RecyclerView list = showList(change[0], change[1]);
            // The short pull comes before the backend change, so it must neither reload into a
            // different state nor ask for a further page.
            pullDown(list, 30);
            BackendServer.order(change[2]).orderStatus = change[3];
            pullDown(list, 300);
            waitForRows(list, change[4]);
        }
        assertFalse(ShadowToast.showedToast("没有更多数据了"));
    }

    /** A page that fails on the network is the one the next load-more asks for. */
    @Test
    public void failedPageIsAskedForAgain() {
        // Moving orders 3 to 6 into status 3 fills the completed tab beyond one page of 5.
        for (int id : new int[]{3, 4, 5, 6}) BackendServer.order(id).orderStatus = 3;
        startMain();
        RecyclerView completed = showList(2, 5);
        // Only the next list request fails, so the retry that follows goes to the backend as
        // normal.
        alterNextOrderList(page -> Observable.error(new IOException("offline")));
        loadMore(completed);
        waitForToast("网络异常，请稍后重试");
        loadMore(completed);
        // Reaching 6 rows shows that the retry asked for the failed second page, not a page after
        // it.
        waitForRows(completed, 6);
    }
}
