/*
 * The outcomes a share can report through GShareListener, from success and cancel to errors for a
 * channel, a missing app, a disabled type or missing content.
 */
package com.velrizo.google.gshare;

/**
 * 分享结果
 */
public enum GShareResultCode {
    GShareResultSuccess,
    GShareResultCancel,
    GShareResultError,
    GShareResultUnknowChannel,
    GShareResultChannelNotInstall,
    GShareResultIDisableShareType,
    GShareResultTextNull,
    GShareResultURLNull,
    GShareResultImageNull
}
