/*
 * Base for background login tasks: building one records the email under the "mid" environment key
 * and shows the login progress dialog. Running it calls the subclass's fetchToken off the UI
 * thread. Any IOException, JSONException or RuntimeException is turned into a message and passed
 * to onError, which subclasses may override.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.os.AsyncTask;

import com.galmera.android.utils.environment.Environment;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.login.Login;

import java.io.IOException;

import org.json.JSONException;

public abstract class AbstractLoginTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "GHome-AbstractLoginTask";

    protected Activity mActivity;
    protected String mEmail;
    protected String mScope;

    AbstractLoginTask(Activity activity, String email, String scope) {

        mActivity = activity;
        mScope = scope;
        mEmail = email;

        // These steps run when the task is built, before it is executed.
        Environment.setValue("mid", email);
        Login.showProgressDialog(activity);
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.debug(TAG, "doInBackground");
        // The token from fetchToken is discarded here. Each failure kind gets its own message
        // prefix before reaching onError, and the task always returns null.
        try {
            fetchNameFromProfileServer();

        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), ex);

        } catch (JSONException e) {
            Log.warn(TAG, "Bad response: " + e.getMessage());
            onError("Bad response: " + e.getMessage(), e);

        } catch (RuntimeException e) {
            Log.warn(TAG, "RuntimeException: " + e.getMessage());
            onError("RuntimeException: " + e.getMessage(), e);
        }

        return null;
    }

    /**
     * Hook for subclasses; the base version only logs the exception and does not use msg.
     */
    protected void onError(String msg, Exception e) {

        Log.info(TAG, "onError: " + e);

        if (e != null) {
            Log.error(TAG, "Exception: " + e);
        }
    }

    private void fetchNameFromProfileServer() throws IOException, JSONException {

        Log.debug(TAG, "fetchNameFromProfileServer");
        fetchToken();
    }

    protected abstract String fetchToken();
}
