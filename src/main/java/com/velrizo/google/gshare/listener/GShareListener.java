/*
 * Receives the channel, result code and message of one share attempt.
 */
package com.velrizo.google.gshare.listener;

import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;

/**
 * 分享结果回调
 */
public interface GShareListener {
    void onResult(GShareChannel gShareChannel, GShareResultCode resultCode, String msg);
}
