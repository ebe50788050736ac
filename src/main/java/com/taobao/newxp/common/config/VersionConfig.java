package com.taobao.newxp.common.config;

/**
 * The version info of the server's latest answer.
 */
public class VersionConfig {
	public String eid, appKey, refPid;
}
