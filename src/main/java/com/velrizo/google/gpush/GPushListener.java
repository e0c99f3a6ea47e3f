package com.velrizo.google.gpush;

/**
 * 本地推送结果回调：code 0 为定时器已设置，-10869998 为参数错误（msg 说明原因）
 */
public interface GPushListener {
    void onResult(int code, String msg, NotifyObject notifyObj);
}
