/*
 * Runs LINE SDK login as a GHCApi.ILogin. initial reads the lineAppId manifest metadata that later
 * goes to LineLoginApi, login launches the login intent, and onActivityResult turns the result
 * into a handler call. When the LINE app is installed the app-to-app flow is used; otherwise a
 * web-based flow is used. Every outcome posts a timing log through GLogUtil, dismisses
 * GHome.dialog if it is showing and then calls the handler. Only a success carries the access
 * token and user id.
 */
package com.galmera.google.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galmera.android.utils.ManifestUtil;
import com.galmera.android.utils.log.Log;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GLogUtil;
import com.galmera.google.api.GHome;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineLogin implements GHCApi.ILogin {
    private static String TAG = "LineLogin";

    /**
     * Package name that checkInstall searches for among the installed packages.
     */
    private static final String LINE_PACKAGE = "jp.naver.line.android";

    /**
     * Request code for the login intent; any other code reaching onActivityResult is reported as a
     * failure with suffix 0x1000006.
     */
    private static final int REQUEST_CODE = 1001;

    /**
     * Read in initial, so initial must run before login, which passes this value to LineLoginApi.
     */
    private String lineAppId;

    private long startTime;
    private Activity context;
    public GHCApi.ResultHandler handler;

    @Override
    public void initial(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "initial");

        lineAppId = ManifestUtil.getMetaData(activity, "lineAppId");

        if(handler!=null){
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void login(Activity activity, boolean isGuestUpgrade, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "login start");
        this.handler = handler;

        this.context = activity;

        try {
            // Start of the timing that onActivityResult reports as api_cosuming.
            startTime = System.currentTimeMillis();
            Intent loginIntent;
            // Chooses between the app flow and the web flow; checkInstall returning false, even
            // because of an exception, selects the web flow.
            if (checkInstall(activity)) {

                // Both branches request only the PROFILE scope, and the success branch reads the
                // user id from the profile.
                loginIntent = LineLoginApi.getLoginIntent(
                        activity,
                        lineAppId,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE))
                                .build());
            } else {

                // Use a web-based login flow.
                loginIntent = LineLoginApi.getLoginIntentWithoutLineAppAuth(
                        activity,
                        lineAppId,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE))
                                .build());
            }
            // The result returns through the host activity, which must forward it to
            // onActivityResult.
            activity.startActivityForResult(loginIntent, REQUEST_CODE);

        } catch (Exception e) {
            // An exception while building or starting the intent is logged and reported to the
            // handler as a failed login.
            Log.error(TAG, e.toString());
            // Any exception while building or starting the intent ends the attempt with
            // ERROR_LOGIN_FAILED and an empty map.
            if(handler!=null){
                handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED), new HashMap<String, String>());
            }
        }
    }

    @Override
    public void logout(Activity activity, GHCApi.ResultHandler handler) {
        Log.debug(TAG, "signOut");

        // Logout only reports success with code 0; the LINE SDK is not called.
        if(handler!=null){
            handler.handleResult(0, ErrorCode.getErrMsg(0), new HashMap<String, String>());
        }
    }

    @Override
    public void destrory(Activity activity, GHCApi.ResultHandler handler) {
    }

    @Override
    public String getLoginType() {
        return "line";
    }

    @Override
    public boolean isSupportAutoLogin() {
        // Auto login is not offered, so every LINE login goes through the intent.
        return false;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.debug(TAG, "onActivityResult requestCode = " + requestCode + ",resultCode = " + resultCode);

        /**
         * add log start
         */
        Map<String,String> map = new HashMap<String,String>();
        map.put("api_cosuming", String.valueOf(System.currentTimeMillis() - startTime));
        /**
         * add log end
         */
        if (requestCode == REQUEST_CODE) {
            // The intent is turned into a result whose response code picks the branch below.
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            // SUCCESS and CANCEL have their own branches, and every other response code falls to
            // default.
            switch (result.getResponseCode()) {

                case SUCCESS:

                    // Login successful
                    String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                    HashMap<String, String> dataMap = new HashMap<>();
                    dataMap.put("accessToken", accessToken);
                    dataMap.put("extendParam1", result.getLineProfile().getUserId());

                    if(GHome.dialog != null && GHome.dialog.isShowing()){
                        GHome.dialog.dismiss();
                    }

                    map.put("api_return_msg", "line login success");
                    // In each branch the log is posted before the handler runs.
                    GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_LineLogin", GLogUtil.getJsonParams(map, "{}"));

                    if(handler!=null){
                        handler.handleResult(0, "Line login success.", dataMap);
                    }
                    break;

                case CANCEL:
                    Log.error(TAG, "Activity.RESULT_CANCELED");
                    map.put("api_return_msg", ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED));
                    GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_LineLogin", GLogUtil.getJsonParams(map, "{}"));
                    if(GHome.dialog != null && GHome.dialog.isShowing()){
                        GHome.dialog.dismiss();
                    }
                    if(handler!=null){
                        // A cancel passes the log map, which holds the timing and message, to the
                        // handler instead of a token map.
                        handler.handleResult(ErrorCode.ERROR_LOGIN_CANCELED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_CANCELED), map);
                    }
                    break;
                default:
                    // Login failed
                    Log.error(TAG, result.getErrorData().toString());
                    map.put("api_return_msg", result.getErrorData().toString());
                    GLogUtil.gLogPost(context, "GHomeInternationalApiCall", "login_LineLogin", GLogUtil.getJsonParams(map, "{}"));
                    if(GHome.dialog != null && GHome.dialog.isShowing()){
                        GHome.dialog.dismiss();
                    }
                    if(handler!=null){
                        handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000005)", map);
                    }
                    break;
            }
        } else {
            // A different request code is still treated as a failed login, logged under its own
            // category and action.
            map.put("api_return_msg", "Activity.requestCode!=REQUEST_CODE");
            GLogUtil.gLogPost(context, "LineSDK", "login", GLogUtil.getJsonParams(map, "{}"));
            if(GHome.dialog != null && GHome.dialog.isShowing()){
                GHome.dialog.dismiss();
            }
            if(handler!=null){
                handler.handleResult(ErrorCode.ERROR_LOGIN_FAILED, ErrorCode.getErrMsg(ErrorCode.ERROR_LOGIN_FAILED)+"!(0x1000006)", map);
            }
        }
    }

    /**
     * Scans every installed package for LINE_PACKAGE. A null list, no match or any exception
     * returns false, which makes login use the web flow.
     */
    public static boolean checkInstall(Activity context) {
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            if (packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    if (packageInfo.packageName.equals(LINE_PACKAGE)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
