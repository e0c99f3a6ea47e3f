/*
 * Checks that ClipboardHelper reads text back through the system clipboard, both after its own
 * copy and for a clip set straight on the ClipboardManager before the helper has copied anything.
 */
package com.ixvofen.clipboardhelper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClipboardHelperTest {
    @Test
    public void copiedTextIsReadBack() throws Exception {
        ClipboardHelper helper = new ClipboardHelper();
        helper.copyTextToClipboard(RuntimeEnvironment.getApplication(), "invite-42");
        assertEquals("invite-42", helper.getTextFromClipboard());
    }

    @Test
    public void textPutOnTheClipboardElsewhereIsReadBeforeAnyCopy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // Clears the helper's static clipboard field so nothing an earlier copy stored there is
        // read; the new helper has only UnityPlayer.currentActivity to go on.
        ClipboardHelper.clipboard = null;
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("data", "room-7"));
        assertEquals("room-7", new ClipboardHelper().getTextFromClipboard());
    }
}
