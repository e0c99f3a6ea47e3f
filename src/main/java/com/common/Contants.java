package com.common;

public final class Contants {
    /** The game object that receives Utils.SendUnityMessage calls without a target. */
    public static final String UNITY_MESSAGE_RECEIVER = "Main";
}
