/*
 * Builds an app-style feed item that shows the promoter title and an image that fits its height
 * automatically. The image loads only when the view is attached while it has no drawable. The load
 * is a corner icon, a plain image, or a sized image when landing_size parses as WIDTHxHEIGHT. If
 * parsing fails, it falls back to a plain load.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.widget.CYCImageView;

/***
 * Feed的内部视图
 * 
 */
public class FeedItemViewApp extends FrameLayout {

	int screenWidth;

	public int imageHeight;

	CYCImageView image;
	Promoter promoter;

	/**
	 * Read only in onAttachedToWindow, so it must be set before the view is attached to take
	 * effect.
	 */
	public boolean isCornerImage;
	
	ExchangeDataService service;
	public FeedItemViewApp(Context context, Promoter promoter, ExchangeDataService dataService) {
		super(context);
		
		this.service=dataService;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.screenWidth = wm.getDefaultDisplay().getWidth();

		this.promoter = promoter;
		View v = View
				.inflate(context, FeedRes.layout_taobao_xp_feed_style_simple_app(context), this);
		TextView view = (TextView) v.findViewById(FeedRes.taobao_xp_title(context));
		view.setText(this.promoter.title);
		image = (CYCImageView) v.findViewById(FeedRes.taobao_xp_image(context));
		
		image.setAutoFitHeight(true);
		image.setImageDrawable(null);
	}


	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// If a drawable is already set, reattaching the view does not start another fetch.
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
					// throws on s[1], and the catch falls back to loadImage.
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
