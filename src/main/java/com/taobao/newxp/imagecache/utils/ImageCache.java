package com.taobao.newxp.imagecache.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory bitmap cache holding a share of the app's memory.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		int kilobytes = (int) (params.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, Bitmap>(kilobytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		memoryCache.put(key, bitmap);
	}

	public static class ImageCacheParams {
		float memCacheSizePercent = 0.1f;

		public ImageCacheParams(Context context, String name) {
		}

		/**
		 * The share of the app's memory that the cache may hold, such as 0.25f.
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
