/*
 * Shows a cancellable spinner progress dialog through ProcessDialog.showProgress on a bare
 * Activity, which leaves key handling to Activity's defaults, cancels it, and checks that it is
 * closed afterwards.
 */
package com.galmera.android.utils.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessDialogTest {

    /** Cancelling hands the activity a back key; one that leaves key handling to Activity copes. */
    @Test
    public void cancelInAnActivityWithDefaultKeyHandling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressDialog dialog = ProcessDialog.showProgress(activity, ProgressDialog.STYLE_SPINNER, "Loading", "Please wait", true, true);
        dialog.cancel();
        // Idling the main looper runs the work the cancel queued on the main thread, so the
        // assertion sees the state after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
