package com.taobao.newxp;

/**
 * Turns a module's stored name back into the module.
 */
public class ModuleResolver {

	/**
	 * The library's modules; the feed is the one this project has.
	 */
	public enum Module {
		FEED
	}

	/**
	 * A name that is no module throws IllegalArgumentException.
	 */
	public static Module resolve(String name) {
		return Module.valueOf(name);
	}
}
