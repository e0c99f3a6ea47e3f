package com.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.norvevan.dn2.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助工具函数
 */
public final class Utils {

    // 发送Unity消息=========================================================================================
    public static void SendUnityMessage(String method,Map<String,String> parmMap)
    {
        // Sends to the default receiver object, Contants.UNITY_MESSAGE_RECEIVER.
        SendUnityMessage(Contants.UNITY_MESSAGE_RECEIVER,method,parmMap);
    }

    /**
     * 回调Unity方法
     *
     * @param method 回调方法
     * @param parmMap 参数Map
     */
    public static void SendUnityMessage(String target,String method,Map<String,String> parmMap) {
        try {
            // Every value is sent as a JSON string. Serialization failures are logged and no
            // message is sent.
            JSONObject jsonObject = new JSONObject(parmMap);
            SendUnityMessage(target, method, jsonObject.toString());
        } catch (Exception e) {
            LFLog.Error("error：" + e.toString());
        }
    }

    /**
     * Passing a literal null as parm is ambiguous between this and the Map overload at compile
     * time, so it needs a cast.
     */
    public static void SendUnityMessage(String method,String parm) {
        try {
            SendUnityMessage(Contants.UNITY_MESSAGE_RECEIVER,method,parm);
        } catch (Exception e) {
            LFLog.Error("parameter:" + parm + "===>" + e.toString());
        }
    }
    /**
     * 回调Unity方法
     *
     * @param method 回调方法
     * @param parm 参数json字符串
     */
    public static void SendUnityMessage(String target,String method,String parm) {
        try {
            LFLog.Debug("Send to Unity=>[{0}],method:{1},parameter:{2}",target,method,parm);
            UnityPlayer.UnitySendMessage(target, method, parm);
        } catch (Exception e) {
            LFLog.Error("parameter:" + parm + "===>" + e.toString());
        }
    }

    // 转换=========================================================================================
    /**
     * Json字符串转JSONObject
     *
     * @param json json字符串
     */
    public static JSONObject ConvertJsonStrToJSONObject(String json){

        JSONObject retJsonObject = null;
        try {
            retJsonObject = new JSONObject(json);
        } catch (JSONException e) {
            LFLog.Error("Json\u05ea转换Map json:{0},error:{1}", json,e.getMessage());
        }
        // Null when json cannot be parsed, so callers must check before use.
        return retJsonObject;
    }

    /**
     * Json字符串转Map
     *
     * @param json json字符串
     */
    public static Map<String,String> ConvertJsonToMap(String json){

        Map<String,String> retMap = new HashMap<String,String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (Iterator<?> iter = jsonObject.keys(); iter.hasNext();) {
                String key = iter.next().toString();
                // getString turns numbers, booleans and nested objects into their text form, so
                // every value arrives as a String.
                retMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            LFLog.Error("Json\u05ea转换Map json:{0},error:{1}", json,e.getMessage());
        }
        return retMap;
    }
    // =========================================================================================

    // 获取JSON值=========================================================================================
    /**
     * json字符串中是否拥有这个key
     * @param json json字符串
     * @param key 键
     * @return 是否拥有
     */
    public static  boolean HasKeyByJson(String json,String key){
        // This is a plain text match on "key": with no whitespace before the colon. It also
        // matches keys in nested objects and inside string values.
        return json.contains("\""+key+"\":");
    }

    public static  boolean HasKeyByMap(Map<String,String> map,String key){
        return (null!=map&&map.containsKey(key));
    }

    /**
     * JSON对象获取key对应的String值
     * @param json JSON对象
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的String值
     */
    public static String GetStringValueByJson(JSONObject json,String key,String defaultValue){
        String retValue = defaultValue;
        if(json.has(key))
        {
            retValue = json.optString(key);
        }
        return retValue;
    }

    /**
     * JSON对象获取key对应的int值
     * @param json JSON对象
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的int值
     */
    public static int GetIntValueByJson(JSONObject json,String key,int defaultValue){
        int retValue = defaultValue;
        if(json.has(key))
        {
            // optInt gives 0, not defaultValue, when the key is present but its value cannot be
            // read as a number.
            retValue = json.optInt(key);
        }
        return retValue;
    }

    /**
     * JSON对象获取key对应的float值
     * @param json JSON对象
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的float值
     */
    public static float GetFloatValueByJson(JSONObject json,String key,float defaultValue){
        // Only a missing key uses defaultValue. A present value that is not a number throws
        // NumberFormatException to the caller, unlike the Map variants, which fall back.
        return Float.parseFloat(GetStringValueByJson(json,key,String.valueOf(defaultValue)));
    }

    /**
     * JSON对象获取key对应的long值
     * @param json JSON对象
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的long值
     */
    public static long GetLongValueByJson(JSONObject json,String key,long defaultValue){
        // Same as the float variant: a present value like "12.5" throws instead of returning
        // defaultValue.
        return Long.parseLong(GetStringValueByJson(json,key,String.valueOf(defaultValue)));
    }

    /**
     * JSON对象获取key对应的bool值
     * @param json JSON对象
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的bool值
     */
    public static boolean GetBooleanValueByJson(JSONObject json,String key,boolean defaultValue){
        String retString = GetStringValueByJson(json,key,String.valueOf(defaultValue)).toLowerCase(Locale.getDefault());
        // Only "true" or "1", in any case, give true. Any other present value gives false, even if
        // defaultValue is true.
        return (retString.equals("true")||retString.equals("1"));
    }

    /**
     * 获取map中key对应的String值
     * @param map map
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的String值
     */
    public static String GetStringValueByMap(Map<String, String> map,String key,String defaultValue){
        String retValue = defaultValue;
        if (map==null){
            return retValue;
        }
        if(map.containsKey(key))
        {
            // A key mapped to null returns null, not defaultValue.
            retValue = map.get(key);
        }
        return retValue;
    }

    /**
     * 获取map中key对应的int值
     * @param map map
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的int值
     */
    public static int GetIntValueByMap(Map<String, String> map,String key,int defaultValue){
        String map_value = GetStringValueByMap(map,key,String.valueOf(defaultValue));
        int retValue = defaultValue;
        try {
            // Any unparseable or null value falls back to defaultValue. For example, "12.5" or "
            // 7" both return the default.
            retValue  = Integer.parseInt(map_value);
        } catch (Exception e) {
            LFLog.Debug("map中无法获取key对应的int值=>map_value:"+map_value);
        }
        return retValue;
    }

    /**
     * 获取map中key对应的float值
     * @param map map
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的float值
     */
    public static float GetFloatValueByMap(Map<String, String> map,String key,float defaultValue){
        String map_value = GetStringValueByMap(map,key,String.valueOf(defaultValue));
        float retValue = defaultValue;
        try {
            // A null value makes parseFloat throw, which is caught here, so defaultValue is
            // returned.
            retValue = Float.parseFloat(map_value);
        } catch (Exception e) {
            LFLog.Debug("map中无法获取key对应的float值=>map_value:"+map_value);
        }
        return retValue;
    }
    /**
     * 获取map中key对应的long值
     * @param map map
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的long值
     */
    public static long GetLongValueByMap(Map<String, String> map,String key,long defaultValue){
        String map_value = GetStringValueByMap(map,key,String.valueOf(defaultValue));
        long retValue = defaultValue;
        try {
            retValue  = Long.parseLong(map_value);
        } catch (Exception e) {
            LFLog.Debug("map中无法获取key对应的long值=>map_value:"+map_value);
        }
        return retValue;
    }

    /**
     * 获取map中key对应的bool值
     * @param map map
     * @param key 键
     * @param defaultValue 默认值
     * @return key对应的bool值
     */
    public static boolean GetBooleanValueByMap(Map<String, String> map,String key,boolean defaultValue){
        String map_value = null;
        boolean retValue = defaultValue;
        try {
            map_value = GetStringValueByMap(map,key,String.valueOf(defaultValue));
            String retString = map_value.toLowerCase(Locale.getDefault());
            // The catch also covers a key stored with a null value: toLowerCase then throws, and
            // defaultValue is kept.
            retValue = (retString.equals("true")||retString.equals("1"));
        } catch (Exception e) {
            LFLog.Debug("map中无法获取key对应的long值=>map_value:"+map_value);
        }
        return retValue;
    }
    //end=========================================================================================


    /**
     * 复制传入Map到新的Map中
     * @param sourceMap 原始Map
     * @return 复制后的Map
     */
    public static Map<String,String> CopyMap(Map<String,String> sourceMap){
        Map<String,String> retMap = new HashMap<String,String>();
        // This is a shallow copy. Putting into or removing from the copy does not touch sourceMap,
        // and a null sourceMap throws.
        retMap.putAll(sourceMap);
        return retMap;
    }

    /**
     * Map中压入一个key值，若已存在则覆盖
     * @param map 目标Map
     * @param key 键
     * @param value 值
     */
    public static void PushToMap(Map<String, String> map ,String key ,String value) {
        // Removing before putting leaves a HashMap unchanged, but on a LinkedHashMap it moves an
        // existing key to the end of insertion order.
        if(map.containsKey(key))
        {
            map.remove(key);
        }
        map.put(key,value);
    }

    /**
     * 判断字符串是否为null或Empty
     *
     * @param str 待判断的字符串
     * @return 是否为空
     */
    public static boolean StringIsNullOrEmpty(String str){
        // Whitespace-only strings count as not empty.
        return (null==str||str.length()<=0);
    }

    /**
     * 检查并强制设定指定Activity为横竖屏
     * @param activity 指定活动
     * @param isLandscape 横屏竖屏,true为横屏，false为竖屏
     */
    public static void CheckAndSetCompelOrientation(Activity activity , boolean isLandscape, String className)
    {
        String action = StringIsNullOrEmpty(className)?"":"【"+className+"】";
        LFLog.Debug("{0}当前屏幕方向为=>Configuration.ORIENTATION：{1}，Orientation：{2}"
                ,action
                ,(activity.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE?"LANDSCAPE":"PORTRAIT")
                ,(activity.getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?"LANDSCAPE":"PORTRAIT"));
        // Compares the current configuration, not the requested orientation. An undefined or
        // square configuration counts as a mismatch and also triggers the request.
        if(isLandscape? activity.getResources().getConfiguration().orientation !=Configuration.ORIENTATION_LANDSCAPE:activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
           SetCompelOrientation(activity,isLandscape);
        }
    }

    /**
     * 强制设定指定Activity为横竖屏，仅在Android 8.1及以上生效
     * @param activity 指定活动
     * @param isLandscape 横屏竖屏,true为横屏，false为竖屏
     */
    public static void SetCompelOrientation(Activity activity , boolean isLandscape)
    {
        int req = isLandscape?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LFLog.Debug("当前屏幕方向设置为：{0},SDK_INT:{1}",req==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?"LANDSCAPE":"PORTRAIT",Build.VERSION.SDK_INT);

        // Below API 27 the request is skipped without any error, so callers cannot rely on the
        // orientation changing there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            LFLog.Debug("开始设置setRequestedOrientation：" + req);
            activity.setRequestedOrientation(req);
        }
    }

    /**
     * 刷新或到makedir到手机相册
     * @param filePath
     */
    public static boolean ToPhotoAlbums(Activity activity , String filePath)
    {
        boolean flag = false;
        LFLog.Debug("刷新文件：{0}",filePath);
        try{
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File outputFile = new File(filePath);
            Uri contentUri = Uri.fromFile(outputFile);
            intent.setData(contentUri);
            activity.getApplicationContext().sendBroadcast(intent);// 为了图片到相册能同步更新
            // True only means the broadcast was sent. The file may not exist and the scan may not
            // have finished.
            flag = true;
        } catch (Exception e) {
            LFLog.Error(e.toString());
        }
        return flag;
    }

    /**
     * 获取当前活动占用内存
     * @param activity
     * @return
     */
    public static int GetUsedMemeory(Activity activity)
    {
        int memory = -1;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager)activity
                    .getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo[] memoryInfos= activityManager
                    .getProcessMemoryInfo(new int[] { pid });
            // getTotalPrivateDirty is in kB, so this gives whole MB, truncated. For example,
            // 153600 kB gives 150. The result stays -1 on any failure.
            memory=  memoryInfos[0].getTotalPrivateDirty()/1024;

        } catch (Exception e) {
            LFLog.Debug("get memory error:{0}",e.toString());
        }
        return memory;  //内存数 M
    }

    /**
     * 内容复制至剪切板
     * @param context
     * @param data
     */
    public static void CopyToClipBoard(Context context , String data){
        try {
            ClipboardManager clipboard = (ClipboardManager)
                    context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Creates a new text clip to put on the clipboard
            ClipData clip = ClipData.newPlainText("data",data);
            // Set the clipboard's primary clip.
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
            LFLog.Debug("copyToClipBoard error:{0}",e.toString());
        }
    }

    /**
     * 设置屏幕宽高（px）
     * @param width 宽度
     * @param height 高度
     * @param isReplace 是否强制替换已保存的宽高
     */
    public static void SetResolution(int width,int height,boolean isReplace)
    {
        // The first positive width and height win. Later calls are ignored unless isReplace is set
        // or a stored value is not above 0.
        if(GameConfig.Resolution.x>0&&GameConfig.Resolution.y>0&&!isReplace)
        {
            LFLog.Debug("已设置过屏幕宽高，不在接受宽高设置!");
            return;
        }
        // The values are not checked, so storing 0 or a negative value lets the next call replace
        // them.
        GameConfig.Resolution.x = width;
        GameConfig.Resolution.y = height;
        LFLog.Debug("[unity->android]width：{0}，height:{1}",width,height);
    }

    /**
     * 获取icon的int值
     *
     * @param iconStr icon内容
     * @param defaultResName 默认资源名
     * @return icon的int值
     */
    public static int GetIconValue(String iconStr,String defaultResName) {
        int retValue = -1;
        Field iconField = null;
        try {
            // The name is looked up on the app's R.drawable class. If it is missing,
            // defaultResName is tried, and -1 is returned only when both lookups fail.
            iconField = R.drawable.class.getField(iconStr);
            // The Field itself is passed as the receiver; getInt ignores it for a static field, so
            // any object or null would work.
            retValue = iconField.getInt(iconField);
        } catch (Exception e1) {
                        try {
                            Field defaultResField = R.drawable.class.getField(defaultResName);
                            retValue = defaultResField.getInt(defaultResField);
                        } catch (Exception e2) {
                            retValue = -1;
                            LFLog.Error("icon:[{0}],无法获取到资源Id，请检查资源配置是否存在！！！", iconStr);
                        }
        }
        return retValue;
    }

    /**
     * 读取text类型的assets
     *
     * @param context 安卓上下文
     * @param fileName 文件名
     * @return 文件内容
     */
    public static String LoadTxt(Context context, String fileName){
        String retValue = "";
        try {
            byte[] contentBytes = LoadFile(context,fileName);
            // Any failure returns "", so a missing asset and an empty one look the same to the
            // caller.
            retValue = new String(contentBytes,"UTF-8");
        } catch (Exception e) {
        }
        return retValue;
    }

    /**
     * 读取assets文件
     *
     * @param context 安卓上下文
     * @param fileName 文件名
     * @return 字节数组
     */
    public static byte [] LoadFile(Context context, String fileName){
        try{
            AssetManager assetManager = context.getResources().getAssets();
            InputStream inputStream = assetManager.open(fileName);

            if (inputStream != null) {
                // available() is only an estimate and one read may stop short, so read to the end.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(inputStream.available());
                byte[] buffer = new byte[1024];
                int readNum;
                while ((readNum = inputStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, readNum);
                }
                inputStream.close();
                return bytes.toByteArray();
            }
        }
        catch (Exception e){
            LFLog.Error("{0}，文件读取出错,{1}", fileName, e.toString());
        }

        // Reached on any exception, so an unreadable asset yields an empty array rather than null;
        // the error is logged.
        return new byte[0];
    }

    /**
     * 根据外部路径加载InputStream流
     * @param context 安卓上下文
     * @param fileName 文件名
     * @return 字节数组
     */
    public static byte[] LoadFileByExternalFilesDir(Context context,String fileName){

        // File.separator is appended only when missing, so the path holds exactly one separator
        // before fileName. fileName may include subfolders.
        String externalFilesDirStr = context.getExternalFilesDir(null).getPath();
        if(!externalFilesDirStr.endsWith(File.separator)){
            externalFilesDirStr +=File.separator;
        }
        externalFilesDirStr += fileName;

        File readFile = new File(externalFilesDirStr);
        if(!readFile.exists()){
            LFLog.Error("{0}，文件不存在",externalFilesDirStr);
            return new byte[0];
        }
        // The file length only sizes the initial buffer. Reading continues until end of stream,
        // 1024 bytes at a time.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((int) readFile.length());
        int buffSize = 1024;
        byte[] buffer = new byte[buffSize];
        int readNum = 0;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(readFile));
            while (-1 != (readNum = bis.read(buffer, 0, buffSize))) {
                byteArrayOutputStream.write(buffer, 0, readNum);
            }
        } catch (IOException ioE){
            LFLog.Error("文件读取出错,{0}",ioE.toString());
            // A missing file or a read error both return an empty array, the same result as an
            // empty file. Errors while closing are ignored.
            return new byte[0];
        }finally {
            try {
                if (bis!=null){
                    bis.close();
                }
                byteArrayOutputStream.close();
            } catch (IOException e) {
            }
        }
        return byteArrayOutputStream.toByteArray();
    }
}
