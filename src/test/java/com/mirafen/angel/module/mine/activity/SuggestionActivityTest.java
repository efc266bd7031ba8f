/*
 * Checks the suggestion screen. First it checks the word counter and the two local refusals, one
 * with no problem type and one with no text. Then it checks that a valid suggestion is stored with
 * flags that follow the type taps. Last, the success dialog's positive button closes the screen.
 */
package com.mirafen.angel.module.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class SuggestionActivityTest extends AppTestSupport {

    /** No type / no text are refused on the screen; a good one is stored, and the success
     *  dialog's button closes the screen. */
    @Test
    public void submitsSuggestion() {
        login("13800000001", "123456");
        SuggestionActivity activity = start(SuggestionActivity.class);
        EditText content = activity.findViewById(R.id.et_suggestion);
        content.setText("希望增加夜间服务");
        // The counter shows the text's length in characters, so the eight characters typed give
        // "8".
        assertEquals("8", ((TextView) activity.findViewById(R.id.tv_word_count)).getText().toString());
        activity.findViewById(R.id.tv_right).performClick();
        // shown at once, by the screen's own checks (no request made)
        assertTrue(ShadowToast.showedToast("请选择问题类型"));
        // Tapping service and then software leaves only software selected, as the stored flags 0
        // and 1 show below, so the two types exclude each other.
        activity.findViewById(R.id.tv_service_problem).performClick();
        activity.findViewById(R.id.tv_software_problem).performClick();
        // Clearing the text after choosing a type isolates the empty-content refusal.
        content.setText("");
        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(ShadowToast.showedToast("请输入内容"));

        content.setText("希望增加夜间服务");
        activity.findViewById(R.id.tv_right).performClick();
        // The dialog appears only after the backend answers, so the test waits for it instead of
        // checking at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, BackendServer.suggestions().size());
        BackendServer.Suggestion s = BackendServer.suggestions().get(0);
        assertEquals("希望增加夜间服务", s.content);
        assertEquals(0, s.isServiceProblem);
        assertEquals(1, s.isSoftwareProblem);
        // The positive button is looked up inside the dialog's own view, not the activity's.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
