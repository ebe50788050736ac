package com.taobao.newxp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The library's hold on the host app, set up by the feed loader with the application context.
 */
public class AlimmContext {

	private static AlimmContext aliContext;

	private final AppUtils appUtils;

	private AlimmContext(Context context) {
		appUtils = new AppUtils(context);
	}

	public static synchronized void init(Context context) {
		if (aliContext == null)
			aliContext = new AlimmContext(context.getApplicationContext());
	}

	/**
	 * Returns null until init has been called.
	 */
	public static AlimmContext getAliContext() {
		return aliContext;
	}

	public AppUtils getAppUtils() {
		return appUtils;
	}

	public static class AppUtils {
		private final Context context;

		AppUtils(Context context) {
			this.context = context;
		}

		public String getDeviceId() {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		/**
		 * An id for this install, made on first use and kept in the app's preferences.
		 */
		public synchronized String getUserId() {
			SharedPreferences prefs = context.getSharedPreferences("taobao_xp", Context.MODE_PRIVATE);
			String userId = prefs.getString("user_id", null);
			if (userId == null) {
				userId = UUID.randomUUID().toString();
				prefs.edit().putString("user_id", userId).apply();
			}
			return userId;
		}
	}
}
