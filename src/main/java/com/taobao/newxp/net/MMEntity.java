package com.taobao.newxp.net;

import com.taobao.newxp.ModuleResolver;
import com.taobao.newxp.UFPResType;

/**
 * A slot's parameters, filled from the server's answer for it.
 */
public class MMEntity {
	public String sid, psid, appkey, slotId;
	public ModuleResolver.Module module = ModuleResolver.Module.FEED;
	public int layoutType;
	/**
	 * "WxH".
	 */
	public String landing_size;
	/**
	 * "bigImg", "icon" or "smallImg".
	 */
	public String displayType;
	public UFPResType resType;
}
