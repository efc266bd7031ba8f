/*
 * Walks through registration against the test backend. An avatar is taken from a simulated album
 * pick and uploaded. Every required field is checked in turn, a station is chosen from the
 * backend's list, and the new account is then checked in the backend's records and logged into.
 * The two helpers chain TakePhotosActivity between RegisterActivity's dialog and its activity
 * result, the same path the real app takes.
 */
package com.mirafen.angel.module.login;

import static com.mirafen.angel.module.login.LoginActivityTest.clickToast;
import static com.mirafen.angel.module.login.LoginActivityTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mirafen.angel.AppTestSupport;
import com.mirafen.angel.R;
import com.mirafen.angel.module.common.TakePhotosActivity;
import com.mirafen.angel.util.PrefsStore;
import com.mirafen.angel.util.crypto.Md5Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

public class RegisterActivityTest extends AppTestSupport {

    /** Chooses the avatar source in RegisterActivity's dialog and runs TakePhotosActivity as started. */
    private static TakePhotosActivity takePhoto(RegisterActivity activity, int source, String action) {
        // RegisterActivity's avatar dialog starts TakePhotosActivity, and that activity in turn
        // fires the system intent whose action is asserted, for example ACTION_PICK for the album.
        activity.findViewById(R.id.register_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        TakePhotosActivity photos = start(TakePhotosActivity.class, nextStarted(activity, TakePhotosActivity.class));
        assertEquals(action, shadowOf(photos).peekNextStartedActivity().getAction());
        return photos;
    }

    /** Hands TakePhotosActivity's result to RegisterActivity and waits until the upload has answered. */
    private static String upload(final RegisterActivity activity, TakePhotosActivity photos) {
        assertTrue(photos.isFinishing());
        Intent result = shadowOf(photos).getResultIntent();
        // The result is delivered against TakePhotosActivity's own launching intent, so
        // RegisterActivity receives it under the request it made.
        shadowOf(activity).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), result);
        // Glide is handed the picture once the upload succeeded
        waitFor(() -> activity.findViewById(R.id.register_avatar).getTag() != null);
        // Returns the local file path TakePhotosActivity put in its result, so the caller can
        // compare the file's bytes.
        return result.getStringExtra("TakePhotosActivity_image");
    }

    /** Avatar from the album, each missing field's toast, the code (type 1), a station from the backend; the account then logs in. */
    @Test
    public void register() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.registerText).performClick();
        final RegisterActivity activity = start(RegisterActivity.class, nextStarted(login, RegisterActivity.class));

        TakePhotosActivity photos = takePhoto(activity, R.id.register_image_album, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] image = "picked image".getBytes("UTF-8");
        // The resolver must hold a stream for the picked URI before the result arrives, because
        // TakePhotosActivity reads the image through it.
        shadowOf(photos.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        String path = upload(activity, photos);
        // The file TakePhotosActivity handed on holds exactly the picked bytes.
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));

        // Submit checks one field at a time, in order: mobile, code, password, a too-short
        // password, name, ID card, and then the station.
        clickToast(activity, R.id.register_submit_button, R.string.login_phone_empty_tip);
        type(activity, R.id.register_mobile_input, "13900000009");
        activity.findViewById(R.id.send_code_view).performClick();
        // The registration code is stored under type 1, and sending it is asynchronous, hence the
        // wait.
        waitFor(() -> BackendServer.lastCode("13900000009", 1) != null);
        clickToast(activity, R.id.register_submit_button, R.string.login_phone_verifycode_empty_tip);
        type(activity, R.id.register_verify_code_input, BackendServer.lastCode("13900000009", 1));
        clickToast(activity, R.id.register_submit_button, R.string.login_password_empty_tip);
        type(activity, R.id.register_password_input, "12345");
        clickToast(activity, R.id.register_submit_button, R.string.login_password_error_tip);
        type(activity, R.id.register_password_input, "112233");
        clickToast(activity, R.id.register_submit_button, R.string.login_name_empty_tip);
        type(activity, R.id.register_name_input, "王小五");
        clickToast(activity, R.id.register_submit_button, R.string.login_id_card_empty_tip);
        type(activity, R.id.register_id_card_input, "440106199001010011");
        clickToast(activity, R.id.register_submit_button, R.string.login_station_empty_tip);

        activity.findViewById(R.id.register_station).performClick();
        // The station list comes from the backend, so the AlertDialog appears only after it loads.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Picking item 2 must fill the field with that station's name.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertEquals("海珠服务站", ((TextView) activity.findViewById(R.id.register_station)).getText().toString());
        clickToast(activity, R.id.register_submit_button, R.string.login_agreed_tip);
        activity.findViewById(R.id.agree_toggle).performClick();
        activity.findViewById(R.id.register_submit_button).performClick();
        // On success the form's scroll view is hidden and the success layout shown in its place.
        waitFor(() -> activity.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());

        BackendServer.Member member = BackendServer.member("13900000009");
        assertEquals("王小五", member.username);
        assertEquals("440106199001010011", member.idcard);
        assertEquals(3, member.resident);
        // The uploaded file is looked up by the last segment of the member's image URL and must
        // match the picked bytes.
        assertArrayEquals(image, BackendServer.file(member.image.substring(member.image.lastIndexOf('/') + 1)));
        login("13900000009", "112233");
        assertEquals(member.memberId, PrefsStore.getLong("sp_memberId", 0L));
        // The backend stores the password MD5-hashed, and the login above proves the new account
        // works.
        assertEquals(Md5Utils.md5("112233"), member.password);
    }
}
