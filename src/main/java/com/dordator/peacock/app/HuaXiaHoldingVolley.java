/*
 * Keeps one Volley RequestQueue created by the application's init, and throws
 * IllegalStateException if the queue is requested before init has run.
 */
package com.dordator.peacock.app;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HuaXiaHoldingVolley {

	private static RequestQueue MOARequestQueue;

	private HuaXiaHoldingVolley() {
	}

	/**
	 * Package-private, so only same-package code can create the queue, and a repeated call
	 * replaces it.
	 */
	static void init(Context context) {
		MOARequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		if (MOARequestQueue != null) {
			return MOARequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}
}
