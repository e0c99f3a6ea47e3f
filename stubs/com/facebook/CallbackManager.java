/*
 * Stand-in for the Facebook SDK's CallbackManager: the host forwards onActivityResult to it, and
 * it hands each result to what LoginManager or a share dialog registered for that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

    public interface Handler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Handler> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    /** Returns false when the result is not the SDK's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler h = handlers.get(requestCode);
        if (h == null) {
            return false;
        }
        h.onActivityResult(resultCode, data);
        return true;
    }
}
