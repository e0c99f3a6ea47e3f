/*
 * Reports the display cutout's horizontal safe inset to a Unity object through UnitySendMessage.
 * GetNotchInfo stores the target object and method names in static fields and posts the
 * measurement to the window's decor view, so the message is sent later on the UI thread. Because
 * the names are static, a second call made before the posted task runs sends both reports to the
 * latest target.
 */
package com.welbetra.devicenetwork.sdoadaptor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONObject;

public class NewAdaptor {
	private static String LogTag = "NewAdaptor";

	private static String m_gameobjectName = "";
	private static String m_functionName = "";

	public static void GetNotchInfo(final Context context, String gameobjectName, String functionName) {
		m_gameobjectName = gameobjectName;
		m_functionName = functionName;

		View decorView = ((Activity) context).getWindow().getDecorView();
		decorView.post(new Runnable() {
			@Override
			public void run() {
				// getRootWindowInsets returns null while the view is not attached; posting delays
				// the read until the decor view processes its queue.
				WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
				DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
				GetSafeInset(displayCutout);
			}
		});
	}

	private static void GetSafeInset(DisplayCutout displayCutout) {
		// Sent as 0 when there is no cutout or when reading it throws.
		int result = 0;

		try {
			if (displayCutout != null) {
				int safeInsetLeft = displayCutout.getSafeInsetLeft();

				if (safeInsetLeft > 0) {
					result = safeInsetLeft;
				}

				// A positive right inset overrides the left one: left 80 and right 90 sends 90,
				// left 80 and right 0 sends 80.
				int safeInsetRight = displayCutout.getSafeInsetRight();
				if (safeInsetRight > 0) {
					result = safeInsetRight;
				}

			}
		} catch (Exception e) {
		}

		UnityPlayer.UnitySendMessage(m_gameobjectName, m_functionName, String.valueOf(result));
	}

	/**
	 * Builds a JSON summary of the cutout, with bounding rects keyed "0", "1" and so on, and sends
	 * it to the same target; the early return inside try still reaches finally, so a cutout with
	 * no rects is reported with all zeros.
	 */
	private static void Result(DisplayCutout displayCutout) {
		JSONObject jo = null;
		try {
			jo = new JSONObject();
			if (displayCutout != null) {
				List<Rect> rects = displayCutout.getBoundingRects();
				if (rects == null || rects.size() == 0) {
					jo.put("isNotch", 0);
					jo.put("boundingRects", new JSONObject());
					jo.put("safeInsetLeft", 0);
					jo.put("safeInsetRight", 0);
					jo.put("safeInsetTop", 0);
					jo.put("safeInsetBottom", 0);
					return;
				}

				jo.put("isNotch", 1);

				JSONObject rectsJo = new JSONObject();
				for (int i = 0; i < rects.size(); i++) {
					Rect r = rects.get(i);
					JSONObject r_j = new JSONObject();
					r_j.put("left", r.left);
					r_j.put("top", r.top);
					r_j.put("right", r.right);
					r_j.put("bottom", r.bottom);

					rectsJo.put(i + "", r_j);
				}

				jo.put("boundingRects", rectsJo);
				jo.put("safeInsetLeft", displayCutout.getSafeInsetLeft());
				jo.put("safeInsetRight", displayCutout.getSafeInsetRight());
				jo.put("safeInsetTop", displayCutout.getSafeInsetTop());
				jo.put("safeInsetBottom", displayCutout.getSafeInsetBottom());
				Log.i(LogTag, "是刘海或者水滴屏");
			} else {
				jo.put("isNotch", 0);
				jo.put("boundingRects", new JSONObject());
				jo.put("safeInsetLeft", 0);
				jo.put("safeInsetRight", 0);
				jo.put("safeInsetTop", 0);
				jo.put("safeInsetBottom", 0);
			}
		} catch (Exception e) {
			Log.e(LogTag, e.getMessage());
		} finally {
			Log.i(LogTag, jo.toString());
			UnityPlayer.UnitySendMessage(m_gameobjectName, m_functionName, jo.toString());
		}
	}

}
