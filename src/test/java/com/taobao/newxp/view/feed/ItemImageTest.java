/*
 * Checks FeedViewFactory's image loading against a StandIn server. For every style, each item view
 * receives a bitmap whose size follows the feed's landing size. A url already loaded is served
 * again after the server stops, and a url that fails leaves its view without an image.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.StandIn;
import com.taobao.newxp.UFPResType;
import com.taobao.newxp.imagecache.utils.ImageFetcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ItemImageTest {

	static Bitmap bitmap(ImageView view) {
		// Null when there is no drawable; otherwise the drawable is assumed to be a
		// BitmapDrawable.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Shows the feed and waits until each item view attached holds its image; returns them.
	 */
	static List<ImageView> images(Activity activity, Feed feed, String url) throws Exception {
		for (Promoter promoter : feed.getPromoters()) {
			// Every promoter's image and icon point at the same server picture, so only the style
			// and the landing size decide the bitmap size.
			promoter.img = url + "/images/item.png";
			promoter.icon = url + "/images/item.png";
		}
		ViewGroup container = FeedViewFactoryTest.show(activity, feed);
		// Strip styles wrap their strip in a LazyLoadView, while pagers hold their pages directly,
		// so only pages already attached are checked.
		ViewGroup items = container instanceof LazyLoadView ? (ViewGroup) container.getChildAt(0) : container;
		final List<ImageView> images = new ArrayList<ImageView>();
		for (int i = 0; i < items.getChildCount(); i++)
			images.add((ImageView) items.getChildAt(i).findViewById(FeedRes.taobao_xp_image(activity)));
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (ImageView image : images)
					if (image.getDrawable() == null)
						return false;
				return true;
			}
		});
		return images;
	}

	@Test
	public void everyStyleLoadsEachItemsImageAtItsSize() throws Exception {
		StandIn standIn = new StandIn("example/feed.json");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView big = images(activity, FeedViewFactoryTest.feed("bigImg", UFPResType.TB_ITEM, "320x150"), standIn.url).get(0);
		// Landing size 320x150 gives a bitmap of exactly 320 by 150.
		assertEquals(320, bitmap(big).getWidth());
		assertEquals(150, bitmap(big).getHeight());
		ImageView small = images(activity, FeedViewFactoryTest.feed("smallImg", UFPResType.TB_ITEM, "90x60"), standIn.url).get(0);
		assertEquals(90, bitmap(small).getWidth());
		ImageView smallApp = images(activity, FeedViewFactoryTest.feed("smallImg", UFPResType.APP, "50x50"), standIn.url).get(0);
		assertEquals(50, bitmap(smallApp).getHeight());
		// Index 3 is the strip's fourth item, off-screen in the item strip, and it still loads at
		// width 80.
		ImageView strip = images(activity, FeedViewFactoryTest.feed("icon", UFPResType.TB_ITEM, "80x40"), standIn.url).get(3);
		assertEquals(80, bitmap(strip).getWidth());

		List<ImageView> icons = images(activity, FeedViewFactoryTest.feed("icon", UFPResType.APP, null), standIn.url);
		assertEquals(4, icons.size());
		ImageView icon = icons.get(0);
		// Without a landing size, the app icon bitmap is 64 px wide.
		assertEquals(64, bitmap(icon).getWidth());
		shadowOf(Looper.getMainLooper()).idle();
		// After layout the view's height is half its width, e.g. 128 wide gives 64 high.
		assertEquals(icon.getWidth() / 2, icon.getHeight());
		standIn.stop();
	}

	@Test
	public void loadedUrlComesFromCacheAndFailedUrlLeavesNoImage() throws Exception {
		StandIn standIn = new StandIn("example/feed.json");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeedViewFactory.context = activity;
		ImageFetcher fetcher = FeedViewFactory.getImageFetcher();
		final ImageView first = new ImageView(activity);
		final ImageView missing = new ImageView(activity);
		fetcher.loadImage(standIn.url + "/images/icon.png", first);
		fetcher.loadImage(standIn.url + "/images/none.png", missing);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return first.getDrawable() != null;
			}
		});
		// Stopping the server before the second load means that load can only be served from what
		// the fetcher kept.
		standIn.stop();

		ImageView second = new ImageView(activity);
		fetcher.loadImage(standIn.url + "/images/icon.png", second);
		// Checked at once, with no looper idle, so the kept image is set synchronously.
		assertNotNull(second.getDrawable());
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		// After a wait and an idle, the failed url still has no drawable.
		assertNull(missing.getDrawable());
	}
}
