/*
 * Builds one JSON record per stat event, holding the event's type, action and url plus the host
 * package as refer, and hands it to HttpUtils.post, which sends it on a background thread.
 */
package com.taobao.newxp.common.statistics;

import android.content.Context;

import com.taobao.munion.base.Log;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.common.statistics.event.StatEvent;
import com.taobao.newxp.net.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends stat events to the ad server in the background.
 */
public class StatReporter {

	private static final StatReporter instance = new StatReporter();

	public static StatReporter getInstance() {
		return instance;
	}

	public void report(Context context, StatEvent event) {
		try {
			JSONObject record = new JSONObject();
			record.put("type", event.type);
			record.put("action", event.action);
			record.put("url", event.url);
			// The refer field is the calling app's package name, read from whichever context is
			// passed in.
			record.put("refer", context.getPackageName());
			HttpUtils.post("/report/stat", record);
		} catch (JSONException e) {
			Log.e(ExchangeConstants.LOG_TAG, "", e);
		}
	}
}
