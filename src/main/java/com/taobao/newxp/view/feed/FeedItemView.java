/*
 * Builds one feed item for a promoter. It inflates the simple layout, fills either the title or
 * the price block, and sizes the image from the entity's landing_size. The constructor does not
 * load the image. onAttachedToWindow starts the fetch through FeedViewFactory's image fetcher
 * while the image has no drawable, choosing a corner, plain or sized load.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.widget.CYCImageView;

/***
 * Feed的内部视图
 * 
 */
public class FeedItemView extends FrameLayout {

	int screenWidth;

	public int imageHeight;

	CYCImageView image;
	Promoter promoter;

	/**
	 * The caller must set this before the view is attached, because the load choice is made in
	 * onAttachedToWindow. When it is true, the promoter's icon is loaded as a corner image.
	 */
	public boolean isCornerImage;
	
	ExchangeDataService service;
	public FeedItemView(Context context, Promoter promoter, ExchangeDataService dataService) {
		super(context);
		this.service=dataService;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.screenWidth = wm.getDefaultDisplay().getWidth();

		this.promoter = promoter;
		View v = View
				.inflate(context, FeedRes.layout_taobao_xp_feed_style_simple(context), this);
		TextView view = (TextView) v.findViewById(FeedRes.taobao_xp_title(context));
		view.setText(this.promoter.ad_words);

		RelativeLayout layoutPrice = (RelativeLayout) v.findViewById(FeedRes.taobao_xp_root_price(context));

		// There are three cases. With no price and no ad words, both rows are hidden. With ad
		// words only, the title shows and the price row keeps its space as INVISIBLE. With any
		// price, the price row shows and the title is hidden but keeps its space.
		if (TextUtils.isEmpty(promoter.price) && TextUtils.isEmpty(promoter.ad_words)) {
			layoutPrice.setVisibility(GONE);
			view.setVisibility(GONE);
		} else if (TextUtils.isEmpty(promoter.price) && !TextUtils.isEmpty(promoter.ad_words)) {
			layoutPrice.setVisibility(INVISIBLE);
			view.setVisibility(VISIBLE);
		} else {
			view.setVisibility(INVISIBLE);
			layoutPrice.setVisibility(VISIBLE);
			TextView promoterPrice = (TextView) v.findViewById(FeedRes.taobao_xp_promoterPrice(context));
			// A positive promoterPrice is shown as the main price, with the original price struck
			// through. Otherwise the price string fills the main slot and the struck-through view
			// is hidden. The monthly-sales line is set only when sell is 0 or more.
			if (promoter.promoterPrice > 0) {
				promoterPrice.setText("\u00A5 " + promoter.promoterPrice);
				TextView price = (TextView) v.findViewById(FeedRes.taobao_xp_price(context));
				price.setText("\u00A5 " + promoter.price);
				price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				TextView sellText = (TextView) v.findViewById(FeedRes.taobao_xp_sell(context));
				if (promoter.sell > -1)
					sellText.setText("月销" + promoter.sell + "笔");
			} else {
				promoterPrice.setText("\u00A5 " + promoter.price);
				TextView price = (TextView) v.findViewById(FeedRes.taobao_xp_price(context));
				price.setVisibility(INVISIBLE);
				TextView sellText = (TextView) v.findViewById(FeedRes.taobao_xp_sell(context));
				if (promoter.sell > -1)
					sellText.setText("月销" + promoter.sell + "笔");
			}
		}
		image = (CYCImageView) v.findViewById(FeedRes.taobao_xp_image(context));
		try{
			// landing_size is read as WIDTHxHEIGHT, and the height is converted from dp to px with
			// a cap of 100dp. For example, "640x200" at density 2 gives 400px, which is capped to
			// 200px. A value that fails to parse throws, and the empty catch leaves the layout
			// height unchanged.
			if (!TextUtils.isEmpty(dataService.getEntity().landing_size)) {
				imageHeight=FeedPager.dip2px(context, Integer.parseInt(dataService.getEntity().landing_size
						.split("x")[1]));
				if (imageHeight > FeedPager.dip2px(context,100))
					imageHeight = FeedPager.dip2px(context,100);
			} else {
				imageHeight=FeedPager.dip2px(context, 100);
			}
			image.getLayoutParams().height=imageHeight;
		}catch(Exception e){
			
		}
		
		// With the drawable cleared, the null check in onAttachedToWindow lets the first load run.
		image.setImageDrawable(null);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if(image.getDrawable()!=null)
			return ;
		
		if (isCornerImage) {
			FeedViewFactory.getImageFetcher()
			.loadCornerImage(promoter.icon, image);
		} else {
			if (TextUtils.isEmpty(service.getEntity().landing_size)) {
				FeedViewFactory.getImageFetcher().loadImage(promoter.img, image);
			} else {
				try {
					// For example, "320x50" gives width 320 and height 50. A value with no x
					// throws on s[1] and falls back to a plain load.
					String s[] = service.getEntity().landing_size.split("x");
					FeedViewFactory
							.getImageFetcher()
							.loadImageWithSize(promoter.img, image, Integer.parseInt(s[0]),
									Integer.parseInt(s[1]), service, promoter, false);

				} catch (Exception e) {
					e.printStackTrace();
					FeedViewFactory.getImageFetcher().loadImage(promoter.img, image);
				}
			}
		}
	}

	public void setService(ExchangeDataService dataService) {
		this.service = dataService;
	}
}
