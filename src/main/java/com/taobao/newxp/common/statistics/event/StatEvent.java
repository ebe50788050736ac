package com.taobao.newxp.common.statistics.event;

/**
 * One stat record sent to the ad server.
 */
public class StatEvent {
	public final int type;
	public final int action;
	public String url;

	public StatEvent(int type, int action) {
		this.type = type;
		this.action = action;
	}
}
