/*
 * An Adapter over a promoter list for the feed strip. Each position gets a new FeedItemViewApp or
 * FeedItemView for its promoter, all sharing one ExchangeDataService. Each item is boxWidth wide
 * and takes the parent's full height.
 */
package com.taobao.newxp.view.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;

import java.util.List;

/**
 * One item view per promoter, each boxWidth wide.
 */
public class FeedStripAdapter extends BaseAdapter {

	/**
	 * The list is kept as given, so later changes to it show in getCount and getView.
	 */
	private final List<Promoter> promoters;
	private final int boxWidth;
	private final ExchangeDataService service;
	private final boolean app;
	private final boolean cornerImage;

	public FeedStripAdapter(List<Promoter> promoters, int boxWidth, ExchangeDataService service) {
		this(promoters, boxWidth, service, false, false);
	}

	/**
	 * app makes FeedItemViewApp items instead of FeedItemView; cornerImage loads their icons
	 * with rounded corners.
	 */
	public FeedStripAdapter(List<Promoter> promoters, int boxWidth, ExchangeDataService service, boolean app,
			boolean cornerImage) {
		this.promoters = promoters;
		this.boxWidth = boxWidth;
		this.service = service;
		this.app = app;
		this.cornerImage = cornerImage;
	}

	@Override
	public int getCount() {
		return promoters.size();
	}

	@Override
	public Object getItem(int position) {
		return promoters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay with a promoter if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and every call builds a fresh view, which fits
		// AbsHorizontalStrip.setAdapter asking once per item with null.
		View view;
		if (app) {
			FeedItemViewApp item = new FeedItemViewApp(parent.getContext(), promoters.get(position), service);
			item.isCornerImage = cornerImage;
			view = item;
		} else {
			FeedItemView item = new FeedItemView(parent.getContext(), promoters.get(position), service);
			item.isCornerImage = cornerImage;
			view = item;
		}
		// The exact boxWidth matters because AbsHorizontalStrip measures each child with its
		// layout params width as an EXACTLY spec.
		view.setLayoutParams(new ViewGroup.LayoutParams(boxWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}
}
