/*
 * Checks what a tap on a feed view starts under Robolectric. Each style opens its promoter's url
 * with a view intent, and a url a fetched wake rule allows opens the wake scheme instead. An app's
 * download button queues a DownloadManager request, and a tap that no activity can handle reaches
 * the click-error listener.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.StandIn;
import com.taobao.newxp.UFPResType;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.handler.waketaobao.WakeConfigManager;
import com.taobao.newxp.view.handler.waketaobao.WakeTaobaoHelper;
import com.taobao.newxp.view.handler.waketaobao.WakeTaobaoHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ItemClickTest {

	static void tap(View view, float x, float y) {
		// The down and the up share the down time and sit 50 ms apart at one point, which a
		// gesture detector takes as a single tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Taps the first page of a pager style, or the second child of a strip style.
	 */
	static String tapOpens(Activity activity, Feed feed) {
		View view = FeedViewFactoryTest.show(activity, feed);
		if (view instanceof LazyLoadView) {
			DragHorizontalStrip strip = (DragHorizontalStrip) ((LazyLoadView) view).getChildAt(0);
			// The strip is unscrolled, so a point 5 px inside the second child's left edge hits
			// that child.
			tap(strip, strip.getChildAt(1).getLeft() + 5, 20);
		} else {
			// Pagers are tapped at 20,20, on page 0.
			tap(view, 20, 20);
		}
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void tapOnEachStyleOpensItsPromotersUrl() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Pagers open p1's url and strips open p2's, since tapOpens taps the second strip child.
		String view = Intent.ACTION_VIEW + " http://item.example.com/";
		assertEquals(view + "1", tapOpens(activity, FeedViewFactoryTest.feed("bigImg", UFPResType.TB_ITEM, null)));
		assertEquals(view + "1", tapOpens(activity, FeedViewFactoryTest.feed("smallImg", UFPResType.TB_ITEM, null)));
		assertEquals(view + "1", tapOpens(activity, FeedViewFactoryTest.feed("smallImg", UFPResType.APP, null)));
		assertEquals(view + "2", tapOpens(activity, FeedViewFactoryTest.feed("icon", UFPResType.TB_ITEM, null)));
		assertEquals(view + "2", tapOpens(activity, FeedViewFactoryTest.feed("icon", UFPResType.APP, null)));
	}

	@Test
	public void tapWakesShoppingAppWhereRuleAllows() throws Exception {
		StandIn standIn = new StandIn("example/feed.json");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WakeTaobaoHelperTest.installShoppingApp(activity, 100);
		AlimmContext.init(activity);
		String url = "http://item.taobao.com/item.htm?id=7";
		// The wait below needs a non-null config in WakeConfigManager, which refreshConfig fills
		// from the server's /wake/config, and the tap must not happen before that.
		WakeTaobaoHelperTest.setConfig(null);
		WakeTaobaoHelper.canWake(url, activity);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return WakeConfigManager.getInstance().getConfig() != null;
			}
		});
		Feed feed = FeedViewFactoryTest.feed("bigImg", UFPResType.TB_ITEM, null);
		// The tap on page 0 must start a view intent whose data begins with the wake scheme
		// prefix, then the url-encoded original url and a p parameter, instead of the plain http
		// url.
		feed.getPromoters().get(0).url = url;
		assertTrue(tapOpens(activity, feed).startsWith(Intent.ACTION_VIEW + " taobao://bee.m.taobao.com/w?url="
				+ URLEncoder.encode(url, "utf-8") + "&p="));
		standIn.stop();
	}

	@Test
	public void downloadButtonHandsAppUrlToDownloadManager() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View pager = FeedViewFactoryTest.show(activity, FeedViewFactoryTest.feed("smallImg", UFPResType.APP, null));
		// Clicking page 0's download button queues exactly one request for p1's url and starts no
		// activity.
		pager.findViewWithTag(0).findViewById(FeedRes.taobao_xp_download(activity)).performClick();
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		assertEquals("http://item.example.com/1", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapThatNothingOpensTellsTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With activity checking on, Robolectric's startActivity throws when no activity handles
		// the intent, so the tap cannot open p1's url.
		shadowOf(activity.getApplication()).checkActivities(true);
		final Promoter[] failed = new Promoter[1];
		FeedViewFactory.setmClickErrorListener(new ExchangeDataService.ClickErrorListener() {
			@Override
			public void onError(Promoter promoter) {
				failed[0] = promoter;
			}
		});
		Feed feed = FeedViewFactoryTest.feed("bigImg", UFPResType.TB_ITEM, null);
		View pager = FeedViewFactoryTest.show(activity, feed);
		tap(pager, 20, 20);
		// Reset before asserting, so the static listener does not outlive this test even if the
		// assertion fails.
		FeedViewFactory.setmClickErrorListener(null);
		assertSame(feed.getPromoters().get(0), failed[0]);
	}
}
