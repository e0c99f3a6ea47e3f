/*
 * Shows a custom toast from the g_ghome_toast layout, with the text placed in its toast_show view.
 * A static field holds the most recent toast, and showToast cancels it before showing a new one,
 * so rapid calls replace rather than queue. Helpers report window height, full display height and
 * the platform navigation bar height.
 */
package com.galmera.google.login.email;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.util.ResourceFinder;

public class GToast extends Toast {

    private final static String TAG = GToast.class.getSimpleName();
    /**
     * The most recently shown toast, kept so the next showToast can cancel it.
     */
    private static GToast gToast;

    public GToast(Context context) {
        super(context);
    }


    private static void cancelToast() {
        if (gToast != null) {
            gToast.cancel();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }

    public static void showToast(Context context, CharSequence text, boolean navigationBar) {
        // Cancelling first keeps at most one of these toasts on screen.
        cancelToast();
        gToast = new GToast(context);
        View layout = LayoutInflater.from(context).inflate(
                ResourceFinder.getLayoutId(context,
                        "g_ghome_toast"), null);
        TextView textView = layout.findViewById(ResourceFinder.getId(context, "toast_show"));
        textView.setText(text);
        gToast.setView(layout);
        int height = 0;
        // With navigationBar set, the toast moves left by half the bar height. For example, a 96
        // px bar gives an x offset of -48. The y offset is always 70.
        if (navigationBar) {
            height = getNavigationBarHeight(context) / 2;
        }
        // The value logged is the halved bar height used as the negative x offset.
        Log.debug(TAG, "" + height);
        gToast.setGravity(Gravity.CENTER, -height, 70);
        gToast.setDuration(Toast.LENGTH_SHORT);
        gToast.show();
    }

    /**
     * getMetrics gives the height available to the app, which can exclude system decoration such
     * as a navigation bar.
     */
    public static int getHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Activity.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * getRealMetrics gives the full physical display height, so subtracting getHeight yields the
     * height taken by decoration.
     */
    public static int getRealHeight(Activity activity) {
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Activity.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getRealMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Looks up the platform dimension by name; an identifier of 0 means it does not exist, and 0
     * is then returned.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
