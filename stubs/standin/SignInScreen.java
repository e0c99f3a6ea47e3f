/*
 * Shared part of the sign-in and share stand-in screens (stand-ins for the Facebook, Google,
 * Twitter and LINE screens that their SDKs start for a result). The screen asks for one line (the
 * account, or the text of a post); OK finishes with result(line), the Intent the SDK turns into
 * its result objects; Cancel or Back finishes with RESULT_CANCELED. Tests hand result(...) back
 * through Robolectric's receiveResult, as the screen would.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public abstract class SignInScreen extends Activity {

    public static final String EXTRA_ERROR = "error";

    /** The result Intent for what was entered. */
    protected abstract Intent result(String line);

    /** What the line asks for. */
    protected String hint() {
        return "account";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText line = new EditText(this);
        line.setHint(hint());
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            String s = line.getText().toString().trim();
            if (!s.isEmpty()) {
                setResult(RESULT_OK, result(s));
                finish();
            }
        });
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(line);
        layout.addView(ok);
        layout.addView(cancel);
        setContentView(layout);
    }

    /** The result of a screen that failed: the SDK reports message as its error. */
    public static Intent error(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }

    /** A token that the service would issue to this account: the same account, the same token. */
    public static String token(String service, String account) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256")
                    .digest((service + ":" + account).getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
