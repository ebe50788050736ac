/*
 * Loads an image from a url into an ImageView. load first looks in the optional memory cache,
 * under a key built from the url, the target size and the corner flag. On a miss it downloads and
 * decodes on HttpUtils.EXECUTOR, then scales and rounds the bitmap on that same thread. It caches
 * the result and posts it to the main thread, where it may fade in. addImageCache has to be called
 * before any load that should use the cache.
 */
package com.taobao.newxp.imagecache.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taobao.munion.base.Log;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.net.HttpUtils;

/**
 * Downloads images in the background, decodes and caches them, and sets them on their views on
 * the main thread.
 */
public class ImageFetcher {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final float density;
	private boolean imageFadeIn = true;
	/**
	 * Null until addImageCache is called; loads made before that skip the cache both ways.
	 */
	private ImageCache imageCache;

	public ImageFetcher(Context context, int imageSize) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public void setImageFadeIn(boolean imageFadeIn) {
		this.imageFadeIn = imageFadeIn;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		imageCache = new ImageCache(cacheParams);
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, imageView, 0, 0, false);
	}

	public void loadCornerImage(String url, ImageView imageView) {
		load(url, imageView, 0, 0, true);
	}

	/**
	 * Decodes the image to width x height.
	 */
	public void loadImageWithSize(String url, ImageView imageView, int width, int height, ExchangeDataService service,
			Promoter promoter, boolean corner) {
		load(url, imageView, width, height, corner);
	}

	public void loadImage(String url, ImageView imageView, int width, int height, ExchangeDataService service,
			Promoter promoter, boolean corner) {
		loadImageWithSize(url, imageView, width, height, service, promoter, corner);
	}

	private void load(final String url, final ImageView imageView, final int width, final int height,
			final boolean corner) {
		// The size and corner flag are part of the key, so one url at different sizes or shapes
		// gets separate entries, e.g. "u#100x80#corner" and "u#0x0".
		final String key = url + "#" + width + "x" + height + (corner ? "#corner" : "");
		Bitmap cached = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			// A cache hit is set right away on the calling thread, with no fade.
			imageView.setImageBitmap(cached);
			return;
		}
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] data = HttpUtils.get(url);
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// decodeByteArray returns null for data it cannot decode; throwing routes that
					// case to the same log line as a failed download.
					if (bitmap == null)
						throw new IllegalArgumentException("not an image");
					// Scaling happens only when both sizes are positive; loadImage and
					// loadCornerImage pass 0x0 and keep the decoded size.
					if (width > 0 && height > 0)
						bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
					if (corner)
						bitmap = roundCorners(bitmap);
					// What gets cached is the finished bitmap, after scaling and rounding, so a
					// hit needs no further work.
					if (imageCache != null)
						imageCache.addBitmapToCache(key, bitmap);
					final Bitmap result = bitmap;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(result);
							// imageFadeIn is read when the post runs, not when the load started.
							if (imageFadeIn) {
								imageView.setAlpha(0f);
								imageView.animate().alpha(1f);
							}
						}
					});
				} catch (Exception e) {
					Log.e(ExchangeConstants.LOG_TAG, "image " + url + " failed", e);
				}
			}
		});
	}

	private Bitmap roundCorners(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader paints the source bitmap inside the rounded rect, so pixels outside the
		// corners stay transparent in the ARGB_8888 output.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// An 8dp radius in pixels, e.g. 16px at density 2.
		float radius = 8 * density;
		new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		return output;
	}
}
