/*
 * Builds models and a response summary from JSON text with org.json. bindModelList parses an array
 * and runs bindModel on each element's text. bindModel creates an instance through its no-argument
 * constructor and passes each top-level key, with its value as text, to
 * ModelReflector.setProperty. bindDataToMap reads a fixed set of response keys into a string map,
 * and parse failures are logged through Log.exception and return null.
 */
package com.galmera.android.utils.json;

import com.galmera.android.utils.StringUtil;
import com.galmera.android.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {
	
	/**
	 * 把数据数据实体类，此时的数据类型包括 String 、boolean、int、long、double
	 * @param json
	 * @param entityClass
	 * @return
	 */
	public static <T> T bindModel(String json, Class<T> entityClass) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			T bean = null;
			try {
				bean = entityClass.newInstance();
				Iterator it = jsonObject.keys();
				String key;
				while (it.hasNext()) {
					key = it.next().toString();
					// Every value is turned into text first, so nested objects and arrays reach
					// setProperty as JSON strings.
					ModelReflector.setProperty(bean, key, jsonObject.get(key).toString());
				}
				
				return bean;
				
			} catch (IllegalAccessException e) {
				Log.exception(e.getMessage());
				return null;
			} catch (InstantiationException e) {
				Log.exception(e.getMessage());
				return null;
			}
			
		} catch (JSONException e) {
			Log.exception(e.getMessage());
		}
		return null;
	}
	

	
	public static <T> List<T> bindModelList(String json, Class<T> entityClass) {
		try {
			JSONArray jsonArray = new JSONArray(json);
			
			List<T> list = new ArrayList<T>();
			T o;
			for (int i = 0; i < jsonArray.length(); i ++) {
				String arrStr = jsonArray.get(i).toString();
				o = bindModel(arrStr, entityClass);
				// Elements that bindModel cannot turn into a model, such as non-object entries,
				// are dropped rather than stored as null.
				if (o != null) {
					list.add(o);
				}
			}
			return list;
		} catch (JSONException e) {
			Log.exception(e.getMessage());
			return null;
		}
	}
	
	/**
	 * 直接输出成Map
	 * @param jsonData
	 * @return
	 */
	public static Map<String, String> bindDataToMap(String jsonData) {
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			Map<String, String> map = new HashMap<String, String>();
			// code and message fall back through alternate keys: code from code then resultCode,
			// and message from msg, then message, then resultMsg. getString throws on an absent
			// key, so each miss keeps the previous value, which ends as an empty string.
			String code = "";
			try {
				code = jsonObject.getString("code");
			} catch (Exception e) {
			}
			if (StringUtil.isEmpty(code)) {
				try {
					code = jsonObject.getString("resultCode");
				} catch (Exception ea) {
				}
			}
			map.put("code", code);
			String message = "";
			try {
				message = jsonObject.getString("msg");
			} catch (Exception e) {
			}
			if (StringUtil.isEmpty(message)) {
				try {
					message = jsonObject.getString("message");
				} catch (Exception ea) {
				}
			}
			if (StringUtil.isEmpty(message)) {
				try {
					message = jsonObject.getString("resultMsg");
				} catch (Exception ea) {
				}
			}
			map.put("message", message);
			// data is added only when the key exists and is stored as text, while code and message
			// are always present.
			if (jsonObject.opt("data") != null) {
				map.put("data", jsonObject.getString("data"));
			}
			
			return map;
		} catch (JSONException e) {
			Log.exception(e.getMessage());
			return null;
		}
	}
	

}
