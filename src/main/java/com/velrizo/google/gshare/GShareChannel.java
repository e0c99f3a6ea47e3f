/*
 * The share targets that GShareListener.onResult reports back.
 */
package com.velrizo.google.gshare;

/**
 * 分享渠道
 */
public enum GShareChannel {
    GHShareChannelSystem,
    GHShareChannelFacebook,
    GHShareChannelMessenger,
    GHShareChannelWhatsApp
}
