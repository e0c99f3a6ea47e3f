/*
 * Runs one scan through the camera lifecycle: the camera opens once the preview surface exists,
 * each preview frame is decoded until one yields text, and then the camera is released and the
 * code goes to the scan request, a confirm dialog and the confirm or cancel request. The qrcode
 * field is the state everything shares: once set, it stops further decoding and keeps startCamera
 * from opening the camera again after a pause. Every exit goes through answer, whose isFinishing
 * check lets the callback run at most once.
 */
package com.galmera.google.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galmera.android.utils.ResourceHelper;
import com.galmera.android.utils.SystemInfo;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;
import com.galmera.google.CustomDialog;
import com.galmera.google.api.GHomeApiBase;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans a QR login code with the back camera, sends it to the server, asks the user to confirm,
 * then confirms or cancels it there. The result goes to QRCodeStaticField.qrcodeCallback: 0, or
 * ERROR_CODE_QR_RESULT when the camera, the code or a request fails, or ERROR_CODE_QR_CANCELED
 * when the user cancels. The activity then finishes.
 */
public class QRCodeScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "GHome-QRCodeScan";

    private SurfaceView surfaceView;
    /**
     * True from surfaceCreated until surfaceDestroyed, so onResume knows whether it can open the
     * camera now or must wait for the surface.
     */
    private boolean hasSurface;
    Camera camera;
    /**
     * Taken when the camera opens and used to size each frame's luminance source.
     */
    private Camera.Size previewSize;
    // The text of the scanned code; null until one is read.
    private String qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceHelper.getId(this, "R.layout.zx_activity_qrcode_scan"));
        surfaceView = findViewById(ResourceFinder.getId(this, "zx_preview"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface does not exist yet, so opening waits for surfaceCreated;
        // after a pause that kept the surface, the camera is reopened here.
        if (hasSurface) {
            startCamera();
        } else {
            surfaceView.getHolder().addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause, so onResume must open it again.
        stopCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /** Opens the back camera and shows its preview; every preview frame comes to onPreviewFrame. */
    private void startCamera() {
        // Skips when the camera is already open, or when a code was already read, since that would
        // start a second decode round.
        if (camera != null || qrcode != null) {
            return;
        }
        try {
            // With no argument this opens the first back-facing camera, or returns null when there
            // is none; the null then fails on getParameters and is handled by the catch.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is set only where the camera supports it; otherwise the
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // No preview size is set, so this is the camera's default, and frames arrive at this
            // size.
            previewSize = parameters.getPreviewSize();
            // The activity is portrait and back cameras are mounted for landscape.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here (camera busy, denied or missing, or no surface) releases what was
            // opened and reports ERROR_CODE_QR_RESULT, which also finishes the activity.
            Log.debug(TAG, "camera failed: " + e);
            stopCamera();
            answer(ErrorCode.ERROR_CODE_QR_RESULT);
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Looks for a QR code in the frame's luminance (the Y plane of the NV21 preview data). */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Frames can still arrive after a code is read, until the preview callback is removed.
        if (qrcode != null) {
            return;
        }
        // For a 640x480 preview, the source covers the first 640*480 bytes, the Y plane, and the
        // chroma bytes after it are ignored.
        int w = previewSize.width, h = previewSize.height;
        try {
            qrcode = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false)))).getText();
        } catch (ReaderException e) {
            // A frame without a readable code is the normal case, and scanning goes on.
            return; // no readable code in this frame: wait for the next one
        }
        Log.debug(TAG, "scanned " + qrcode);
        // Released before the request, so the camera is not held while the server answers.
        stopCamera();
        // The server learns the code was scanned, and only its success leads to the confirm
        // dialog.
        request(Domain.DOMAIN_QRCODE_SCAN, new GHCApi.ResultHandler() {
            @Override
            public void handleResult(int code, String msg, Map<String, String> output) {
                if (code == 0) {
                    showConfirm();
                } else {
                    answer(ErrorCode.ERROR_CODE_QR_RESULT);
                }
            }
        });
    }

    private void showConfirm() {
        new CustomDialog.Builder(this)
                .setTitle(ResourceFinder.getString(this, "zx_confirm_login_tips"))
                .setLeftString(ResourceFinder.getString(this, "zx_cancel"))
                .setRightString(ResourceFinder.getString(this, "zx_confirm"))
                .setLeftOnClickListener(new CustomDialog.DialogOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        dialog.dismiss();
                        // The cancel request only informs the server: the user is answered as
                        // canceled whatever the server replies.
                        request(Domain.DOMAIN_QRCODE_CANCEL, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                answer(ErrorCode.ERROR_CODE_QR_CANCELED);
                            }
                        });
                    }
                })
                .setRightOnClickListener(new CustomDialog.DialogOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View which) {
                        dialog.dismiss();
                        request(Domain.DOMAIN_QRCODE_CONFIRM, new GHCApi.ResultHandler() {
                            @Override
                            public void handleResult(int code, String msg, Map<String, String> output) {
                                // Only a successful confirm request yields 0.
                                answer(code == 0 ? 0 : ErrorCode.ERROR_CODE_QR_RESULT);
                            }
                        });
                    }
                }).create().show();
    }

    private void request(String path, GHCApi.ResultHandler handler) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("qrcode", qrcode);
        // Concatenating with "" turns a null id into the text "null" instead of a null map value.
        param.put("deviceid", "" + SystemInfo.getDeviceIdAndroidId(this));
        // No response object is passed, since only the code is used.
        GHomeRequest.PostSecurity(this, Domain.HOST + path, param, null, handler, true);
    }

    @Override
    public void onBackPressed() {
        // super is not called: answer reports the cancel and finishes the activity itself.
        answer(ErrorCode.ERROR_CODE_QR_CANCELED);
    }

    /** Answers the stored callback once and closes the scanner. */
    private void answer(int code) {
        // If back is pressed and a pending request answers later, the second call stops here, so
        // the callback gets only the first result.
        if (isFinishing()) {
            return;
        }
        // The message comes from the code, and the output map is always empty.
        GHomeApiBase.doCallback(QRCodeStaticField.qrcodeActivity, QRCodeStaticField.qrcodeCallback, code,
                ErrorCode.getErrMsg(code), new HashMap<String, String>(), "scanQRCodeUI");
        finish();
    }
}
