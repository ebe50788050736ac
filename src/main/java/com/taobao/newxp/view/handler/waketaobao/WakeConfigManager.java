package com.taobao.newxp.view.handler.waketaobao;

import com.taobao.munion.base.Log;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.net.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Holds the wake config last fetched from the ad server.
 */
public class WakeConfigManager {

	private static final WakeConfigManager instance = new WakeConfigManager();

	private volatile WakeConfig config;

	public static WakeConfigManager getInstance() {
		return instance;
	}

	/**
	 * Null until a config has been fetched.
	 */
	public WakeConfig getConfig() {
		return config;
	}

	/**
	 * Fetches the config in the background; a failure keeps the one held.
	 */
	public void refreshConfig() {
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject data = new JSONObject(new String(HttpUtils.get(HttpUtils.url("/wake/config")), "UTF-8"));
					ArrayList<WakeRule> rules = new ArrayList<WakeRule>();
					JSONArray list = data.getJSONArray("rules");
					for (int i = 0; i < list.length(); i++) {
						JSONObject rule = list.getJSONObject(i);
						rules.add(new WakeRule(rule.getString("url_pattern"), rule.optString("start_time"),
								rule.optString("end_time"), rule.optInt("min_version")));
					}
					config = new WakeConfig(rules, data.optString("valid_duration"), System.currentTimeMillis());
				} catch (Exception e) {
					Log.e(ExchangeConstants.LOG_TAG, "wake config failed", e);
				}
			}
		});
	}
}
