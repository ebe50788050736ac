/*
 * Builds a small-image app page with a title, a description, a thumbnail and a download button.
 * The button passes the promoter and service to ClickHandler. The thumbnail loads in
 * onAttachedToWindow, and only while it has no drawable. Without a usable landing_size it uses a
 * corner-image load; with one it uses a sized load whose last flag is true.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ClickHandler;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.widget.CYCImageView;

/***
 * Feed的内部视图
 * 
 */
public class FeedPagerSmallImgApp extends FrameLayout {

	public int mReduceHeight = 0 ;
	
	Promoter promoter;
	public int imageHeight = 0;

	CYCImageView image;

	ExchangeDataService service;
	public FeedPagerSmallImgApp(final Context context, Promoter promoter, ExchangeDataService dataService) {
		super(context);
		this.service = dataService;
		this.promoter = promoter;

		View v = View.inflate(context, FeedRes.layout_taobao_xp_feed_style_pager_smallimg_app(context), this);
		TextView viewTitle = (TextView) v.findViewById(FeedRes.taobao_xp_title(context));
        viewTitle.setText(this.promoter.title);
		
		TextView des=(TextView)v.findViewById(FeedRes.taobao_xp_des(context));
		des.setText(this.promoter.description);
        
		image = (CYCImageView) v.findViewById(FeedRes.taobao_xp_image(context));
		try{
			// Only a present landing_size changes the layout height, which is capped at 60dp.
			// Without one, imageHeight is set to 60dp but the inflated layout height stays. If
			// parsing fails, imageHeight stays 0.
			if(!TextUtils.isEmpty(service.getEntity().landing_size)){
				imageHeight=dip2px(context, Integer.parseInt(service.getEntity().landing_size.split("x")[1]));
				if(imageHeight > dip2px(context,60))
					imageHeight = dip2px(context,60);
				image.getLayoutParams().height=imageHeight;
			}else{
				imageHeight=dip2px(context, 60);
			}
		}catch(Exception e){
			
		}
		image.setImageDrawable(null);
		
		Button download=(Button)v.findViewById(FeedRes.taobao_xp_download(context));
		// The listener reads the service field when the click happens, so a later setService also
		// changes which service the click uses.
		download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickHandler.handleClick(FeedPagerSmallImgApp.this.promoter, getContext(), service, true);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(image.getDrawable()!=null)
			return ;
		
		// Both the empty case and the parse-failure case load through loadCornerImage here, rather
		// than the plain loadImage.
		if (TextUtils.isEmpty(service.getEntity().landing_size)) {
			FeedViewFactory.getImageFetcher().loadCornerImage(promoter.img, image);
		} else {
			try {
				String s[] = service.getEntity().landing_size.split("x");
				FeedViewFactory.getImageFetcher().loadImageWithSize(promoter.img, image, Integer.parseInt(s[0]),
						Integer.parseInt(s[1]), service, promoter, true);
			} catch (Exception e) {
				e.printStackTrace();
				FeedViewFactory.getImageFetcher().loadCornerImage(promoter.img, image);
			}
		}
	}

	public void setService(ExchangeDataService dataService) {
		this.service = dataService;
	}
	
	public static int px2dip(Context context, float pxValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (pxValue / scale + 0.5f);
	 }

	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
