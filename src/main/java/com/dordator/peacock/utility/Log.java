/*
 * Thin wrappers over android.util.Log: debug and info messages are written only in debug builds,
 * errors always.
 */
package com.dordator.peacock.utility;

import com.dordator.peacock.BuildConfig;

/**
 * 日志工具：调试版才输出
 */
public class Log {

	public static void log(String tag, Object msg) {
		if (BuildConfig.DEBUG) {
			// String.valueOf lets any object, including null, be logged as text.
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
