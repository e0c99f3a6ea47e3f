/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (the host engine, not rebuilt
 * here): an Activity that makes the UnityPlayer view in onCreate.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
