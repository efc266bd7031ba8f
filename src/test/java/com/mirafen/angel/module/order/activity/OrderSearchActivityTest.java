/*
 * Drives the order search screen, opened from the main toolbar. It covers empty and unmatched
 * keywords, a paged result that mixes order statuses, and a late load-more reply that must not
 * leak into a newer search. It also covers the status buttons of a sign-in row, an in-progress row
 * and a completed row. A search is sent by the editor's send action, and load-more reads the
 * keyword field again each time.
 */
package com.mirafen.angel.module.order.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mirafen.angel.R;
import com.mirafen.angel.module.common.ScanQRCodeActivity;
import com.mirafen.angel.module.order.OrderTestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class OrderSearchActivityTest extends OrderTestSupport {

    /** A keyword finds orders of every status, page by page; each status button does its own thing. */
    @Test
    public void keywordFindsOrdersOfAnyStatus() throws Exception {
        startMain();
        main.findViewById(R.id.toolbar_search).performClick();
        OrderSearchActivity search = start(OrderSearchActivity.class, nextStarted(main, OrderSearchActivity.class));
        EditText keyword = search.findViewById(R.id.et_search_content);
        // Sending with an empty field is refused with a toast.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("请输入内容");
        keyword.setText("没有这样的订单");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitForToast("没有找到相关订单");

        // 生活照料: orders 1, 2, 5, 7 (to sign in), 8 (in progress), 11 (completed), 12 (cancelled)
        keyword.setText("生活照料");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        RecyclerView list = search.findViewById(R.id.rv_order);
        // The first page shows five of the seven matching orders, and the other two come with page
        // two.
        waitForRows(list, 5);

        // a new search while a load-more's reply is late: the old search's page never shows
        alterNextOrderList(page -> page.delay(300, TimeUnit.MILLISECONDS));
        // The next page's reply is held back 300 ms, so the new search sent below answers first.
        loadMore(list);
        keyword.setText("天河区");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && "王秀英".equals(name(list, 0)));
        // Sleeping past the delay and then running an always-true wait gives the late reply a
        // turn; the count must still be four.
        Thread.sleep(600);
        waitFor(() -> true);
        assertEquals(4, list.getAdapter().getItemCount());

        keyword.setText("生活照料");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A new search starts again from page one, so the top rows are the first page's.
        waitFor(() -> "王秀英".equals(name(list, 0)) && "张淑珍".equals(name(list, 2)));
        // a load-more with the field cleared asks for nothing, and the next one still brings page 2
        search.findViewById(R.id.tv_clear).performClick();
        // Toasts are cleared so the check below sees only the toast from this load-more.
        ShadowToast.reset();
        loadMore(list);
        waitForToast("请输入内容");
        keyword.setText("生活照料");
        loadMore(list);
        // Page two adds the last two matches, seven in all.
        waitForRows(list, 7);
        loadMore(list);
        waitForToast("没有更多数据了");

        // Row 0 is an order to sign in: its button opens the scanner, and the scanned text comes
        // back as a toast on this screen.
        clickStatus(list, 0);
        String link = "http://device.example.com/bind?imei=86451203A00B001";
        shadowOf(search).receiveResult(nextStarted(search, ScanQRCodeActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("ScanQRCodeActivity_result", link));
        waitForToast(link);

        // Row 4 is in progress, and its button opens a confirmation dialog.
        clickStatus(list, 4);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);

        clickStatus(list, 5);
        // Row 5 is completed, and its button opens the detail screen with order id 11.
        assertEquals(11, nextStarted(search, OrderDetailActivity.class).getIntExtra("OrderDetailActivity_id", 0));
    }
}
