/*
 * Opens the camera in onResume and releases it in onPause, while the SurfaceView's callbacks track
 * whether a surface exists. startPreview runs from both sides and only starts the preview once
 * both the camera and the holder are present, whichever arrives last. Each preview frame reaches
 * onPreviewFrame on the main thread, because the camera was opened there, and is decoded as a QR
 * code; the first success sets the result and finishes.
 */
package com.mirafen.angel.module.common;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirafen.angel.R;
import com.mirafen.angel.base.BaseActivity;

import java.io.IOException;

/**
 * 扫描二维码：从相机预览帧中识别二维码，识别成功后以 RESULT_OK 返回，
 * ScanQRCodeActivity_result 为二维码的文本
 */
public class ScanQRCodeActivity extends BaseActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private int previewWidth;
    private int previewHeight;
    /**
     * One reader serves every frame; it is reset after each attempt so no state carries from one
     * frame to the next.
     */
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qrcode);

        ImageButton backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.scan_qrcode));

        SurfaceView surfaceView = findViewById(R.id.scan_surface);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null on a device without a back-facing camera; the
            // NullPointerException from the next line is a RuntimeException, so that case also
            // ends in the catch.
            camera = Camera.open();
            // Read once here; onPreviewFrame relies on every frame having these dimensions.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setPreviewCallback(this);
            startPreview();
        } catch (RuntimeException e) {
            Log.e("ScanQRCode", "camera unavailable", e);
            camera = null;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before the preview stops, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        // Called from onResume and from surfaceCreated: whichever runs first finds the other part
        // missing and returns, and the second one starts the preview.
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e("ScanQRCode", "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /**
     * Each preview frame (NV21: its first width x height bytes are the luminance) is searched for
     * a QR code; the first one found ends the scan.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame must hold at least the luminance plane: at 640 x 480 that is 307200 bytes of a
        // 460800-byte NV21 frame. isFinishing stops later frames from setting a second result once
        // a code was found.
        if (isFinishing() || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // The crop covers the whole frame, with no mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            setResult(RESULT_OK, new Intent().putExtra("ScanQRCodeActivity_result", result.getText()));
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            reader.reset();
        }
    }
}
