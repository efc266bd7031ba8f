/*
 * Tests signing an order in by scanning a device's QR code from the sign-in tab. The scan helper
 * runs the real ScanQRCodeActivity on a generated camera frame that holds the code, then hands its
 * result to the main screen. A matching code moves the order to status 2, updates both tab badges
 * and reloads the list, while a non-matching one is refused with the backend's message. A second
 * test skips the scanner and hands in texts directly, to check where the imei is read from.
 */
package com.mirafen.angel.module.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirafen.angel.module.common.ScanQRCodeActivity;
import com.mirafen.angel.module.order.OrderTestSupport;

import org.junit.Test;

import java.util.Arrays;

import backend.BackendServer;

public class SignInFragmentTest extends OrderTestSupport {

    /** Shows a QR code of the text to the scanner the list opened, and hands its result back. */
    private void scan(String text) throws Exception {
        Intent request = nextStarted(main, ScanQRCodeActivity.class);
        ScanQRCodeActivity scanner = start(ScanQRCodeActivity.class, request);
        // The camera is opened only to read the preview size, which sets the frame size the
        // scanner decodes, and is released at once.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.release();
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter of the
        // resolution, so 1.5 bytes per pixel. Filling everything with 128 leaves the chroma
        // neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is drawn, with dark modules at 0 and light ones at 255,
                // which gives a grey QR image.
                nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
            }
        }
        // One frame is enough: the scanner must decode it and finish with RESULT_OK.
        scanner.onPreviewFrame(nv21, null);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
    }

    /** The device's QR code signs the order in; a wrong device is refused with the backend's message. */
    @Test
    public void scanningTheDeviceSignsTheOrderIn() throws Exception {
        startMain();
        // Tab 0 shows five orders waiting to be signed in.
        RecyclerView list = showList(0, 5);
        clickStatus(list, 0);
        scan("http://device.example.com/bind?imei=86451203A00B001");
        waitFor(() -> BackendServer.order(1).orderStatus == 2);
        // The sign-in and in-progress badges both change, and the in-progress count rises to 3.
        waitFor(() -> "6".equals(badge(0)) && "3".equals(badge(1)));
        // After reloading the list again holds five orders, with a different one at the top.
        waitFor(() -> list.getAdapter().getItemCount() == 5 && "李建国".equals(name(list, 0)));
        // Switching to tab 1 and back checks that both lists show the new counts.
        showList(1, 3);
        showList(0, 5);

        clickStatus(list, 0);
        scan("http://device.example.com/bind?imei=86451203FFFF999");
        waitForToast("设备不匹配，请扫描老人设备上的二维码");
        // The refused order stays at status 1.
        assertEquals(1, BackendServer.order(2).orderStatus);
    }

    /** The imei is the link's imei parameter in any case and place, or the whole text when it has no query. */
    @Test
    public void imeiIsTakenFromTheScannedText() {
        startMain();
        RecyclerView list = showList(0, 5);
        // The first text is a link with the parameter in upper case after another parameter; the
        // second has no query and is used whole.
        String[] scanned = {"https://iot.example.com/dev?sn=7&IMEI=86451203A00C002", "86451203A00B001"};
        int[] orders = {2, 1};
        for (int i = 0; i < scanned.length; i++) {
            // Row 1 and then row 0, so the first text must sign in order 2 and the second order 1.
            clickStatus(list, 1 - i);
            shadowOf(main).receiveResult(nextStarted(main, ScanQRCodeActivity.class), Activity.RESULT_OK,
                    new Intent().putExtra("ScanQRCodeActivity_result", scanned[i]));
            final int id = orders[i];
            waitFor(() -> BackendServer.order(id).orderStatus == 2);
            // the list has reloaded once the signed-in order has left it
            final String signedIn = BackendServer.order(id).oldName;
            // The signed-in order must be in neither of the first two rows before the next scan
            // starts.
            waitFor(() -> list.getAdapter().getItemCount() == 5
                    && !signedIn.equals(name(list, 0)) && !signedIn.equals(name(list, 1)));
        }
    }
}
