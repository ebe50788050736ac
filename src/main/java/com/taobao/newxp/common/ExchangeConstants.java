package com.taobao.newxp.common;

public class ExchangeConstants {

	public static final String LOG_TAG = "newxp";

	/**
	 * The ad server's address, such as "http://host:port". The host app sets it before it loads
	 * a feed.
	 */
	public static String SERVER_URL;
}
