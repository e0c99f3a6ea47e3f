package com.norvevan.dn2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/**
 * Does Unity's part for the tests, and the device's: starts the stand-in server, builds
 * MainActivity as the launcher would, launches the app's activities that the code starts (the
 * login screen, the scanner, the sign-in stand-ins) and hands their results back to the activity
 * that asked, and waits for the game's callbacks. Surefire gives each test class its own JVM, as
 * the SDK keeps its state in static fields.
 */
public final class UnityHost {

    public static final String GAME_OBJECT = "Main";
    public static final String GAME_ID = "1001";

    /** The activities on screen, the launcher's MainActivity first. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<Activity, Activity> requesters = new IdentityHashMap<>();
    private static final Map<Activity, Integer> requestCodes = new IdentityHashMap<>();

    private UnityHost() {
    }

    /** The stand-in server running, UnityPlayer's messages cleared, MainActivity created and resumed. */
    public static MainActivity launch() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // On a device this is the app's native library folder; CodeUpdateActivity lists it.
        File lib = new File(app.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        app.getApplicationInfo().nativeLibraryDir = lib.getPath();
        // The install grants the normal permissions that the manifest asks for (the network state).
        try {
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (Arrays.asList(asked).contains(Manifest.permission.ACCESS_NETWORK_STATE)) {
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Robolectric's StatFs answers 0 for an unknown folder: the device's disk figures, from
        // this machine's disk, for the data folder, the root and external storage.
        File disk = new File("/");
        int total = (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), free = (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                usable = (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getRootDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, total, free, usable);
        }
        UnityPlayer.messages.clear();
        stack.clear();
        stack.add(Robolectric.buildActivity(MainActivity.class).setup());
        return (MainActivity) top();
    }

    /** launch(), then initialize, which must answer 0. */
    public static MainActivity initialized() {
        MainActivity activity = launch();
        activity.initialize(GAME_OBJECT, GAME_ID);
        JSONObject init = await("AGHomeInitCallback");
        if (!"0".equals(init.optString("returnCode"))) {
            throw new AssertionError("initialize answered " + init);
        }
        return activity;
    }

    /** The activity in front. */
    public static Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper, and the activities started meanwhile, until the next
     * UnitySendMessage to the callback of that name has come (within 20 s); takes it off the list
     * and returns its JSON.
     */
    public static JSONObject await(String callback) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            step();
            synchronized (UnityPlayer.messages) {
                for (int i = 0; i < UnityPlayer.messages.size(); i++) {
                    String[] m = UnityPlayer.messages.get(i);
                    if (m[1].equals(callback)) {
                        UnityPlayer.messages.remove(i);
                        try {
                            return new JSONObject(m[2]);
                        } catch (Exception e) {
                            throw new AssertionError(m[2], e);
                        }
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("no " + callback + " within 20 s");
    }

    /** Runs the main looper and the started activities for a while, for work that sends nothing back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            sleep();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Map<Intent, Integer> forResult = new IdentityHashMap<>();
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            forResult.put(r.intent, r.requestCode);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                component = info == null ? null : new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                continue; // another app's screen: not on this device
            }
            Activity requester = top();
            stack.get(stack.size() - 1).pause();
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(type, intent).setup());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Integer code = forResult.get(intent);
            if (code != null) {
                requesters.put(top(), requester);
                requestCodes.put(top(), code);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // what the new activity started for a result as it came up (a login screen's sign-in)
            while ((r = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                forResult.put(r.intent, r.requestCode);
            }
        }
        for (int i = stack.size() - 1; i > 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            controller.pause();
            stack.remove(i);
            Activity requester = requesters.remove(activity);
            Integer code = requestCodes.remove(activity);
            if (requester != null) {
                ShadowActivity shadow = shadowOf(activity);
                shadowOf(requester).callOnActivityResult(code, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (i == stack.size()) {
                stack.get(i - 1).resume();
            }
            controller.stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
