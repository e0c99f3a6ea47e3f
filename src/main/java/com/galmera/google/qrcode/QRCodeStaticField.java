package com.galmera.google.qrcode;

import android.app.Activity;

import com.galmera.google.api.IGHomeApi;

/**
 * What scanQRCodeUI hands to QRCodeScanActivity: the game's activity, from which the scanner is
 * started, and the callback that gets the scan's result.
 */
public class QRCodeStaticField {
    public static Activity qrcodeActivity;
    public static IGHomeApi.Callback qrcodeCallback;
}
