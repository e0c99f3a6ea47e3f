/*
 * Implements the Twitter login provider behind the ILogin interface. initial reads the consumer
 * key and secret from manifest meta-data and initializes the Twitter SDK, so it must run before
 * login. login registers a session callback on a TwitterLoginUtils instance; activity results
 * carrying its request code are forwarded to that instance. On success, the OAuth token, secret
 * and user id go to the stored result handler, the shared progress dialog is dismissed, and timing
 * plus outcome are posted as a log event.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.api.GHome;
import com.galmera.google.utils.TwitterLoginUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class TwitterLogin implements GHCApi.ILogin {
    private static String TAG = "TwitterLogin";

    /**
     * Set only by login; onActivityResult dereferences it whenever the request code matches, so
     * login must have run first.
     */
    private TwitterLoginUtils twitterLoginUtils;
    /**
     * Replaced on every login call, and the callbacks read this field rather than the handler
     * argument, so a newer login redirects results of a still-pending one.
     */
    public GHCApi.ResultHandler mHandler;

    public TwitterLogin() {}

    @Override
    public void initial(final Activity context, final GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");
        // Both values come from application meta-data in the manifest under these keys.
        String twitterConsumerKey = ManifestUtil.getMetaData(context, "twitterConsumerKey");
        String twitterConsumerSecret = ManifestUtil.getMetaData(context, "twitterConsumerSecret");
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(android.util.Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(
                        twitterConsumerKey, twitterConsumerSecret
                ))
                .debug(true)
                .build();
        // Sets up the global SDK instance that TwitterCore.getInstance() returns later in login.
        Twitter.initialize(config);
        if (handler != null) {
            // Initialization cannot fail here, so code 0 is reported at once with an empty map.
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public boolean isSupportAutoLogin() {
        return false;
    }

    @Override
    public void login(final Activity context, final boolean isGuestUpgrade, final GHCApi.ResultHandler handler) {
        mHandler = handler;
        // startTime and actionMap are captured by both callbacks; api_cosuming is the elapsed
        // milliseconds, e.g. a callback 1500 ms after this line stores "1500".
        final long startTime = System.currentTimeMillis();
        final Map<String, String> actionMap = new HashMap<>();
        this.twitterLoginUtils = new TwitterLoginUtils(context);

        // The callback receives either an authorized session or the exception that ended the flow.
        twitterLoginUtils.setOnLoginByTwitterClick(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // twitter耗时事件
                actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));

                final TwitterSession session = result.data;
                final String userName = session.getUserName();
                final TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
                AccountService accountService = twitterApiClient.getAccountService();
                // The account request is asynchronous, and its success branch only logs the
                // profile; the login result below is sent without waiting for it.
                Call<User> call = accountService.verifyCredentials(false, true, false);
                call.enqueue(new Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        Log.debug(TAG, "success token = " + userResult.data);
                        final User userMessage = userResult.data;
                        Log.debug(TAG, "userMessage--->" + userMessage.profileImageUrl);
                        Log.debug(TAG, "userName--->" + userName);

                    }

                    // A credential check failure dismisses the dialog and reports
                    // ERROR_LOGIN_FAILED with the suffix 0x1000009.
                    @Override
                    public void failure(TwitterException e) {
                        if (GHome.dialog != null && GHome.dialog.isShowing()) {
                            GHome.dialog.dismiss();
                        }
                        actionMap.put("api_return_msg", "twitter login failed: " + e.getMessage());
                        if (mHandler != null) {
                            mHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000009)", actionMap);
                        }
                    }
                });
                // The handler map carries the token as accessToken, the token secret as
                // extendParam1 and the numeric user id as extendParam2.
                HashMap<String, String> map = new HashMap<>();
                map.put("accessToken", session.getAuthToken().token);
                map.put("extendParam1", session.getAuthToken().secret);
                map.put("extendParam2", "" + session.getUserId());
                Log.debug(TAG, "accessToken received");
                Log.debug(TAG, "accessTokenSecret received");

                // GHome.dialog is a shared static progress dialog, checked for null and visibility
                // before dismissal.
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                if (mHandler != null) {
                    mHandler.handleResult(0, "Twitter login success.", map);
                }
                // The outcome is recorded after the handler call, so the posted log event includes
                // it.
                actionMap.put("api_return_msg", "twitter login success");

                // 日志
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall",
                        "login_TwitterLogin", GLogUtil.getJsonParams(actionMap, "{}"));
            }

            @Override
            public void failure(TwitterException exception) {
                // twitter耗时事件
                actionMap.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
                actionMap.put("api_return_msg", "twitter login failed: " + exception.getMessage());
                GLogUtil.gLogPost(context, "GHomeInternationalApiCall",
                        "login_TwitterLogin", GLogUtil.getJsonParams(actionMap, "{}"));

                android.util.Log.e(TAG, "login failed:", exception);
                if (GHome.dialog != null && GHome.dialog.isShowing()) {
                    GHome.dialog.dismiss();
                }
                if (mHandler != null) {
                    mHandler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED) + "!(0x1000010)", actionMap);
                }
            }
        });
    }

    /**
     * Reports success without touching the Twitter session.
     */
    @Override
    public void logout(Activity context, final GHCApi.ResultHandler handler) {
        if (handler != null) {
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity context, GHCApi.ResultHandler handler) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored so that results of unrelated activities never reach the
        // Twitter flow.
        if (requestCode == TwitterLoginUtils.REQUEST_CODE) {
            twitterLoginUtils.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getLoginType() {
        // Identifier of this provider among the login types.
        return "twitter";
    }

    @Override
    public void setExtendParam(String extendParam1, String extendParam2) {

    }
}
