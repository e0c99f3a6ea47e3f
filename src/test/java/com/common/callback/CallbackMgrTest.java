/*
 * Tests that CallbackMgr registers a callback under a name and dispatches to it by method name.
 * Clear resets the shared static registry first. Recorder logs only OnInit and OnLogin, so the
 * call count shows exactly which dispatches reached it.
 */
package com.common.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallbackMgrTest {

    public static class Recorder implements Callback {
        final List<String> calls = new ArrayList<>();
        public void OnInit(JSONObject jo) { calls.add("OnInit " + jo); }
        public void OnLogin(JSONObject jo) { calls.add("OnLogin " + jo); }
        public void OnLogout(JSONObject jo) { }
        public void OnExit(JSONObject jo) { }
        public void OnInitPay(JSONObject jo) { }
        public void OnPay(JSONObject jo) { }
        public void OnLogEnable(JSONObject jo) { }
    }

    @Test
    public void registeredCallbackIsInvokedByName() throws Exception {
        CallbackMgr.Clear();
        Recorder r = new Recorder();
        assertTrue(CallbackMgr.RegisterCallback("google", r));
        // Registering the same name again returns false.
        assertFalse(CallbackMgr.RegisterCallback("google", r));
        JSONObject jo = new JSONObject("{\"uid\":\"42\"}");
        assertTrue(CallbackMgr.Invoke("google", "OnLogin", jo));
        // An unknown method name on a registered callback still returns true, yet nothing is
        // recorded, as the count of two shows.
        assertTrue(CallbackMgr.Invoke("google", "NoSuchMethod", jo));
        CallbackMgr.InvokeInit("google", jo);
        // An unregistered name returns false and calls nothing.
        assertFalse(CallbackMgr.Invoke("other", "OnLogin", jo));
        assertEquals(2, r.calls.size());
        assertEquals("OnLogin {\"uid\":\"42\"}", r.calls.get(0));
        assertEquals("OnInit {\"uid\":\"42\"}", r.calls.get(1));
    }
}
