/*
 * Drives the QR confirm flow end to end under Robolectric. A logged-in MainActivity asks to scan,
 * and the scan activity's camera is fed a rendered QR frame. The confirm dialog's buttons then
 * decide what StubServer records for the code and what returnCode the scan callback carries. The
 * helpers run in a fixed order: loggedIn, then scanQRCode plus a settle so the scan activity is on
 * top, then showToCamera, then clickDialog. The second test first walks the camera permission
 * request, refused and then granted.
 */
package com.galmera.google.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvevan.dn2.MainActivity;
import com.norvevan.dn2.R;
import com.norvevan.dn2.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QRCodeScanActivityTest {

    /**
     * Initializes the host and logs in, and fails unless the login callback's returnCode is "0";
     * every later call in a test relies on that session.
     */
    private static MainActivity loggedIn() {
        MainActivity activity = UnityHost.initialized();
        activity.login(UnityHost.GAME_OBJECT);
        assertEquals("0", UnityHost.await("AGHomeLoginCallback").optString("returnCode"));
        return activity;
    }

    /**
     * The camera sees the code: its preview frame (NV21, the preview size) shows it in black on
     * white. Waits for the confirm dialog that follows the scan request.
     */
    private static void showToCamera(String code) throws Exception {
        QRCodeScanActivity scan = (QRCodeScanActivity) UnityHost.top();
        scan.surfaceCreated(null); // the shadow's surface holder announces no surface itself
        Camera.Size size = scan.camera.getParameters().getPreviewSize();
        // The matrix's sides equal the preview height. With a 640x480 preview the code is 480 by
        // 480, and columns 480 to 639 are left white by the bound below.
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 is a full-size luma plane followed by an interleaved chroma plane of half that
        // size, so 640x480 needs 640*480*3/2 = 460800 bytes; only the luma plane is written, and
        // the chroma bytes stay 0.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and everything else 255; the x bound keeps m.get from
                // reading past the matrix's width, while y never exceeds its height.
                frame[y * size.width + x] = (byte) (x < m.getWidth() && m.get(x, y) ? 0 : 255);
            }
        }
        // Counts the dialogs shown before the frame so the wait below can tell when a new one
        // appears.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(scan.camera).invokePreviewCallback(frame);
        // Polls up to 400 times with 50 ms settles, about 20 s, and stops once a dialog beyond the
        // counted ones is shown; if none appears it returns without failing and leaves the next
        // assertion to catch it.
        for (int i = 0; i < 400 && ShadowDialog.getShownDialogs().size() == shown; i++) {
            UnityHost.settle(50);
        }
    }

    private static void clickDialog(int button) {
        // Clicks the given view in the most recently shown dialog; in these tests the right button
        // confirms and the left one cancels.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void scannedCodeConfirmedWithCameraAllowed() throws Exception {
        // Granted before scanQRCode, so this run makes no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = loggedIn();
        String code = StubServer.newQrCode();
        activity.scanQRCode(UnityHost.GAME_OBJECT);
        UnityHost.settle(300);
        showToCamera(code);
        // The server already marks the code scanned once the frame is decoded, before the user
        // confirms.
        assertEquals("scanned", StubServer.qrCodeStatus(code));
        clickDialog(R.id.tv_custom_dialog_right);
        assertEquals("0", UnityHost.await("AGHomeScanQRCodeCallback").getString("returnCode"));
        assertEquals("confirmed", StubServer.qrCodeStatus(code));
    }

    @Test
    public void permissionRefusedThenGrantedThenCancelledAtConfirm() throws Exception {
        MainActivity activity = loggedIn();
        String code = StubServer.newQrCode();
        activity.scanQRCode(UnityHost.GAME_OBJECT);
        UnityHost.settle(300);
        // the system's permission dialog: refused, the SDK shows its tip and starts no scan
        assertEquals(157, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Answers with the request code the activity asked with, 157, and a denial, delivering the
        // result to the activity directly as the system would.
        activity.onRequestPermissionsResult(157, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        UnityHost.settle(300);
        // No scan activity was started, so MainActivity is still on top.
        assertEquals(activity, UnityHost.top());
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_custom_dialog_title);
        assertEquals(activity.getString(R.string.zx_camera_permission_tips), tip.getText().toString());
        clickDialog(R.id.tv_custom_dialog_right); // "Got it"

        activity.scanQRCode(UnityHost.GAME_OBJECT);
        UnityHost.settle(300);
        // The grant is recorded in the application shadow before the grant result is delivered, so
        // the permission state agrees with the result the activity receives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(157, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        UnityHost.settle(300);
        showToCamera(code);
        clickDialog(R.id.tv_custom_dialog_left);
        // Cancelling at the confirm dialog answers the callback with this non-zero code, and the
        // server records the code as cancelled.
        assertEquals("-10869633", UnityHost.await("AGHomeScanQRCodeCallback").getString("returnCode"));
        assertEquals("cancelled", StubServer.qrCodeStatus(code));
    }
}
