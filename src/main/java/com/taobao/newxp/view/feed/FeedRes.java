/*
 * Resolves layout, id and dimen resource ids by name at runtime with Resources.getIdentifier
 * against the host app's package, so the library refers to no generated R class of its own. Each
 * public method wraps one fixed name and type; the host has to ship resources with exactly these
 * names.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;

/**
 * The feed's resources, looked up by name in the host's package, so that the host ships them.
 */
public class FeedRes {

	/**
	 * getIdentifier returns 0 when the package has no resource of that name and type, so a missing
	 * resource raises nothing here and shows up only where the 0 is used.
	 */
	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Each call runs getIdentifier afresh; nothing is stored, so callers that look up often repeat
	 * the name search each time.
	 */
	public static int layout_taobao_xp_feed_style_simple(Context context) {
		return get(context, "layout_taobao_xp_feed_style_simple", "layout");
	}

	public static int layout_taobao_xp_feed_style_simple_app(Context context) {
		return get(context, "layout_taobao_xp_feed_style_simple_app", "layout");
	}

	public static int layout_taobao_xp_feed_style_pager(Context context) {
		return get(context, "layout_taobao_xp_feed_style_pager", "layout");
	}

	public static int layout_taobao_xp_feed_style_pager_smallimg_app(Context context) {
		return get(context, "layout_taobao_xp_feed_style_pager_smallimg_app", "layout");
	}

	public static int layout_taobao_xp_feed_style_pager_smallimg_item(Context context) {
		return get(context, "layout_taobao_xp_feed_style_pager_smallimg_item", "layout");
	}

	public static int layout_taobao_xp_feed_horizontalstrip(Context context) {
		return get(context, "layout_taobao_xp_feed_horizontalstrip", "layout");
	}

	/**
	 * View ids resolve the same way and must be declared in the host's resources, such as by
	 * android:id in one of its layouts.
	 */
	public static int taobao_xp_title(Context context) {
		return get(context, "taobao_xp_title", "id");
	}

	public static int taobao_xp_root_price(Context context) {
		return get(context, "taobao_xp_root_price", "id");
	}

	public static int taobao_xp_promoterPrice(Context context) {
		return get(context, "taobao_xp_promoterPrice", "id");
	}

	public static int taobao_xp_price(Context context) {
		return get(context, "taobao_xp_price", "id");
	}

	public static int taobao_xp_sell(Context context) {
		return get(context, "taobao_xp_sell", "id");
	}

	public static int taobao_xp_image(Context context) {
		return get(context, "taobao_xp_image", "id");
	}

	public static int taobao_xp_des(Context context) {
		return get(context, "taobao_xp_des", "id");
	}

	public static int taobao_xp_download(Context context) {
		return get(context, "taobao_xp_download", "id");
	}

	public static int taobao_xp_tip_new(Context context) {
		return get(context, "taobao_xp_tip_new", "id");
	}

	/**
	 * These return dimen resource ids, not sizes; the caller still reads the value through
	 * Resources, such as getDimensionPixelSize.
	 */
	public static int dimen_taobao_xp_feed_pager_height(Context context) {
		return get(context, "dimen_taobao_xp_feed_pager_height", "dimen");
	}

	public static int dimen_taobao_xp_feed_simple_text_height(Context context) {
		return get(context, "dimen_taobao_xp_feed_simple_text_height", "dimen");
	}

	public static int dimen_taobao_xp_feed_simple_height(Context context) {
		return get(context, "dimen_taobao_xp_feed_simple_height", "dimen");
	}

	public static int dimen_taobao_xp_feed_pager_smallimg_app_height(Context context) {
		return get(context, "dimen_taobao_xp_feed_pager_smallimg_app_height", "dimen");
	}

	public static int dimen_taobao_xp_feed_pager_smallimg_item_height(Context context) {
		return get(context, "dimen_taobao_xp_feed_pager_smallimg_item_height", "dimen");
	}
}
