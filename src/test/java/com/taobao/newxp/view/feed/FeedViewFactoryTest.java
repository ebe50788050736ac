/*
 * Builds feeds offline from four fixed promoters and checks, under Robolectric, what
 * FeedViewFactory makes of them. It covers which view each layout and resource type gives, and the
 * texts and visibilities each promoter yields. It also checks how the strip lays out, scrolls and
 * reports visible children, how the drag views share touches with a parent, and the
 * layout-to-style mapping. Other tests in the package reuse the feed and show helpers.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.newxp.Promoter;
import com.taobao.newxp.UFPResType;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.view.AbsHorizontalStrip;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedViewFactoryTest {

	/**
	 * Lenient JSON that org.json accepts, and tests rely on this order. p1 has every price field
	 * and sales; p2 lacks promoterPrice and has sell -1; p3 has only a description; p4 has a
	 * title, a price and small sales.
	 */
	static final String[] PROMOTERS = {
			"{id:'p1', url:'http://item.example.com/1', title:'Shirt', ad_words:'Soft shirt', price:'129.00', promoterPrice:99, sell:2310}",
			"{id:'p2', url:'http://item.example.com/2', title:'Bag', ad_words:'Big bag', price:'59.00', sell:-1}",
			"{id:'p3', url:'http://item.example.com/3', description:'A cup'}",
			"{id:'p4', url:'http://item.example.com/4', title:'Pen', price:'3.00', sell:12}" };

	/**
	 * The entity's displayType and resType select the style, and landing_size the image size. The
	 * promoters become the feed's online snapshot.
	 */
	static Feed feed(String displayType, UFPResType resType, String landingSize) throws Exception {
		ExchangeDataService service = new ExchangeDataService("slot");
		service.getEntity().displayType = displayType;
		service.getEntity().resType = resType;
		service.getEntity().landing_size = landingSize;
		List<Promoter> promoters = new ArrayList<Promoter>();
		for (String json : PROMOTERS)
			promoters.add(new Promoter(new JSONObject(json)));
		Feed feed = new Feed("slot");
		feed.setOnlineFeed(new Feed.FeedSnapshot(promoters, service));
		return feed;
	}

	/**
	 * Sets the factory's static context, installs the view as content and idles the main looper so
	 * layout and posted work run. It returns the first child, not the container, cast to whatever
	 * type the caller assigns it to.
	 */
	static <T extends View> T show(Activity activity, Feed feed) {
		FeedViewFactory.context = activity;
		View view = FeedViewFactory.getFeedView(activity, feed);
		activity.setContentView(view);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) ((ViewGroup) view).getChildAt(0);
	}

	static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void bigImagePagerShowsEachPromotersTextsAndPages() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragViewPager pager = show(activity, feed("bigImg", UFPResType.TB_ITEM, "320x150"));
		assertEquals(4, pager.getAdapter().getCount());
		FeedPager first = (FeedPager) pager.findViewWithTag(0);
		assertEquals("Shirt", text(first, FeedRes.taobao_xp_title(activity)));
		// p1's numeric promoterPrice 99 prints as 99.0, while its string price 129.00 is shown as
		// given.
		assertEquals("\u00A5 99.0", text(first, FeedRes.taobao_xp_promoterPrice(activity)));
		assertEquals("\u00A5 129.00", text(first, FeedRes.taobao_xp_price(activity)));
		assertEquals("月销2310笔", text(first, FeedRes.taobao_xp_sell(activity)));

		pager.setCurrentItem(2);
		// Idling lets the pager lay out page 2 before it is looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		FeedPager third = (FeedPager) pager.findViewWithTag(2);
		assertEquals(2, pager.getCurrentItem());
		// p3 has no title, so its description fills the title; with no price, the whole price row
		// is gone.
		assertEquals("A cup", text(third, FeedRes.taobao_xp_title(activity)));
		assertEquals(View.GONE, third.findViewById(FeedRes.taobao_xp_root_price(activity)).getVisibility());
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void itemStripLaysItemsSideBySideScrollsOnDragAndTellsVisibleChildren() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LazyLoadView container = show(activity, feed("icon", UFPResType.TB_ITEM, null));
		DragHorizontalStrip strip = (DragHorizontalStrip) container.getChildAt(0);
		assertEquals(4, strip.getChildCount());
		FeedItemView second = (FeedItemView) strip.getChildAt(1);
		// Children sit left to right, each one margin after the previous one.
		assertEquals(strip.getChildAt(0).getRight() + strip.getLayoutMargin(), second.getLeft());
		// The fourth item starts at or past the strip's right edge, so only items 0 to 2 count as
		// visible.
		assertTrue(strip.getChildAt(3).getLeft() >= strip.getWidth());
		assertEquals(View.INVISIBLE, second.findViewById(FeedRes.taobao_xp_title(activity)).getVisibility());
		// p2 has no promoterPrice, so its price 59.00 appears in the promoter-price view, and sell
		// -1 leaves the sales text empty.
		assertEquals("\u00A5 59.00", text(second, FeedRes.taobao_xp_promoterPrice(activity)));
		assertEquals("", text(second, FeedRes.taobao_xp_sell(activity)));
		assertEquals(Arrays.asList(0, 1, 2), strip.getVisibleChild());

		final int[] range = new int[2];
		strip.setChildVisibleChanged(new AbsHorizontalStrip.OnChildVisibleChangedListener() {
			@Override
			public void onChildVisibleChanged(int first, int last) {
				range[0] = first;
				range[1] = last;
			}
		});
		// A leftward drag from x 200 to 20, 180 px in all, scrolls the strip so that items 1 to 3
		// are visible and the listener gets first 1, last 3.
		touch(strip, MotionEvent.ACTION_DOWN, 200, 10);
		touch(strip, MotionEvent.ACTION_MOVE, 150, 10);
		touch(strip, MotionEvent.ACTION_MOVE, 20, 10);
		touch(strip, MotionEvent.ACTION_UP, 20, 10);
		assertTrue(strip.getScrollX() > 0);
		assertEquals(Arrays.asList(1, 2, 3), strip.getVisibleChild());
		assertArrayEquals(new int[] { 1, 3 }, range);
	}

	@Test
	public void appStripShowsFourAppsAcross() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LazyLoadView container = show(activity, feed("icon", UFPResType.APP, null));
		DragHorizontalStrip strip = (DragHorizontalStrip) container.getChildAt(0);
		// With apps, all four items count as visible, and the last one uses the corner image.
		assertEquals(Arrays.asList(0, 1, 2, 3), strip.getVisibleChild());
		FeedItemViewApp last = (FeedItemViewApp) strip.getChildAt(3);
		assertTrue(last.isCornerImage);
		assertEquals("Pen", text(last, FeedRes.taobao_xp_title(activity)));
	}

	@Test
	public void smallImagePagersShowAppsAndItems() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragViewPager apps = show(activity, feed("smallImg", UFPResType.APP, "60x60"));
		FeedPagerSmallImgApp app = (FeedPagerSmallImgApp) apps.findViewWithTag(0);
		assertEquals("Shirt", text(app, FeedRes.taobao_xp_title(activity)));
		assertEquals("下载", text(app, FeedRes.taobao_xp_download(activity)));
		apps.setCurrentItem(3);
		assertEquals(3, apps.getCurrentItem());

		// show replaces the activity's content, so both feeds here reuse one activity.
		DragViewPager items = show(activity, feed("smallImg", UFPResType.TB_ITEM, "100x100"));
		assertEquals(4, items.getAdapter().getCount());
		FeedPagerSmallImgItem item = (FeedPagerSmallImgItem) items.findViewWithTag(0);
		assertEquals("\u00A5 99.0", text(item, FeedRes.taobao_xp_promoterPrice(activity)));
		// p1 has a price, so its tip_new view is hidden; p3 below has none and shows it.
		assertEquals(View.GONE, item.findViewById(FeedRes.taobao_xp_tip_new(activity)).getVisibility());
		items.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		FeedPagerSmallImgItem noPrice = (FeedPagerSmallImgItem) items.findViewWithTag(2);
		assertEquals(View.VISIBLE, noPrice.findViewById(FeedRes.taobao_xp_tip_new(activity)).getVisibility());
	}

	@Test
	public void styleWithoutBranchGivesEmptyView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FeedViewFactory.context = activity;
		// bigImg with TUAN maps to SINGLE_TUAN, and the factory returns an empty container for it.
		ViewGroup view = (ViewGroup) FeedViewFactory.getFeedView(activity, feed("bigImg", UFPResType.TUAN, null));
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void adapterStyleMapsLayoutAndType() {
		// A null or unknown layout gives SINGLE_BIGIMG whatever the type, and bigImg picks by
		// type. icon and smallImg give their TB variant only for TB_ITEM, with TUAN getting the
		// APP variant.
		assertEquals(Feed.STYLE.SINGLE_BIGIMG, FeedViewFactory.adapterStyle(null, null));
		assertEquals(Feed.STYLE.SINGLE_BIGIMG, FeedViewFactory.adapterStyle("grid", UFPResType.APP));
		assertEquals(Feed.STYLE.SINGLE_APP, FeedViewFactory.adapterStyle("bigImg", UFPResType.APP));
		assertEquals(Feed.STYLE.SINGLE_TUAN, FeedViewFactory.adapterStyle("bigImg", UFPResType.TUAN));
		assertEquals(Feed.STYLE.SINGLE_BIGIMG, FeedViewFactory.adapterStyle("bigImg", UFPResType.TB_ITEM));
		assertEquals(Feed.STYLE.GROUP_ICON_TB, FeedViewFactory.adapterStyle("icon", UFPResType.TB_ITEM));
		assertEquals(Feed.STYLE.GROUP_ICON_APP, FeedViewFactory.adapterStyle("icon", UFPResType.TUAN));
		assertEquals(Feed.STYLE.CUSTOM_STYLE_TB, FeedViewFactory.adapterStyle("smallImg", UFPResType.TB_ITEM));
		assertEquals(Feed.STYLE.CUSTOM_STYLE_APP, FeedViewFactory.adapterStyle("smallImg", UFPResType.TUAN));
	}

	/**
	 * Records what a dragged child asks of its parent.
	 */
	static class Parent extends FrameLayout {
		/**
		 * Null means the child never asked; the override skips super, so the request goes no
		 * further up.
		 */
		Boolean disallow;

		Parent(Activity activity) {
			super(activity);
		}

		@Override
		public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
			disallow = disallowIntercept;
		}
	}

	@Test
	public void dragViewsKeepOnlyHorizontalDrags() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View strip = View.inflate(activity, FeedRes.layout_taobao_xp_feed_horizontalstrip(activity), null);
		// The same gesture script runs on a strip and on a DragViewPager.
		for (View drag : new View[] { strip, new DragViewPager(activity) }) {
			Parent parent = new Parent(activity);
			parent.addView(drag);
			touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
			touch(drag, MotionEvent.ACTION_MOVE, 101, 101);
			// A down plus a one-pixel move already makes the child ask the parent not to
			// intercept.
			assertEquals(Boolean.TRUE, parent.disallow);
			touch(drag, MotionEvent.ACTION_MOVE, 160, 105);
			// A mainly horizontal move, dx 60 and dy 5, keeps that request.
			assertEquals(Boolean.TRUE, parent.disallow);
			touch(drag, MotionEvent.ACTION_UP, 160, 105);
			parent.disallow = null;
			touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
			touch(drag, MotionEvent.ACTION_MOVE, 105, 180);
			// A mainly vertical move, dx 5 and dy 80, must not ask, so the parent may take the
			// gesture.
			assertNotEquals(Boolean.TRUE, parent.disallow);
			touch(drag, MotionEvent.ACTION_CANCEL, 105, 180);
			touch(drag, MotionEvent.ACTION_DOWN, 100, 100);
			// After a cancel, a fresh horizontal drag asks again.
			touch(drag, MotionEvent.ACTION_MOVE, 160, 105);
			assertEquals(Boolean.TRUE, parent.disallow);
		}
	}

	@Test
	public void dragViewPagerStaysPutWhileScrollingIsOff() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragViewPager pager = new DragViewPager(activity);
		// A new DragViewPager ignores scrollTo until setScrollAble(true) is called.
		pager.scrollTo(50, 0);
		assertEquals(0, pager.getScrollX());
		pager.setScrollAble(true);
		pager.scrollTo(50, 0);
		assertEquals(50, pager.getScrollX());
	}
}
