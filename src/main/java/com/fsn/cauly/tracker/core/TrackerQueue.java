/*
 * Keeps failed requests as a stack of JSON strings in the "fsn_tracker" preferences, with ITEM_CNT
 * as the count and TC_<n> as the entry keys. push writes at the count and raises it. pop reads the
 * entry at count-1 without deleting it. remove deletes an entry and lowers the count. A shared
 * semaphore serialises all three.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.Logger.LogLevel;
import com.fsn.cauly.tracker.TrackerPrefUtil;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class TrackerQueue {

	/**
	 * One fair permit shared by every instance (they share the store), so push, pop and remove
	 * never run at the same time.
	 */
	private static final Semaphore available = new Semaphore(TrackerQueue.MAX_AVAILABLE, true);

	private static SharedPreferences queue;

	private static final String PREFIX_QUEUE_KEY = "TC_";
	private static final String ITEM_CNT_KEY = "ITEM_CNT";
	/**
	 * A compile-time constant, so the semaphore declared above it still gets one permit.
	 */
	private static final int MAX_AVAILABLE = 1;

	public TrackerQueue(Context context) {
		queue = TrackerPrefUtil.getPref(context, "fsn_tracker");
	}

	public void push(String url, JSONObject params) {
		try {
			available.acquireUninterruptibly();

			// Uses the count before the increment: with ITEM_CNT 2 the entry goes to TC_2 and the
			// count becomes 3.
			String key = getItemKey(false);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("url", url);
			jsonObj.put("params", params);
			jsonObj.put("fail_tstamp", System.currentTimeMillis());

			Editor editor = queue.edit();
			editor.putString(key, jsonObj.toString());
			// The entry is committed before the count, both through the same editor.
			editor.commit();

			Logger.writeLog(LogLevel.Debug, "PUSH " + key + " " + jsonObj);

			int current = queue.getInt(ITEM_CNT_KEY, 0);
			editor.putInt(ITEM_CNT_KEY, current + 1);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			available.release();
		}
	}

	public JSONObject pop() {
		try {
			available.acquireUninterruptibly();

			String key = getItemKey(true);

			String item = queue.getString(key, null);
			if (item == null) {
				// On an empty store the count of 0 gives TC_-1, which holds nothing, so null is
				// returned.
				return null;
			}

			JSONObject jsonObj = new JSONObject(item);
			// The key is added so the caller can pass it to remove after a successful resend.
			jsonObj.put("key", key);

			Logger.writeLog(LogLevel.Debug, "POP " + key + " " + item);

			return jsonObj;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			available.release();
		}

		return null;
	}

	public void remove(String key) {
		Logger.writeLog(LogLevel.Debug, "Item removed " + key);

		available.acquireUninterruptibly();
		try {
			if (!queue.contains(key)) {
				return; // another client's resend of the same entry removed it already
			}
			Editor editor = queue.edit();
			editor.remove(key);

			int current = queue.getInt(ITEM_CNT_KEY, 0);
			editor.putInt(ITEM_CNT_KEY, current - 1);
			editor.commit();
		} finally {
			available.release();
		}
	}

	private String getItemKey(boolean isPop) {
		return PREFIX_QUEUE_KEY + (queue.getInt(ITEM_CNT_KEY, 0) - (isPop ? 1 : 0));
	}
}
