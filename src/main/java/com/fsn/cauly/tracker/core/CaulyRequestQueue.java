/*
 * Lazily built singleton that wraps one Volley queue; callers get it through getInstance and add
 * requests to it.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue that all tracker requests go through.
 */
class CaulyRequestQueue {

	private static CaulyRequestQueue instance;

	private final RequestQueue requestQueue;

	private CaulyRequestQueue(Context context) {
		// Uses the application context, so the static instance does not keep an Activity alive.
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * synchronized, so concurrent first calls build only one queue; the context passed in later
	 * calls is ignored.
	 */
	public static synchronized CaulyRequestQueue getInstance(Context context) {
		if (instance == null)
			instance = new CaulyRequestQueue(context);
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> req) {
		requestQueue.add(req);
	}
}
