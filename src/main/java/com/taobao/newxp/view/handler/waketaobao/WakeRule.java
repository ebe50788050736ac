package com.taobao.newxp.view.handler.waketaobao;

/**
 * Allows waking the shopping app for the urls its pattern finds, between its start and end
 * times (ms, empty for no bound) and from its minimum version of the app.
 */
public class WakeRule {
	private final String urlPattern, startTime, endTime;
	private final int minVersion;

	public WakeRule(String urlPattern, String startTime, String endTime, int minVersion) {
		this.urlPattern = urlPattern;
		this.startTime = startTime;
		this.endTime = endTime;
		this.minVersion = minVersion;
	}

	public String getUrlPattern() {
		return urlPattern;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getMinVersion() {
		return minVersion;
	}
}
