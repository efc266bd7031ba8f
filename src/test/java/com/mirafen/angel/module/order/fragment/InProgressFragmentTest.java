/*
 * Tests the in-progress tab's status button. Confirming moves the order to status 3 in the
 * backend, the list reloads with the one remaining order, and the tab's badge drops to one. An
 * order that was set to status 4 in the backend after the list loaded is refused with the
 * backend's message and keeps its status.
 */
package com.mirafen.angel.module.order.fragment;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mirafen.angel.R;
import com.mirafen.angel.module.order.OrderTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

public class InProgressFragmentTest extends OrderTestSupport {

    /** The status button asks to confirm, then the order is completed and the list reloads. */
    @Test
    public void statusButtonFinishesTheOrder() {
        startMain();
        RecyclerView list = showList(1, 2);
        View status = row(list, 0).findViewById(R.id.order_status_button);
        assertEquals(View.VISIBLE, status.getVisibility());
        status.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The backend change comes first, then the list reload.
        waitFor(() -> BackendServer.order(8).orderStatus == 3);
        waitForRows(list, 1);
        assertEquals("郑丽华", name(list, 0));
        // The badge updates separately from the list, so it gets a wait of its own.
        waitFor(() -> "1".equals(badge(1)));
        // Only the confirmed order moved, and the other stays at status 2.
        assertEquals(2, BackendServer.order(9).orderStatus);
    }

    /** An order that moved on elsewhere meanwhile cannot be finished: the backend's message shows. */
    @Test
    public void finishingAnOrderThatMovedOnIsRefused() {
        startMain();
        RecyclerView list = showList(1, 2);
        // The list still shows this order as in progress while the backend already holds status 4.
        BackendServer.order(9).orderStatus = 4;
        row(list, 1).findViewById(R.id.order_status_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitForToast("订单状态已变更");
        // The refused request left the backend's status untouched.
        assertEquals(4, BackendServer.order(9).orderStatus);
    }
}
