/*
 * Holds the fetched wake rules, the validity duration as a string, and the fetch time. The fields
 * are final and set once, and getRules returns the list itself, not a copy.
 */
package com.taobao.newxp.view.handler.waketaobao;

import java.util.ArrayList;

/**
 * The wake rules as fetched at updateTime, valid for validDuration ms.
 */
public class WakeConfig {
	private final ArrayList<WakeRule> rules;
	private final String validDuration;
	private final long updateTime;

	public WakeConfig(ArrayList<WakeRule> rules, String validDuration, long updateTime) {
		this.rules = rules;
		this.validDuration = validDuration;
		this.updateTime = updateTime;
	}

	public ArrayList<WakeRule> getRules() {
		return rules;
	}

	public String getValidDuration() {
		return validDuration;
	}

	public long getUpdateTime() {
		return updateTime;
	}
}
