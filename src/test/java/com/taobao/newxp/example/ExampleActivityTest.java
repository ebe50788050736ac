/*
 * Drives ExampleActivity against a StandIn server under Robolectric, pumping the main looper while
 * it polls. It waits for the feed view and the first report, then pages through every page,
 * waiting for one new report each and printing its texts. Finally it taps page 0 and checks the
 * started intent and the total number of records.
 */
package com.taobao.newxp.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.newxp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Runs README's example against the stand-in serving example/feed.json and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

	/**
	 * Depth-first concatenation of the non-empty TextView texts, each prefixed by a space; e.g.
	 * children "Shirt", "" and "99" give " Shirt 99".
	 */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().length() == 0 ? "" : " " + ((TextView) view).getText();
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	@Test
	public void showsTheSlotsFeedAndReportsEachPageShownOnce() throws Exception {
		final StandIn standIn = new StandIn("example/feed.json");
		// Set before the activity is built, because onCreate reads it.
		System.setProperty("example.server", standIn.url);
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				// The content is set only in onFeedLoaded, and exactly one record is expected
				// here, the report for the first page shown.
				return activity.findViewById(android.R.id.content) instanceof ViewGroup
						&& ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0
						&& standIn.records().size() == 1;
			}
		});
		ViewGroup feedView = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		final ViewPager pager = (ViewPager) feedView.getChildAt(0);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			StandIn.waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Page n must bring the count to n + 1, so each newly selected page adds
					// exactly one report.
					return standIn.records().size() == pager.getCurrentItem() + 1;
				}
			});
			System.out.println("page " + page + ":" + texts(pager.findViewWithTag(page)));
		}
		pager.setCurrentItem(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		long now = SystemClock.uptimeMillis();
		// A down and an up at one point, 50 ms apart, form a single tap for a gesture detector.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		System.out.println("tap on page 0 starts: " + intent.getAction() + " " + intent.getDataString());
		// Leaves time for any late report to be recorded before the list is printed and counted.
		Thread.sleep(300);
		for (String record : standIn.records())
			System.out.println("stand-in recorded: " + record);
		standIn.stop();

		assertEquals(3, standIn.records().size());
		assertEquals("http://item.taobao.com/item.htm?id=1001", intent.getDataString());
	}
}
