/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the host engine, not rebuilt here).
 * UnitySendMessage keeps each message in order and prints it as one line to standard output,
 * where the Unity host example and the tests read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Set by CodeUpdateActivity through reflection when a hot code update is present. */
    public static String customLibraryDir;
    public static String customMetaDir;

    /** Every message sent to the game, oldest first: {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public void resume() {
    }
}
