package com.galmera.google.login.email;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.galmera.ghomecore.util.ResourceFinder;

/**
 * The resend countdown of the send-code button: the button shows the seconds left, once a second,
 * then its own text again, and the finish action runs. One countdown at a time; a new one stops
 * the last.
 */
public class TimingUtil {
    public static final int SECONDS = 60;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable tick;

    public static void startCountDownTimer(final TextView view, final Runnable onFinish, final Context context) {
        if (tick != null) {
            HANDLER.removeCallbacks(tick);
        }
        final CharSequence text = view.getText();
        tick = new Runnable() {
            int left = SECONDS;

            @Override
            public void run() {
                if (left > 0) {
                    view.setText(String.format(ResourceFinder.getString(context, "gl_email_resend_in"), left--));
                    HANDLER.postDelayed(this, 1000);
                } else {
                    view.setText(text);
                    tick = null;
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }
        };
        tick.run();
    }
}
