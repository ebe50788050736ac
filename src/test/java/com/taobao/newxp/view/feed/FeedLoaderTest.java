/*
 * Checks FeedLoader against a StandIn server. It covers an online load of slot 60002 with its
 * style and promoters, the reports that showing it produces, and failure for an unknown slot.
 * After the server stops, it checks the fallback to the snapshot kept from the online load, and
 * failure for a slot that was never loaded.
 */
package com.taobao.newxp.view.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.taobao.newxp.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {

	/**
	 * A one-slot holder the anonymous callback can write: a Feed on success, the slot id String on
	 * failure. load resets it, so the wait sees only this load's outcome.
	 */
	final Object[] result = new Object[1];

	void load(String slotId) throws Exception {
		result[0] = null;
		Application application = RuntimeEnvironment.getApplication();
		FeedLoader.load(application, slotId, new FeedLoader.Callback() {
			@Override
			public void onFeedLoaded(Feed feed) {
				result[0] = feed;
			}

			@Override
			public void onFeedFailed(String slotId) {
				result[0] = slotId;
			}
		});
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
	}

	@Test
	public void loadsSlotThenFallsBackToItsSnapshotOrFailsWhenServerIsDown() throws Exception {
		final StandIn standIn = new StandIn("example/feed.json");
		load("60002");
		Feed online = (Feed) result[0];
		assertTrue(online.existOnlineFeed());
		assertEquals(Feed.STYLE.GROUP_ICON_APP, online.getStyle());
		assertEquals(4, online.getPromoters().size());
		assertEquals("Weather", online.getPromoters().get(1).title);
		FeedViewFactoryTest.show(Robolectric.buildActivity(Activity.class).setup().get(), online);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return standIn.records().size() == 4;
			}
		});
		// The sleep and the second count make sure no fifth report arrives late.
		Thread.sleep(200);
		String records = standIn.records().toString();
		assertEquals(4, standIn.records().size());
		// Each report carries a single id, one for each promoter from a1 to a4.
		for (String id : new String[] { "a1", "a2", "a3", "a4" })
			assertTrue(records.contains("\"ids\": [\"" + id + "\"]"));
		load("no-such-slot");
		assertEquals("no-such-slot", result[0]);
		standIn.stop();

		// With the server down, the result must come from the snapshot saved by the first load.
		load("60002");
		Feed cached = (Feed) result[0];
		assertFalse(cached.existOnlineFeed());
		assertTrue(cached.existCacheFeed());
		assertEquals(Feed.STYLE.GROUP_ICON_APP, cached.getStyle());
		assertEquals("Weather", cached.getPromoters().get(1).title);
		load("never-loaded");
		assertEquals("never-loaded", result[0]);
	}
}
