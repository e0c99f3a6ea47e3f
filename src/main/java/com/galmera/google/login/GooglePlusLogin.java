/*
 * Runs Google sign-in as a GHCApi.ILogin. initial builds a shared GoogleSignInClient that requests
 * the email, and login picks the email to use before calling googleLogin. googleLogin either
 * launches the sign-in intent or starts a LoginForeground task that fetches a token for that
 * email. The hosting activity must forward results to onActivityResult, which routes by request
 * code; a successful sign-in feeds the account's email back through loginEmail into googleLogin,
 * and failures go to the handler. mEmail, mQuickEmail and mGoogleSignInClient are static, so every
 * instance shares them and they outlive a single login. Each activity result is timed from
 * startTime and posted through GLogUtil.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.contants.RequestCode;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.api.GHome;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusLogin implements GHCApi.ILogin {
    private static final String TAG = "GHome-GooglePlusLogin";

    /**
     * LoginForeground passes this oauth2-prefixed scope to GoogleAuthUtil.getToken when it fetches
     * the token.
     */
    public static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Request code for the sign-in intent. onActivityResult checks it only after the RequestCode
     * constants, so an equal RequestCode value would take the result first.
     */
    private static final int RC_SIGN_IN = 7;

    /**
     * Static so that pickUserAccount, logout and destrory can reach the client built by initial.
     * It stays null until initial runs, so initial must come before any login that reaches
     * pickUserAccount.
     */
    public static GoogleSignInClient mGoogleSignInClient;

    /**
     * Last email given to loginEmail. A non-upgrade login copies it into mEmail so it can skip the
     * picker. logout clears it.
     */
    public static String mQuickEmail;

    /**
     * Account from the last sign-in result, kept per instance. googleLogin will not fetch a token
     * while it is null, and logout nulls it once sign-out completes.
     */
    private GoogleSignInAccount mGoogleSignInAccount;

    /**
     * Email for the current attempt; a null value makes googleLogin open the sign-in intent
     * instead of fetching a token.
     */
    public static String mEmail;

    /**
     * Set when the sign-in intent is launched; onActivityResult reports the elapsed milliseconds
     * as api_cosuming.
     */
    private long startTime;

    /**
     * Receives the outcome of the current login; login replaces it on every call.
     */
    public GHCApi.ResultHandler handler;

    /**
     * Passed on to LoginForeground, and also makes pickUserAccount sign out before showing the
     * picker.
     */
    private boolean isGuestUpgrade;
    private Activity context;

    @Override
    public void initial(final Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        // Success is reported synchronously with code 0 and an empty map, because building the
        // client makes no network call.
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void login(Activity activity, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {
        // The activity, handler and flag are stored because the later asynchronous steps read them
        // from fields, not from arguments.
        this.context = activity;
        this.handler = handler;
        this.isGuestUpgrade = isGuestUpgrade;
        Log.debug(TAG, "login isGuestUpgrade=" + isGuestUpgrade);

        // A guest upgrade clears the email so the account picker always shows; otherwise the
        // previous email, if any, is reused.
        if (isGuestUpgrade){
            mEmail = null;
        } else {
            mEmail  = mQuickEmail;
        }

        googleLogin();
    }

    @Override
    public void logout(final Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "sign out");
        // Clearing both emails makes the next login go through the picker again.
        mEmail = null;
        mQuickEmail = null;
        logoutCallback = handler;
        if (mGoogleSignInClient != null) {
            // Sign-out runs asynchronously, and the account field is cleared only when that task
            // completes.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            mGoogleSignInAccount = null;
                        }
                    });
        }
        // The handler is called right away rather than from onComplete, so callers carry on while
        // sign-out may still be pending. The field is reset so each handler fires only once.
        if (logoutCallback != null) {
            logoutCallback.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
            logoutCallback = null;
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {
        // Signs out without a listener; the handler argument is never called here.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    @Override
    public String getLoginType() {
        return "google";
    }

    @Override
    public boolean isSupportAutoLogin() {
        return true;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setExtendParam(String extendParam1, String extendParam2) {
    }

    /**
     * Logout callback
     */
    GHCApi.ResultHandler logoutCallback;

    public String getEmail(){
        return mEmail;
    }

    /**
     * login google
     */
    private void googleLogin() {
        Log.debug(TAG, "googleLogin email = " + mEmail);
        // There are three outcomes: no email opens the picker, an email without network or without
        // a signed-in account reports ERROR_NETWORK_NOT_AVAILABLE, and otherwise a token task
        // starts.
        if (mEmail == null) {
            pickUserAccount();
        } else if (!isDeviceOnline() ||  mGoogleSignInAccount==null) {
            Log.error(TAG, "googleLoginError: ");
            if (handler!=null) {
                handler.handleResult(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE, ErrorCode
                        .getErrMsg(ErrorCode.ERROR_NETWORK_NOT_AVAILABLE), null);
            }
        } else {
            new LoginForeground(context, mEmail, SCOPE, isGuestUpgrade).execute();
        }
        // The dialog is dismissed in all three branches, including right after the picker is
        // launched.
        if(GHome.dialog!=null && GHome.dialog.isShowing()){
            GHome.dialog.dismiss();
        }
    }

    /**
     * save Email
     *
     * @param email
     */
    public void loginEmail(String email) {
        // Setting both fields lets later non-upgrade logins reuse this email. Because mEmail is
        // now non-null, googleLogin skips the picker.
        mEmail = email;
        mQuickEmail = email;

        googleLogin();
    }

    /**
     * Pick Google Account
     */
    private void pickUserAccount() {
        Log.debug(TAG, "pickUserAccount");
        startTime = System.currentTimeMillis();
        // For a guest upgrade the current Google session is signed out first. The sign-in intent
        // is started from the logout handler, which logout calls synchronously.
        if (isGuestUpgrade){
            logout(context, new GHCApi.ResultHandler() {
                @Override
                public void handleResult(int statusCode, String message, Map<String,String> extraData) {
                    context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                }
            });
        } else {
            context.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    /**
     * Checks whether the device currently has a network connection.
     * @return true if the device has a network connection, false otherwise.
     */
    private boolean isDeviceOnline() {
        Log.debug(TAG, "isDeviceOnline");
        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null active network counts as offline, as does a network that is not connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode);

        /**
         * add log start
         */
        Map<String,String> map = new HashMap<String,String>();
        // Elapsed milliseconds since startTime, which pickUserAccount last set.
        map.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
        /**
         * add log end
         */
        if (requestCode == RequestCode.REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the pick account dialog
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the picked account name comes from the authAccount extra, so data
                // must be non-null here.
                String accountName = data.getStringExtra("authAccount");

                // Log in with the picked account
                loginEmail(accountName);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.error(TAG, "Activity.RESULT_CANCELED");
                map.put("api_return_msg", ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED));
                if(handler!=null){
                    handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), map);
                }
            }
        } else if (requestCode == RequestCode.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == RequestCode.REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
            // Receiving a result that follows a GoogleAuthException, try again
            if (resultCode == Activity.RESULT_OK) {
                // Retries the token fetch with the stored email after the user has resolved the
                // error.
                new LoginForeground(context, getEmail(), SCOPE, isGuestUpgrade).execute();
            } else {
                Log.error(TAG, "!Activity.RESULT_OK");
                map.put("api_return_msg", "!Activity.RESULT_OK");
                if(handler!=null){
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000002)", map);
                }
            }
        }  else if (requestCode == RC_SIGN_IN) {

            // getSignedInAccountFromIntent wraps the returned intent in a task, and
            // handleSignInResult takes either the account or the ApiException from it.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data),map);

        }
        // Every request code, including one that matches no branch, posts a single log event with
        // the map built above.
        GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_GoogleLogin", GLogUtil.getJsonParams(map, "{}"));
    }

    /**
     * Google Sign In Result
     */
    private void handleSignInResult(Task<GoogleSignInAccount> task,Map<String,String> map) {
        try {
            // getResult rethrows a sign-in failure as ApiException, which the catch below reports
            // with suffix 0x1000004.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The account is stored before the null check so that googleLogin's account check
            // passes on the next step.
            mGoogleSignInAccount = account;
            // Signed in successfully, continue login with the account's email.
            if(account!=null) {
                Log.debug(TAG, "display name: " + mGoogleSignInAccount.getEmail());
                // loginEmail stores the email and reruns googleLogin. With the account now set, an
                // online device goes on to LoginForeground.
                loginEmail(mGoogleSignInAccount.getEmail());
            } else {
                Log.error(TAG, "Google error GoogleSignInAccount is null");
                map.put("api_return_msg", "Google error GoogleSignInAccount is null");
                if(handler!=null){
                    handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000003)", map);
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.error(TAG, "Google error GoogleSignInAccount is null" +", signInResult: failed code=" + e.getStatusCode());
            map.put("api_return_msg", "signInResult: failed msg=" + e.getMessage());
            if(handler!=null){
                handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000004)", map);
            }
        }
    }

    /**
     * Static so that LoginForeground can call it from its task. runOnUiThread moves the dialog or
     * activity start onto the main thread, and any other exception type is ignored.
     */
    public static void handleException(final Activity context, final Exception e) {
        Log.info(TAG, "handleException: " + e.toString());
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Attempt to recover by prompting the user to download it.
                    // Dialog used here is pre-installed Google Play services dialog.
                    Log.debug(TAG, "GooglePlayServicesAvailabilityException");
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    // The dialog's result comes back under this local code, which onActivityResult
                    // handles only if it equals one of the RequestCode values it checks.
                    int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
                    GooglePlayServicesUtil.getErrorDialog(statusCode, context,
                            REQUEST_GOOGLE_PLAY_SERVICES).show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Log.debug(TAG, "UserRecoverableAuthException");
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
                    context.startActivityForResult(intent,
                            REQUEST_GOOGLE_PLAY_SERVICES);
                }
            }
        });
    }
}
