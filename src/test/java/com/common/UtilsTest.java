/*
 * Robolectric tests of Utils: sending Unity messages, the JSON and map helpers, asset loading, the
 * clipboard, the resolution setting and icon lookup. The Unity test reads the stub UnityPlayer's
 * recorded messages. The resolution test resets the GameConfig static state first, because that
 * state outlives a single test.
 */
package com.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * The Robolectric application gives the tests real asset, clipboard and resource access.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void sendUnityMessageGoesToTheDefaultReceiverAsJson() throws Exception {
        Map<String, String> parm = new HashMap<>();
        parm.put("code", "0");
        Utils.SendUnityMessage("OnResult", parm);
        // Each recorded message is {object, method, payload}; the test checks only the newest
        // entry, so earlier messages from other tests don't matter.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("Main", last[0]);
        assertEquals("OnResult", last[1]);
        assertEquals("0", new JSONObject(last[2]).getString("code"));
    }

    @Test
    public void jsonAndMapHelpers() {
        // Every value is turned into a string: 7 becomes "7", and the nested object becomes its
        // JSON text.
        Map<String, String> map = Utils.ConvertJsonToMap("{\"n\":7,\"f\":\"12.5\",\"b\":true,\"o\":{\"k\":1}}");
        assertEquals("7", map.get("n"));
        assertEquals("{\"k\":1}", map.get("o"));
        assertEquals(7, Utils.GetIntValueByMap(map, "n", -1));
        // "12.5" does not parse as an int, so the default -1 comes back, while the float getter
        // below accepts it.
        assertEquals(-1, Utils.GetIntValueByMap(map, "f", -1));
        assertEquals(12.5f, Utils.GetFloatValueByMap(map, "f", 0f), 0f);
        assertTrue(Utils.GetBooleanValueByMap(map, "b", false));
        // Invalid JSON gives an empty map here and null from ConvertJsonStrToJSONObject, not an
        // exception.
        assertEquals(0, Utils.ConvertJsonToMap("not json").size());
        assertEquals(null, Utils.ConvertJsonStrToJSONObject("not json"));
        assertTrue(Utils.HasKeyByJson("{\"n\":7}", "n"));
    }

    @Test
    public void loadsTextAndBytesFromAssets() {
        assertTrue(Utils.LoadTxt(ctx, "ghome_device_config.json").contains("\"ghome_app_id\": true"));
        // A missing asset gives "" as text and an empty array as bytes.
        assertEquals("", Utils.LoadTxt(ctx, "missing.txt"));
        assertArrayEquals(new byte[0], Utils.LoadFile(ctx, "missing.txt"));
    }

    @Test
    public void copyToClipBoard() {
        Utils.CopyToClipBoard(ctx, "room-1234");
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room-1234", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void firstResolutionWinsUnlessReplaced() {
        // Resets to 0,0 so the first SetResolution call is the one that sticks.
        GameConfig.Resolution.set(0, 0);
        Utils.SetResolution(1280, 720, false);
        // Without the replace flag the second call is ignored and 1280 stays.
        Utils.SetResolution(1920, 1080, false);
        assertEquals(1280, GameConfig.Resolution.x);
        Utils.SetResolution(1920, 1080, true);
        assertEquals(1920, GameConfig.Resolution.x);
        assertEquals(1080, GameConfig.Resolution.y);
    }

    @Test
    public void iconValueIsTheAppsDrawableFallingBackToDefaultThenMinusOne() {
        // The name is looked up among the app's drawables; if it isn't found the default name is
        // tried, and if that fails too the result is -1.
        assertEquals(com.norvevan.dn2.R.drawable.game_ic_launcher, Utils.GetIconValue("game_ic_launcher", "icon_email"));
        assertEquals(com.norvevan.dn2.R.drawable.icon_email, Utils.GetIconValue("no_such_icon", "icon_email"));
        assertEquals(-1, Utils.GetIconValue("no_such_icon", "no_such_default"));
    }
}
