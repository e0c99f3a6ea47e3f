/*
 * Connects Unity script calls to the GHome account, payment and area SDK, the GShare sharing SDK,
 * the GPush local notification SDK and the GDUtil device utility. Most public methods take the
 * name of a Unity GameObject, forward the request to one of these SDKs and, when the SDK answers,
 * call UnityPlayer.UnitySendMessage on that object with a fixed callback method name and a JSON
 * string built by getSendMessage. onCreate binds GHome to this activity and initialises GShare.
 * initialize passes the game id to GHome, GPush and GDUtil. The lifecycle, activity result and
 * permission callbacks are forwarded to GHome, and activity results also go to GShare.
 */
package com.norvevan.dn2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.velrizo.google.gdutil.GDUtil;
import com.velrizo.google.gpush.GPush;
import com.velrizo.google.gpush.GPushListener;
import com.velrizo.google.gpush.NotifyObject;
import com.velrizo.google.gshare.GShare;
import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;
import com.galmera.android.utils.log.Log;
import com.galmera.android.utils.ui.ToastUtil;
import com.galmera.google.api.GHome;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;

import game.wod.android.CodeUpdateActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends CodeUpdateActivity, which supplies the mUnityPlayer field resumed in onStart.
 */
public class MainActivity extends CodeUpdateActivity {

    /**
     * Log tag for lines written inside SDK callbacks, while TAG_UNITY marks the entry of calls
     * made from Unity.
     */
    public static final String TAG_GHOME = "GHome";
    public static final String TAG_UNITY = "UnityPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // GHome is created with this activity on every onCreate, before any Unity call can reach
        // it, and GShare gets the same activity context.
        GHome.getInstance().create(this);
        GShare.init(this);
    }

    /**
     * unity调用扫一扫
     */
    public void scanQRCode(String gameObject){

        Log.debug(TAG_UNITY, "scanQRCode called start");
        // The lambda runs when the SDK reports a result, so Unity receives
        // AGHomeScanQRCodeCallback asynchronously rather than as the return value of this call.
        GHome.getInstance().scanQRCode(this, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome scanQRCode callback" + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeScanQRCodeCallback", getSendMessage(code, msg, map));
        });
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(String gameObject){
        Log.debug(TAG_UNITY, "getDeviceInfo called start");
        // Answers synchronously with returnCode "0" and an empty returnMessage, and the device
        // info string goes under the "data" key; GDUtil is initialised only inside initialize.
        Map<String, String> map = new HashMap<>();
        String deviceInfo = GDUtil.getDeviceInfo();
        map.put("data", deviceInfo);
        UnityPlayer.UnitySendMessage(gameObject, "AGHomeGetDeviceInfoCallback", getSendMessage(0, "", map));
    }



    /**
     * unity设置灰度环境
     */
    public void setGrayTestEnv(){
        // Switches GHome to its gray test host; no message is sent back to Unity.
        GHome.getInstance().setGrayTestHost();
    }

    /**
     * unity调用初始化
     */
    public void initialize(String gameObject, String gameId){
        Log.debug(TAG_UNITY, "initialize called start");

        // The init result comes back later through AGHomeInitCallback, but GPush and GDUtil are
        // initialised immediately after the request is issued, without waiting for that callback.
        GHome.getInstance().initialize(this, gameId, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome initialize callback" + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeInitCallback", getSendMessage(code, msg, map));
        });
        //初始化推送
        GPush.init(this, gameId);

        //初始化设备工具
        GDUtil.init(this, gameId);
    }

    /**
     * unity调用登录
     */
    public void login(String gameObject){
        Log.debug("GHomeInternational", "googleLogin login start : ");
        GHome.getInstance().login(this, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome login callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeLoginCallback", getSendMessage(code, msg, map));
        });
    }

    /**
     * unity登录选区
     */
    public void loginArea(String gameObject, String areaId, String areaName){
        Log.debug(TAG_UNITY, "loginArea called start");
        // Sends nothing back to Unity, so the game receives no confirmation of the chosen area.
        GHome.getInstance().loginArea(this, areaId, areaName);
    }

    /**
     * unity登出
     */
    public void logout(String gameObject){
        Log.debug(TAG_UNITY, "logout called start");
        GHome.getInstance().logout(this, ((code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome logout callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeLogoutCallback", getSendMessage(code, msg, map));
        }));
    }

    /**
     * unity 支付
     */
    public void pay(String gameObject ,String productId, String orderId, String callbackInfo, String productPrice, String extra){
        Log.debug(TAG_UNITY, "pay called start");
        // productPrice must be a decimal integer string such as "600", because Integer.parseInt
        // throws NumberFormatException on anything else before GHome is called and before any
        // callback is sent.
        GHome.getInstance().pay(this, productId, orderId, callbackInfo, Integer.parseInt(productPrice), extra, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome pay callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomePayCallback", getSendMessage(code, msg, map));
        });
    }

    /**
     * unity 查询补单
     */
    public void querySupOrderList(String gameObject){
        Log.debug(TAG_UNITY, "querySupOrderList called start");
        GHome.getInstance().querySupplementOrderList(this, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome querySupOrderList callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeQuerySupOrderCallback", getSendMessage(code, msg, map));
        });
    }


    /**
     * 从谷歌获取商品信息
     */
    public void getGoogleProductInfo(String gameObject, String productId){
        Log.debug(TAG_UNITY, "getGoogleProductInfo called start");
        GHome.getInstance().getGoogleProductInfo(this, productId, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome getGoogleProductInfo callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeGetGoogleProductInfoCallback", getSendMessage(code, msg, map));
        });
    }


    /**
     * 从谷歌获取商品列表
     */
    public void getProductListWithIds(String gameObject, String productIds){
        Log.debug(TAG_UNITY, "getProductListWithIds called start");
        Gson mGson = new Gson();
        // productIds is a JSON array of strings, for example ["gem_1","gem_2"], which Gson turns
        // into a List<String> for the product list query.
        List<String> list= mGson.fromJson(productIds, new TypeToken<List<String>>() {}.getType());
        GHome.getInstance().getGoogleProductList(this, list, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome getProductListWithIds callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeGetGoogleProductListCallback", getSendMessage(code, msg, map));
        });
    }

    /**
     * 获取充值商品列表
     */
    public void getConfigProductsList(String gameObject){
        Log.debug(TAG_UNITY, "getProductsInfo called start");

        // Unity calls this as getConfigProductsList, but it maps to GHome.queryProductInfo and
        // replies through AGHomeQueryProductInfoCallback.
        GHome.getInstance().queryProductInfo(this, ((code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome queryProductInfo callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeQueryProductInfoCallback", getSendMessage(code, msg, map));
        }));

    }

    /**
     * 获取区服信息
     */
    public void getAreaConfig(String gameObject){
        Log.debug(TAG_UNITY, "getAreaConfig called start");
        // Same reply pattern as the other GHome calls, except that the map from the SDK is named
        // data here.
        GHome.getInstance().queryAreaInfo(this, ((code, msg, data) -> {
            Log.debug(TAG_GHOME, "libGHome getAreaConfig callback msg: " + msg + "data: " + data);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeGetAreaConfigCallback", getSendMessage(code, msg, data));
        }));
    }


    /**
     * 获取ticket
     */
    public void getTicket(String gameObject, String partnerId, String areaId){
        Log.debug(TAG_UNITY, "getTicket called start");
        // Both partnerId and areaId are passed through unchanged, and the SDK's map is flattened
        // into the JSON reply.
        GHome.getInstance().getTicket(this, partnerId, areaId, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome getTicket callback msg: " + msg + "data: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeGetTicketCallback", getSendMessage(code, msg, map));
        });
    }



    /**
     * 绑定账号
     */
    public void showBind(String gameObject) {
        Log.debug(TAG_UNITY, "showBind called start");
        GHome.getInstance().bindAccount(this, (code, msg, map) -> {
            Log.debug(TAG_GHOME, "libGHome showBind callback msg: " + msg + "map: " + map);
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeShowBindCallback", getSendMessage(code, msg, map));
        });
    }

    /**
     * 分享图片
     */
    public void sharImage(String gameObject, String channel, String imagePath){
        // The share SDK's result code is reduced to 0 for GShareResultSuccess and -1 for any other
        // code, so Unity sees only success or failure plus the SDK message.
        GShare.shareImageWithChannel(getGChannel(channel), imagePath, ((resultChannel, code, msg) -> {
            int result = 0;
            if (code == GShareResultCode.GShareResultSuccess) {
                Log.debug("DemoActivity", "分享成功");
            }else {
                Log.debug("DemoActivity", "分享失败 = " + msg);
                result = -1;
            }
            // The map is empty, so the JSON holds only returnCode and returnMessage, for example
            // {"returnCode":"-1","returnMessage":"..."}.
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeShareCallback", getSendMessage(result, msg, new HashMap<>(0)));
        }));
    }

    /**
     * 分享文本
     */
    public void sharText(String gameObject, String channel, String text){
        // Same success/failure mapping as sharImage, reported through the shared
        // AGHomeShareCallback, so Unity cannot tell from the method name which kind of share
        // finished.
        GShare.shareTextWithChannel(getGChannel(channel), text, (resultChannel, code, msg) -> {
            int result = 0;
            if (code == GShareResultCode.GShareResultSuccess) {
                Log.debug("DemoActivity", "分享成功");
            }else {
                Log.debug("DemoActivity", "分享失败 = " + msg);
                result = -1;
            }
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeShareCallback", getSendMessage(result, msg, new HashMap<>(0)));
        });
    }

    /**
     * 分享url
     */
    public void sharUrl(String gameObject, String channel, String text, String url){
        // The text and url are passed as separate arguments, and the reply uses the same 0 / -1
        // mapping as the other share methods.
        GShare.shareUrlWithChannel(getGChannel(channel), text, url, (resultChannel, code, msg) -> {
            int result = 0;
            if (code == GShareResultCode.GShareResultSuccess) {
                Log.debug("DemoActivity", "分享成功");
            }else {
                Log.debug("DemoActivity", "分享失败 = " + msg);
                result = -1;
            }
            UnityPlayer.UnitySendMessage(gameObject, "AGHomeShareCallback", getSendMessage(result, msg, new HashMap<>(0)));
        });
    }

    /**
     * Maps Unity's channel string to a GShareChannel with case-sensitive matching: "facebook",
     * "messenger", "whatsApp" and "system" match, while any other value, such as "WhatsApp", keeps
     * the Facebook default.
     */
    private GShareChannel getGChannel(String channel) {
        GShareChannel gShareChannel = GShareChannel.GHShareChannelFacebook;
        switch (channel) {
            case "facebook":
                gShareChannel = GShareChannel.GHShareChannelFacebook;
                break;
            case "messenger":
                gShareChannel = GShareChannel.GHShareChannelMessenger;
                break;
            case "whatsApp":
                gShareChannel = GShareChannel.GHShareChannelWhatsApp;
                break;
            case "system":
                gShareChannel = GShareChannel.GHShareChannelSystem;
                break;
        }
        return gShareChannel;
    }




    /**
     * 取消指定类型的通知及其定时推送
     */
    public void cancelNotificationById(String gameObject, int type, boolean removeIcon, boolean needNotifyRemovedCallback){
        // Forwards straight to GPush with this activity as context; no Unity message is sent.
        GPush.clearOneNotifyMsgAndAlarm(this, type, removeIcon, needNotifyRemovedCallback);
    }

    /**
     * 取消所有通知及定时推送
     */
    public void cancelNotificationAll(String gameObject, boolean removeIcon, boolean needNotifyRemovedCallback) {
        // Like cancelNotificationById but for every notification type; no Unity message is sent.
        GPush.clearAllNotifyMsgAndAlarm(this, removeIcon, needNotifyRemovedCallback);
    }

    /**
     * 按指定间隔时间触发一个推送
     */
    public void notifyByAlarm(String gameObject, String content){
        try {
            Gson mGson = new Gson();
            // content is the JSON form of a NotifyObject; its type field becomes the key of a
            // single-entry map handed to GPush.
            NotifyObject notifyObject = mGson.fromJson(content, new TypeToken<NotifyObject>() {}.getType());
            Map<Integer, NotifyObject> notifys = new HashMap<>();

            // Fields not taken from JSON are filled in here: the notification opens this
            // activity's runtime class and uses the game launcher icon.
            notifyObject.activityClass = this.getClass();
            notifyObject.icon = R.drawable.game_ic_launcher;
            notifys.put(notifyObject.type, notifyObject);
            // Each GPush result is sent to Unity with the code and message from GPush and an empty
            // data map.
            GPush.notifyByAlarm(this, notifys, new GPushListener() {
                @Override
                public void onResult(int code, String msg, NotifyObject notifyObj) {
                    UnityPlayer.UnitySendMessage(gameObject, "AGHomeNotifyCallback", getSendMessage(code, msg, new HashMap<>(0)));
                }
            });
        } catch (Exception e) {
            // Any parse or scheduling exception is logged and shown as a toast, and in that case
            // Unity receives no AGHomeNotifyCallback.
            com.galmera.android.utils.log.Log.error("TAG", "demo错误：" + e.getMessage());
            ToastUtil.showMessage(this, "demo错误：" + e.getMessage());
        }



    }




    /**
     * 获取指定包名应用的图标，应用不存在时返回null
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        // A null packageName returns null without touching PackageManager, and any lookup
        // exception, such as a package that is not installed, also yields null.
        if (packageName != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                return info.loadIcon(pm);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the JSON string sent to Unity: every map entry is copied first, then returnCode (as a
     * string) and returnMessage are added, so they overwrite map keys with the same names. For
     * example, code 0, msg null and {"data":"x"} give data "x", returnCode "0" and returnMessage
     * "". If building fails, the method returns null.
     */
    private String getSendMessage(int code, String msg, Map<String, String> map){
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject();
            if (map != null && map.size() != 0) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
            }

            jsonObject.put("returnCode", code + "");
            jsonObject.put("returnMessage", msg == null ? "" : msg);
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Activity 的生命周期方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback calls super first and then forwards the event to GHome with this
        // activity.
        GHome.getInstance().resume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GHome.getInstance().start(this);
        try {
            // The Unity player is resumed, and window focus is reported, on start as well as
            // through the normal resume path.
            mUnityPlayer.resume();
            onWindowFocusChanged(true);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        GHome.getInstance().pause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GHome.getInstance().stop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GHome.getInstance().restart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // GHome is torn down after super.onDestroy, passing null as its second argument.
        GHome.getInstance().destroy(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When GHome reports that it consumed the result, the method returns at once, so super,
        // GHome.onActivityResult and GShare never see that request.
        if (GHome.getInstance().handleActivityResult(requestCode, resultCode, data)) {

            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Results that GHome did not consume go to GHome's general handler and then to GShare,
        // which the share channels rely on to return their outcomes.
        GHome.getInstance().onActivityResult(this, requestCode, resultCode, data);
        GShare.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to GHome with this activity, after the superclass
        // handles them.
        GHome.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

}
