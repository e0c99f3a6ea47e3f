/*
 * Keeps a static registry from channel name to an ordered list of Callback objects and sends each
 * event to the callbacks on the given channel. A callback must be registered before an event is
 * raised on its channel, because raising an event on an unknown channel does nothing. Invoke finds
 * the handler by name through reflection and calls callbacks in registration order. The typed
 * Invoke methods call the interface method directly, walk the list from last to first and drop
 * null entries as they go.
 */
package com.common.callback;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CallbackMgr {
	/**
	 * Shared by all the static methods; a channel entry lasts from its first registration until it
	 * is unregistered with a null callback or Clear is called.
	 */
	private static Map<String, List<Callback>> _map = new HashMap<String, List<Callback>>();

	public static boolean RegisterCallback(String channel, Callback cb) {
		if (!_map.containsKey(channel)) {
			List<Callback> list = new ArrayList<Callback>();
			_map.put(channel, list);
		}

		List<Callback> list = _map.get(channel);
		// Duplicates are detected with equals, so registering the same object twice leaves one
		// entry and the second call returns false.
		if (list.contains(cb))
			return false;
		list.add(cb);
		return true;
	}

	public static boolean UnregisterCallback(String channel, Callback cb) {
		if (!_map.containsKey(channel))
			return false;
		// A null callback removes the whole channel; a non-null one is removed if present, and
		// true is returned either way once the channel exists.
		if (null == cb) {
			_map.get(channel).clear();
			_map.remove(channel);
		} else {
			_map.get(channel).remove(cb);
		}
		return true;
	}

	public static void Clear() {
		_map.clear();
	}
	
	
	
	public static boolean Invoke(String channel, String methodName,JSONObject jo) {
		if (!_map.containsKey(channel)){
			return false;
		}
		List<Callback> list = _map.get(channel);
		int count = list.size();
		Callback cb ;
		Method method;
		for (int i = 0; i < count; i++) {
			cb = list.get(i);
			try {
				// getMethod finds only public methods, inherited ones included, whose single
				// parameter is exactly JSONObject; when there is none, the error is logged and
				// that callback is skipped.
				method = cb.getClass().getMethod(methodName, JSONObject.class);
			} catch (NoSuchMethodException e) {
				Log.e("log_game", "Callback内不存在名为"+methodName+"的方法");
				continue;
			}
			
			if(null != method){
				try {
					method.invoke(cb, jo);
				} catch (Exception e) {
					Log.e("log_game", methodName + "方法参数不匹配,info:" + e.toString());
				}
			}
		}
		// True means only that the channel exists, not that any handler ran or succeeded.
		return true;
	}
	
	

	


	public static void InvokeInit(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		// Walking backwards lets list.remove(i) drop a null entry without shifting the entries
		// still to be visited; as a result, callbacks run newest first.
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnInit(jo);
			}
		}
	}

	public static void InvokeLogin(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnLogin(jo);
			}
		}
	}

	public static void InvokeLogout(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnLogout(jo);
			}
		}
	}

	public static void InvokeExit(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnExit(jo);
			}
		}
	}

	public static void InvokeInitPay(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnInitPay(jo);
			}
		}
	}

	public static void InvokePay(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnPay(jo);
			}
		}
	}

	public static void InvokeLogEnable(String channel, JSONObject jo) {
		if (!_map.containsKey(channel))
			return;
		List<Callback> list = _map.get(channel);
		for (int i = list.size() - 1; i >= 0; --i) {
			Callback cb = list.get(i);
			if (null == cb)
				list.remove(i);
			else {
				cb.OnLogEnable(jo);
			}
		}
	}
}
