/*
 * Builds one large-image feed page for a promoter, with a title, a price block and an image sized
 * from the entity's landing_size. When there is no price, mReduceHeight holds the height of the
 * hidden price row. The image loads in onAttachedToWindow, and only while it has no drawable.
 * dip2px and px2dip convert between dp and px using the display density.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.widget.CYCImageView;

public class FeedPager extends FrameLayout {
	
	public int mReduceHeight = 0 ;

	Promoter promoter;
	public int imageHeight = 0;
	CYCImageView image;
	ExchangeDataService service;
	
	public FeedPager(Context context, Promoter promoter, ExchangeDataService dataService) {
		super(context);
		this.service = dataService;
		this.promoter = promoter;
		
		View v = View.inflate(context, FeedRes.layout_taobao_xp_feed_style_pager(context), this);
		TextView viewTitle = (TextView) v.findViewById(FeedRes.taobao_xp_title(context));
		
		// An empty title falls back to the promoter's description.
		if(!TextUtils.isEmpty(this.promoter.title))
			viewTitle.setText(this.promoter.title);
		else
			viewTitle.setText(this.promoter.description);

		TextView view = (TextView) v.findViewById(FeedRes.taobao_xp_price(context));
		// With no price, the price row is hidden and one text line plus 2dp is stored in
		// mReduceHeight. For example, a 20px line at density 2 gives 24.
		if (TextUtils.isEmpty(promoter.price)) {
			RelativeLayout layout = (RelativeLayout) v.findViewById(FeedRes.taobao_xp_root_price(context));
			layout.setVisibility(GONE);
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE) ;
			DisplayMetrics metrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(metrics);
			mReduceHeight = (int) (view.getLineHeight() + 2 * metrics.density) ;
		} else {
			// A positive promoterPrice is shown as the current price, with the original price
			// struck through. Otherwise the price string takes the main slot and the
			// struck-through view is hidden. The sales count is shown only when sell is not
			// negative.
			if (promoter.promoterPrice > 0) {
				TextView promoterPrice = (TextView) v.findViewById(FeedRes.taobao_xp_promoterPrice(context));
				promoterPrice.setText("\u00A5 " + promoter.promoterPrice);
				view.setText("\u00A5 " + promoter.price);
				view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				TextView sellText = (TextView) v.findViewById(FeedRes.taobao_xp_sell(context));
				if (promoter.sell > -1)
					sellText.setText("月销" + promoter.sell + "笔");
			} else {
				TextView promoterPrice = (TextView) v.findViewById(FeedRes.taobao_xp_promoterPrice(context));
				promoterPrice.setText("\u00A5 " + promoter.price);
				view.setVisibility(INVISIBLE);
				TextView sellText = (TextView) v.findViewById(FeedRes.taobao_xp_sell(context));
				if (promoter.sell > -1)
					sellText.setText("月销" + promoter.sell + "笔");
			}
		}
		image = (CYCImageView) v.findViewById(FeedRes.taobao_xp_image(context));
		try{
			// The height comes from the part after the x in landing_size, converted to px and
			// capped at 300dp. With no landing_size the height is 150dp. A value that fails to
			// parse is caught, and the layout keeps its inflated height.
			if(!TextUtils.isEmpty(dataService.getEntity().landing_size)){
				imageHeight=dip2px(context, Integer.parseInt(dataService.getEntity().landing_size.split("x")[1]));
				if(imageHeight > dip2px(context,300))
					imageHeight = dip2px(context,300);
			}else{
				imageHeight=dip2px(context, 150);
			}
			image.getLayoutParams().height=imageHeight;
		}catch(Exception e){
		}
		
		image.setImageDrawable(null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (image.getDrawable() != null)
			return ;
			
		// With no landing_size this is a plain load. Otherwise it is a sized load with the parsed
		// width and height, falling back to a plain load if parsing fails.
		if (TextUtils.isEmpty(service.getEntity().landing_size)) {
			FeedViewFactory.getImageFetcher().loadImage(promoter.img, image);
		} else {
			try {
				String landingSize[] = service.getEntity().landing_size.split("x");
				FeedViewFactory.getImageFetcher().loadImageWithSize(promoter.img, image, Integer.parseInt(landingSize[0])
						, Integer.parseInt(landingSize[1]), service, promoter, false);

			} catch (Exception e) {
				e.printStackTrace();
				FeedViewFactory.getImageFetcher().loadImage(promoter.img, image);
			}
		}

	}
	
	public void setService(ExchangeDataService dataService) {
		this.service=dataService;
	}
	
	/**
	 * Divides by the density and adds 0.5 before truncating, which rounds to the nearest value for
	 * non-negative input. For example, 301px at density 2.0 gives 151.
	 */
	public static int px2dip(Context context, float pxValue) {
		 final float scale = context.getResources().getDisplayMetrics().density;
		 return (int) (pxValue / scale + 0.5f);
	 }

	/**
	 * Multiplies by the density and rounds the same way. For example, 100dp at density 1.5 gives
	 * 150, and 33dp at 1.5 gives 49.5 + 0.5, which is 50.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
