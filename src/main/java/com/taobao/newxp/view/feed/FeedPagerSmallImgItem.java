/*
 * Builds one small-image feed item from a Promoter by inflating the item layout into this frame,
 * filling the title and price rows, and sizing the image from the service entity's landing_size
 * ("WxH"). The image is cleared at construction and fetched only on attach through
 * FeedViewFactory's shared image fetcher, so dataService must be non-null by then.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.widget.CYCImageView;

public class FeedPagerSmallImgItem extends FrameLayout {
	Promoter promoter;
	CYCImageView imageView;
	ExchangeDataService dataService;
	public int mReduceHeight = 0;
	/**
	 * Pixel height chosen in the constructor, capped at 100dp; stays 0 if landing_size fails to
	 * parse.
	 */
	public int imageHeight = 0;

	public FeedPagerSmallImgItem(Context context, Promoter promoter,
			ExchangeDataService dataService) {
		super(context);
		this.dataService = dataService;
		this.promoter = promoter;
		View view = View.inflate(context,
				FeedRes.layout_taobao_xp_feed_style_pager_smallimg_item(context), this);

		TextView title = (TextView) view.findViewById(FeedRes.taobao_xp_title(context));
		title.setText(promoter.title);

		TextView sell = (TextView) view.findViewById(FeedRes.taobao_xp_tip_new(context));
		TextView price = (TextView) view.findViewById(FeedRes.taobao_xp_price(context));
		RelativeLayout priceLayout = (RelativeLayout) view
				.findViewById(FeedRes.taobao_xp_root_price(context));
		// With no price, the price row is hidden, the tip is shown and the title grows to 18sp.
		if (TextUtils.isEmpty(promoter.price)) {
			priceLayout.setVisibility(View.GONE);
			sell.setVisibility(View.VISIBLE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}else{
			// These fresh wrap-content params give the title a 20dp top margin and replace any
			// rules the layout gave it.
			RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleLayout.setMargins(0, dip2px(context, 20), 0, 0);
			title.setLayoutParams(titleLayout);
			priceLayout.setVisibility(View.VISIBLE);
			sell.setVisibility(View.GONE);
			TextView promoterPrice = (TextView) view
					.findViewById(FeedRes.taobao_xp_promoterPrice(context));
			// A positive promoterPrice is shown as the main price, with the list price struck
			// through.
			if (promoter.promoterPrice > 0) {
				promoterPrice.setText("\u00A5 " + promoter.promoterPrice);
				price.setText("\u00A5 " + promoter.price);
				price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				TextView sold = (TextView) view.findViewById(FeedRes.taobao_xp_sell(context));
				// A sell value below zero leaves the sold text as the layout set it.
				if (promoter.sell > -1) {
					sold.setText("月销" + promoter.sell + "笔");
				}
			} else {
				promoterPrice.setText("\u00A5 " + promoter.price);
				price.setVisibility(View.INVISIBLE);
				TextView sold = (TextView) view.findViewById(FeedRes.taobao_xp_sell(context));
				if (promoter.sell > -1) {
					sold.setText("月销" + promoter.sell + "笔");
				}
			}
		}
		imageView = (CYCImageView) view.findViewById(FeedRes.taobao_xp_image(context));
		try {
			// The height part is converted from dp and capped: "120x80" at density 2 gives 160px,
			// under the 200px cap. Any parse error is swallowed, leaving the layout height
			// unchanged.
			if (!TextUtils.isEmpty(dataService.getEntity().landing_size)) {
				String[] ws = dataService.getEntity().landing_size.split("x");
				imageHeight = dip2px(context, Integer.parseInt(ws[1]));
				if(imageHeight>dip2px(context, 100)){
					imageHeight =  dip2px(context, 100);
				}
				imageView.getLayoutParams().height = imageHeight;
			} else {
				// Only the field is set here; the image view keeps its layout height.
				imageHeight =  dip2px(context, 100);
			}
		} catch (Exception e) {
		}
		// Clearing the drawable makes onAttachedToWindow start the load.
		imageView.setImageDrawable(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Reattaching after a load has finished does not fetch again.
		if (imageView.getDrawable() == null) {
			if (TextUtils.isEmpty(dataService.getEntity().landing_size)) {
				FeedViewFactory.getImageFetcher().loadImage(promoter.img, imageView);
			} else {
				try {
					String[] ws = dataService.getEntity().landing_size.split("x");
					
					// Width and height are passed as the raw landing_size numbers, not converted
					// to pixels.
					FeedViewFactory.getImageFetcher().loadImage(promoter.img, imageView,Integer.parseInt(ws[0]),Integer.parseInt(ws[1]), dataService, promoter, false);
				} catch (Exception e) {
					e.printStackTrace();
					FeedViewFactory.getImageFetcher().loadImage(promoter.img, imageView);
				}
			}
		}
	}
	
	/**
	 * Only the next attach uses this; the constructor's sizing is not redone.
	 */
	public void setService(ExchangeDataService dataService) {
		this.dataService = dataService;
	}
	public static int px2dip(Context context, float pxValue){
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative input: 75px at density 1.5 gives 50.
        return (int) (pxValue / scale + 0.5f);
	}
	
	public static int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (dipValue * scale + 0.5f); 
	}

}
