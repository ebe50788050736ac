package com.taobao.newxp;

import org.json.JSONObject;

/**
 * One ad of a slot, as the server's answer gives it.
 */
public class Promoter {
	public String id;
	public String url;
	public String title;
	public String description;
	public String ad_words;
	public String price;
	public String icon;
	public String img;
	/**
	 * Shown only when above 0.
	 */
	public double promoterPrice;
	/**
	 * -1 when unknown.
	 */
	public int sell = -1;

	public Promoter(JSONObject data) {
		id = data.optString("id");
		url = data.optString("url");
		title = data.optString("title");
		description = data.optString("description");
		ad_words = data.optString("ad_words");
		price = data.optString("price");
		icon = data.optString("icon");
		img = data.optString("img");
		promoterPrice = data.optDouble("promoterPrice", 0);
		sell = data.optInt("sell", -1);
	}
}
