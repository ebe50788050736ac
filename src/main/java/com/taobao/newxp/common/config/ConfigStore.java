package com.taobao.newxp.common.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest config of each type.
 */
public class ConfigStore {

	private static final Map<Class<?>, Object> configs = new HashMap<Class<?>, Object>();

	public static synchronized void put(Object config) {
		configs.put(config.getClass(), config);
	}

	/**
	 * Returns null while no config of that type has been stored.
	 */
	public static synchronized <T> T get(Class<T> type) {
		return type.cast(configs.get(type));
	}
}
