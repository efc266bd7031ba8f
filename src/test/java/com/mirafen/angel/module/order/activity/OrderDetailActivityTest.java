/*
 * Drives the order detail screen for an in-progress order, a completed one, an unrated one and a
 * cancelled one against BackendServer. The in-progress test adds a remark, photos through the real
 * TakePhotosActivity round trip, a voice note whose bytes are written by hand into the recorder's
 * file, and stars. It then submits and checks what the backend stored and that the voice path is
 * kept in the local cache. The completed test seeds order 10 with an uploaded voice and image,
 * checks the read-only view, and plays the voice twice to show that the second opening uses the
 * cached file. Activity results are handed back by hand with shadowOf.
 */
package com.mirafen.angel.module.order.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mirafen.angel.R;
import com.mirafen.angel.bean.common.UploadImageReq;
import com.mirafen.angel.module.common.TakePhotosActivity;
import com.mirafen.angel.module.order.OrderTestSupport;
import com.mirafen.angel.network.ApiClient;
import com.mirafen.angel.util.VoiceDatabase;
import com.mirafen.angel.util.VoiceRecorder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OrderDetailActivityTest extends OrderTestSupport {

    /** An AMR-NB file of the given number of 12.2 kbit/s frames (20 ms each), as the recorder writes. */
    private static byte[] amr(int frames) {
        // Builds the file in memory: a six-byte header, then for each frame the header byte 0x3C
        // and 31 zero bytes, 32 bytes in all. So 150 frames make 4806 bytes and 3 s of audio.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("#!AMR\n".getBytes(), 0, 6);
        for (int i = 0; i < frames; i++) {
            out.write(0x3C);
            out.write(new byte[31], 0, 31);
        }
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Adds a camera photo through the dialog and TakePhotosActivity, as Android hands the results back. */
    private static void addPhoto(OrderDetailActivity detail) {
        RecyclerView photos = detail.findViewById(R.id.rv_photo);
        // The last tile in the photo list is the add tile, and clicking it opens the choice
        // dialog.
        row(photos, photos.getAdapter().getItemCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photos).performClick();
        Intent take = nextStarted(detail, TakePhotosActivity.class);
        TakePhotosActivity taker = start(TakePhotosActivity.class, take);
        Intent capture = shadowOf(taker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera result carries a small bitmap in the "data" extra, and TakePhotosActivity
        // must then finish with a result of its own.
        shadowOf(taker).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        assertTrue(taker.isFinishing());
        // The taker's result is passed back with the original request intent so the request code
        // matches what the detail screen asked for.
        shadowOf(detail).receiveResult(take, shadowOf(taker).getResultCode(), shadowOf(taker).getResultIntent());
    }

    /** An in-progress order gets a remark, photos, a voice note and stars, and is completed. */
    @Test
    public void inProgressOrderIsRecordedAndCompleted() throws Exception {
        startMain();
        // Tab 1 holds the in-progress orders and must show two before the first one is opened.
        RecyclerView list = showList(1, 2);
        row(list, 0).performClick();
        Intent open = nextStarted(main, OrderDetailActivity.class);
        OrderDetailActivity detail = start(OrderDetailActivity.class, open);
        // The detail loads asynchronously, and the order number appearing marks the load as done.
        waitFor(() -> "FW202612150008".equals(text(detail, R.id.tv_task_order_id)));
        assertEquals("吴国平", text(detail, R.id.tv_old_name));

        ((EditText) detail.findViewById(R.id.et_detail_record)).setText("做好晚饭，碗筷已洗");
        // The counter shows the remark's length in characters.
        assertEquals("9", text(detail, R.id.tv_input_number));
        detail.findViewById(R.id.btn_submit).performClick();
        // With a remark but no image, submitting is refused with a toast.
        waitForToast("请至少上传一张图片");

        // a too-short first press: nothing is recorded or uploaded, and later uploads still work;
        // the microphone, denied once before, is asked for again
        shadowOf(detail.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        View talk = detail.findViewById(R.id.bt_talk_voice);
        // Down and up only 100 ms apart, under the 300 ms start delay, so the recorder never
        // starts.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        waitForToast("按住时间过短，请重试");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);

        RecyclerView photos = detail.findViewById(R.id.rv_photo);
        addPhoto(detail);
        // The counter counts images, not tiles, so it reads "1" after the first upload even though
        // the list also holds the add tile.
        waitFor(() -> "1".equals(text(detail, R.id.tv_task_detail_photo_text)));
        addPhoto(detail);
        waitFor(() -> "2".equals(text(detail, R.id.tv_task_detail_photo_text)));
        // Neither upload may have shown the network error toast, not even after the aborted voice
        // press.
        assertFalse(ShadowToast.showedToast("网络异常，请稍后重试"));
        // A long press on an image opens the delete popup, found as the application's latest popup
        // window.
        row(photos, 0).performLongClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        assertEquals("1", text(detail, R.id.tv_task_detail_photo_text));
        // With one image left the list still holds two tiles: the image and the add tile.
        assertEquals(2, photos.getAdapter().getItemCount());
        // the add tile, shown now where an image was, opens no delete popup
        PopupWindow deletePopup = shadowOf(detail.getApplication()).getLatestPopupWindow();
        // The latest popup must be the same object afterwards, which shows no new popup was
        // created.
        row(photos, 1).performLongClick();
        assertSame(deletePopup, shadowOf(detail.getApplication()).getLatestPopupWindow());

        // hold to talk: the recorder starts after 300 ms; the microphone's file is written here
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The button's text changing marks that the recorder is now running.
        waitFor(() -> "松开 结束".equals(((TextView) talk).getText().toString()));
        // The recorder is read by reflection to learn the file path the screen chose, so the test
        // can write audio there as if it came from the microphone.
        VoiceRecorder recorder = ReflectionHelpers.getField(detail, "voiceRecorder");
        byte[] voice = amr(150);
        // The bytes are written before release, so the upload that follows sends exactly these
        // bytes, which are compared later with what the backend holds.
        try (FileOutputStream out = new FileOutputStream(recorder.getFilePath())) {
            out.write(voice);
        }
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, 10, 0));
        // Both the 3000 ms hold and 150 frames of 20 ms come to 3 whole seconds.
        assertEquals(3, recorder.getDuration());
        // The test waits until the upload's reply sets voiceUrl before it submits.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(detail, "voiceUrl")));

        ((RatingBar) detail.findViewById(R.id.rb_rating_star)).setRating(4);
        detail.findViewById(R.id.btn_submit).performClick();
        // Submit first asks for confirmation, and only the confirm button goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);

        BackendServer.Order order = BackendServer.order(8);
        // Status 3 is the completed state, the same value the in-progress status button sets in
        // its own test.
        assertEquals(3, order.orderStatus);
        assertEquals("做好晚饭，碗筷已洗", order.processingRecords);
        // The star value is compared as a float with a zero delta.
        assertEquals(4, order.processingStar, 0);
        // Only the one remaining image is stored, so the deleted one did not reach the backend.
        assertEquals(1, order.orderImage.size());
        assertEquals(1, order.orderVoice.size());
        String stored = order.orderVoice.get(0);
        // The last path segment of the stored entry names the file in the backend's store, and its
        // bytes must equal the AMR written above.
        assertArrayEquals(voice, BackendServer.file(stored.substring(stored.lastIndexOf('/') + 1)));
        // The local cache maps order "8" to the recorder's own file.
        assertEquals(recorder.getFilePath(), VoiceDatabase.findVoicePath(detail, "8"));

        // Once the detail's result reaches the main screen, the in-progress list shrinks to one
        // order with a different name at the top.
        shadowOf(main).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "郑丽华".equals(name(list, 0)));
    }

    private static String upload(String name, byte[] data) {
        // Uploads through the app's own upload service, using a fresh request's platform, member
        // and token fields. It blocks for the reply and returns the reply's message, which the
        // test stores as the order's voice or image entry.
        UploadImageReq req = new UploadImageReq();
        MultipartBody.Part part = MultipartBody.Part.createFormData("image", name,
                RequestBody.create(MediaType.parse("multipart/form-data"), data));
        return ApiClient.getInstance().getUploadService().uploadImage(req.getPlatform(), req.getMemberId(),
                req.getToken(), req.getProject(), req.getStorage(), req.getCategroy(), part).blockingFirst().getMessage();
    }

    /** Waits for the order's voice in the local cache, taps the voice row and lets the player report it is prepared. */
    private static String play(OrderDetailActivity detail, List<MediaPlayer> players) {
        // Playback can only start once the voice is in the local cache, whether it was downloaded
        // just now or was already there.
        waitFor(() -> VoiceDatabase.findVoicePath(detail, "10") != null);
        String path = VoiceDatabase.findVoicePath(detail, "10");
        // Registering media info for the path, 2000 ms long, lets the shadow player prepare that
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_voice).getVisibility());
        detail.findViewById(R.id.rl_voice).performClick();
        // The create listener collects every player, so the last one in the list is the player
        // this tap created.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        // The prepared event is fired by hand, and playback starts only after it.
        shadowOf(player).invokePreparedListener();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_listen_voiceing).getVisibility());
        // Closing this detail leaves the main screen free for the next opening from the list.
        detail.finish();
        return path;
    }

    private OrderDetailActivity openFirst(RecyclerView list, String orderId) {
        // Opens the top row of a list and waits until the detail shows the expected order number.
        row(list, 0).performClick();
        OrderDetailActivity detail = start(OrderDetailActivity.class, nextStarted(main, OrderDetailActivity.class));
        waitFor(() -> orderId.equals(text(detail, R.id.tv_task_order_id)));
        return detail;
    }

    /** A completed order shows its record read-only and plays its voice, downloaded once then cached. */
    @Test
    public void completedOrderShowsItsRecord() throws Exception {
        startMain();
        byte[] voice = amr(100);
        // Order 10 gets a voice and an image uploaded through the real service before the list
        // loads, so the detail receives them from the backend.
        BackendServer.order(10).orderVoice = Arrays.asList(upload("note.amr", voice));
        BackendServer.order(10).orderImage = Arrays.asList(upload("photo.jpg", new byte[]{1, 2, 3}));
        BackendServer.order(10).processingStar = 4;
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from now on is recorded, which is how play finds the player a
        // tap created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Tab 2 holds the completed orders.
        RecyclerView completed = showList(2, 2);

        OrderDetailActivity detail = openFirst(completed, "FW202612150010");
        EditText remark = detail.findViewById(R.id.et_detail_record);
        assertEquals("陪老人聊天一个半小时，老人情绪明显好转，约定下周再来。", remark.getText().toString());
        // A completed order's remark cannot take focus, so it cannot be edited.
        assertFalse(remark.isFocusable());
        assertEquals("2026-12-14 10:30", text(detail, R.id.tv_service_end_time_));
        assertEquals("1", text(detail, R.id.tv_task_detail_photo_text));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_photo)).getAdapter().getItemCount());
        RatingBar stars = detail.findViewById(R.id.rb_rating_star);
        // The bar becomes an indicator with as many stars as the rating, so four of four stars
        // leaves progress at its maximum.
        assertTrue(stars.isIndicator());
        assertEquals(4, stars.getNumStars());
        assertEquals(4f, stars.getRating(), 0f);
        assertEquals(stars.getMax(), stars.getProgress());
        // The recording and submit controls are hidden for a completed order.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_talk_voice).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_submit).getVisibility());
        String downloaded = play(detail, players);
        // The downloaded file holds exactly the uploaded bytes.
        assertArrayEquals(voice, Files.readAllBytes(Paths.get(downloaded)));
        // opened again, the voice plays from the local cache
        assertEquals(downloaded, play(openFirst(completed, "FW202612150010"), players));

        // a completed order rated 0 shows no filled star
        BackendServer.order(11).processingStar = 0;
        // Opened directly with the order id extra, without going through the list.
        OrderDetailActivity unrated = start(OrderDetailActivity.class,
                new Intent().putExtra("OrderDetailActivity_id", 11));
        waitFor(() -> "FW202612150011".equals(text(unrated, R.id.tv_task_order_id)));
        // With a rating of 0 the bar's progress stays at 0.
        assertEquals(0, ((RatingBar) unrated.findViewById(R.id.rb_rating_star)).getProgress());

        // other statuses hide the record
        OrderDetailActivity cancelled = start(OrderDetailActivity.class,
                new Intent().putExtra("OrderDetailActivity_id", 12));
        waitFor(() -> "FW202612150012".equals(text(cancelled, R.id.tv_task_order_id)));
        // For a cancelled order the remark, image and voice sections are all hidden.
        for (int id : new int[]{R.id.layout_remark, R.id.layout_image, R.id.layout_voice}) {
            assertEquals(View.GONE, cancelled.findViewById(id).getVisibility());
        }
    }
}
