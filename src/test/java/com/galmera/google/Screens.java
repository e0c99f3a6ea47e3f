package com.galmera.google;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galmera.ghomecore.util.ResourceFinder;
import com.norvevan.dn2.UnityHost;

import org.robolectric.shadows.ShadowDialog;

import standin.SignInScreen;

/** The user's part on the login screens, for the tests. */
public final class Screens {

    private Screens() {
    }

    /** Runs the app until a dialog of the type is in front; returns it. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        for (int i = 0; i < 200; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
            UnityHost.settle(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static View view(Dialog d, String id) {
        return d.findViewById(ResourceFinder.getId(d.getContext(), id));
    }

    public static void click(Dialog d, String id) {
        view(d, id).performClick();
    }

    public static void type(Dialog d, String id, String text) {
        ((EditText) view(d, id)).setText(text);
    }

    public static String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** The buttons of a list of login or bind buttons (the rows hold one each), in order. */
    public static java.util.List<View> buttons(Dialog d, String... lists) {
        java.util.List<View> out = new java.util.ArrayList<>();
        for (String list : lists) {
            ViewGroup g = (ViewGroup) view(d, list);
            for (int i = 0; i < g.getChildCount(); i++) {
                out.add(g.getChildAt(i).findViewById(ResourceFinder.getId(d.getContext(), "rl_login_button")));
            }
        }
        return out;
    }

    /** The tags of those buttons, in order. */
    public static java.util.List<Object> tags(Dialog d, String... lists) {
        java.util.List<Object> tags = new java.util.ArrayList<>();
        for (View b : buttons(d, lists)) {
            tags.add(b.getTag());
        }
        return tags;
    }

    /** Taps the button that carries the tag. */
    public static void choose(Dialog d, int tag, String... lists) {
        for (View b : buttons(d, lists)) {
            if (Integer.valueOf(tag).equals(b.getTag())) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + tag);
    }

    /** Runs the app until a sign-in stand-in screen is in front, then enters the account and confirms; a null account cancels. */
    public static void signIn(String account) {
        for (int i = 0; i < 200 && !(UnityHost.top() instanceof SignInScreen); i++) {
            UnityHost.settle(50);
        }
        Activity screen = UnityHost.top();
        if (!(screen instanceof SignInScreen)) {
            throw new AssertionError("no sign-in screen, but " + screen);
        }
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        if (account == null) {
            form.getChildAt(2).performClick();
        } else {
            ((EditText) form.getChildAt(0)).setText(account);
            form.getChildAt(1).performClick();
        }
    }
}
