/*
 * Wraps another GShareListener and forwards each onResult call to it with the same channel, code
 * and message; when the wrapped listener is null, results are dropped without error.
 */
package com.velrizo.google.gshare.listener;

import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;

public class GShareLogListener implements GShareListener {
    private static final String TAG = GShareLogListener.class.getSimpleName();
    private GShareListener gShareListener;

    public GShareLogListener(GShareListener listener) {
        gShareListener = listener;
    }

    @Override
    public void onResult(GShareChannel gShareChannel, GShareResultCode resultCode, String msg) {
        if (gShareListener != null) {
            gShareListener.onResult(gShareChannel, resultCode, msg);
        }
    }
}
