/*
 * Static helpers over org.json. bindData, bindDataList and bindDataToModel turn their input into
 * text and pass it to ObjectMapper, while getValue, getMap and getList parse JSON themselves and
 * handleCaptureRes reshapes one response object. No state is kept between calls.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * 把数据解析成对象
	 * @param jsonData
	 * @param Clazz
	 * @return
	 */
	public static <T> T bindData(Object jsonData, Class<T> Clazz){
		// jsonData is turned into text with toString, so a JSONObject or a String both work; a
		// null jsonData throws NullPointerException.
		return ObjectMapper.bindModel(jsonData.toString(), Clazz);
	}
	
	/**
	 * 把数据解析成对象
	 * @param jsonData
	 * @param Clazz
	 * @return
	 */
	public static <T> List<T> bindDataList(Object jsonData, Class<T> Clazz) {
		return ObjectMapper.bindModelList(jsonData.toString(), Clazz);
	}
	
	
	public static Map bindDataToModel(String jsonData) {
		return ObjectMapper.bindDataToMap(jsonData);
	}
	
	public static String getValue(String jsonData, String key) {
		if (jsonData == null || key == null) {
			return null;
		}
		String result = null;
		// Only text that starts with { and ends with } is parsed; anything else, such as an array,
		// yields null.
		if (jsonData.startsWith("{") && jsonData.endsWith("}")) {
			try {
				JSONObject jsonObj = new JSONObject(jsonData);
				Iterator it = jsonObj.keys();
				while (it.hasNext()) {
					String jsonKey = it.next().toString();
					// Keys match ignoring case, and the first match in the iterator's order wins,
					// returned as text; for example, key "ID" finds "id":5 and returns "5".
					if (jsonKey.equalsIgnoreCase(key)) {
						return jsonObj.get(jsonKey).toString();
					}
				}
			} catch (JSONException e) {
				Log.exception(e.getMessage());
			}
		}
		
		return result;
	}
	
	
	
	  /**
     * 将json字符串转成map对象
     * 
     * @param json
     *            json字符串
     * @return Map&lt;String , Object&gt; 不支持HashMap,List等结构
     */
    public static Map<String, Object> getMap(String json) {
        // result stays null if json does not parse. Only the top level is copied, so nested
        // objects and arrays stay as JSONObject and JSONArray values.
        Map<String, Object> result = null;
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            result = new HashMap<String, Object>();
            while (keys.hasNext()) {
                String keyStr = keys.next();
                Object value = object.get(keyStr);
                result.put(keyStr, value);
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        return result;
    }
    
    public static List<Map<String, Object>> getList(String json) {
        List<Map<String, Object>> result = null;
        try {
            JSONArray array = new JSONArray(json);
            JSONObject object;
            // The list is created before the loop, so when an element is not an object the
            // exception is printed and the elements read so far are returned.
            result = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                result.add(getMap(object.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    
    /**
     * A non-zero ret returns just that code as text. Otherwise appid and ret are dropped, randstr
     * is renamed randStr, and the rest is wrapped under tyData; for example,
     * {"ret":0,"appid":"a","randstr":"r","k":"v"} gives {"tyData":{"randStr":"r","k":"v"}}. Text
     * that fails to parse gives an empty string.
     */
    public static String handleCaptureRes(String str) {
        try {
            JSONObject o = new JSONObject(str);
            if (o.has("ret")) {
                int retCode = o.getInt("ret");
                if (retCode != 0) {
                    return String.valueOf(retCode);
                }
            }
            o.remove("appid");
            o.remove("ret");
            if (o.has("randstr"))
                o.put("randStr", o.getString("randstr"));
            o.remove("randstr");
            JSONObject tyData = new JSONObject();
            tyData.put("tyData", o);
            return tyData.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
