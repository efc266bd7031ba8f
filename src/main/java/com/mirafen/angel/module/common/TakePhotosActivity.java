/*
 * Acts as a screen with no layout of its own. onCreate launches either the camera or the album
 * picker, using the type as the request code. onActivityResult turns the returned picture into a
 * file in the app's external "photo" folder: a JPEG for the camera, a byte copy for the album. It
 * then finishes with that file's path or with RESULT_CANCELED.
 */
package com.mirafen.angel.module.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 拍照或从相册选图：TakePhoto_type 1 为相机，2 为相册。成功时以 RESULT_OK 返回，
 * TakePhotosActivity_image 为本地图片文件路径
 */
public class TakePhotosActivity extends BaseActivity {
    private static final int TYPE_CAMERA = 1;
    private static final int TYPE_ALBUM = 2;

    private int type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the saved-state check so the type is known again after the activity is
        // recreated while the picker is open.
        type = getIntent().getIntExtra("TakePhoto_type", TYPE_CAMERA);
        // A saved state means the picker was already launched before recreation; launching it
        // again would open a second picker.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (type == TYPE_ALBUM) {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else {
            // Without EXTRA_OUTPUT the camera app hands back only a small bitmap in the result's
            // extras, which saveCaptured reads.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        startActivityForResult(intent, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            // requestCode is not consulted; the stored type alone decides which reader handles the
            // result.
            path = type == TYPE_ALBUM ? copyPicked(data.getData()) : saveCaptured(data.getExtras());
            if (path == null) {
                showToast(getString(R.string.take_photo_failed));
            }
        }
        // A user cancel and a failed save both end here as RESULT_CANCELED, but only the failed
        // save has shown a toast.
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("TakePhotosActivity_image", path));
        }
        finish();
    }

    private File newImageFile() {
        File dir = getExternalFilesDir("photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A random UUID name gives every picture its own file, so earlier pictures are never
        // overwritten.
        return new File(dir, UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * The camera returns its picture as the "data" bitmap, which is saved as a JPEG.
     */
    private String saveCaptured(@Nullable Bundle extras) {
        Object picture = extras == null ? null : extras.get("data");
        if (!(picture instanceof Bitmap)) {
            return null;
        }
        File file = newImageFile();
        try {
            // Written as JPEG at quality 90, and the stream is closed even if compress fails.
            OutputStream out = new FileOutputStream(file);
            try {
                ((Bitmap) picture).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The album returns a content Uri, whose bytes are copied into a file of the app's own.
     */
    private String copyPicked(@Nullable Uri uri) {
        if (uri == null) {
            return null;
        }
        File file = newImageFile();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                // Copied in chunks of up to 4 KB, so a large picture never sits whole in memory.
                byte[] buffer = new byte[4 * 1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
