package com.taobao.munion.base;

/**
 * The library's log, written to android.util.Log.
 */
public class Log {

	private static final String TAG = "munion";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
