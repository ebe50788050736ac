/*
 * Drives WakeTaobaoHelper under Robolectric: a package with a VIEW-handling activity is
 * registered, the RULES JSON is written to a temp file handed to StandIn, and the
 * WakeConfigManager singleton's config is set by reflection. The tests poll until a config arrives
 * before checking canWake, and check the taobao url and the report that wakeTaobao produces.
 */
package com.taobao.newxp.view.handler.waketaobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.taobao.newxp.StandIn;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.common.config.ConfigStore;
import com.taobao.newxp.common.config.VersionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WakeTaobaoHelperTest {

	/**
	 * The dot is escaped twice, once for Java and once for JSON, so the parsed regex matches a
	 * literal dot; the last pattern also matches the first three hosts, so their own results show
	 * that the first matching rule decides.
	 */
	static final String RULES = "{wake: {valid_duration: '3600000', rules: ["
			+ "{url_pattern: 'allow\\\\.example', start_time: '', end_time: '', min_version: 0},"
			+ "{url_pattern: 'ended\\\\.example', start_time: '', end_time: '1000', min_version: 0},"
			+ "{url_pattern: 'newer\\\\.example', start_time: '', end_time: '', min_version: 101},"
			+ "{url_pattern: 'example', start_time: '', end_time: '', min_version: 100}]}}";

	/**
	 * Registers the package with the given version code plus an activity whose VIEW/DEFAULT filter
	 * lets a view intent resolve to it.
	 */
	public static void installShoppingApp(Context context, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.taobao.taobao";
		info.versionCode = versionCode;
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName component = new ComponentName("com.taobao.taobao", "com.taobao.taobao.Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	static StandIn standIn() throws Exception {
		File data = File.createTempFile("wake", ".json");
		Files.write(data.toPath(), new org.json.JSONObject(RULES).toString().getBytes("UTF-8"));
		return new StandIn(data.getPath());
	}

	/**
	 * Writes the manager's private config field directly; passing null makes canWake refuse, as
	 * the first test checks, until a config arrives.
	 */
	public static void setConfig(WakeConfig config) throws Exception {
		Field field = WakeConfigManager.class.getDeclaredField("config");
		field.setAccessible(true);
		field.set(WakeConfigManager.getInstance(), config);
	}

	/**
	 * Polls through StandIn.waitFor until the manager holds a config whose update time exceeds
	 * after.
	 */
	static void waitForConfig(final long after) throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				WakeConfig config = WakeConfigManager.getInstance().getConfig();
				return config != null && config.getUpdateTime() > after;
			}
		});
	}

	@Test
	public void firstMatchingRuleDecidesOnceConfigHasArrived() throws Exception {
		StandIn standIn = standIn();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		installShoppingApp(activity, 100);
		setConfig(null);
		assertFalse(WakeTaobaoHelper.canWake("http://allow.example/1", activity));
		waitForConfig(0);
		assertTrue(WakeTaobaoHelper.canWake("http://allow.example/1", activity));
		// ended.example stops at end_time 1000 and newer.example needs version 101 against the
		// installed 100; neither falls through to the catch-all rule.
		assertFalse(WakeTaobaoHelper.canWake("http://ended.example/1", activity));
		assertFalse(WakeTaobaoHelper.canWake("http://newer.example/1", activity));
		assertTrue(WakeTaobaoHelper.canWake("http://any.example/1", activity));
		// No pattern matches shop.test, so it is refused.
		assertFalse(WakeTaobaoHelper.canWake("http://shop.test/1", activity));
		standIn.stop();
	}

	@Test
	public void configPastItsValidDurationIsFetchedAgain() throws Exception {
		StandIn standIn = standIn();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		installShoppingApp(activity, 100);
		// The empty rule list makes allow.example refused until a config with update time above 1
		// replaces this one.
		setConfig(new WakeConfig(new ArrayList<WakeRule>(), "1000", 1));
		assertFalse(WakeTaobaoHelper.canWake("http://allow.example/1", activity));
		waitForConfig(1);
		assertTrue(WakeTaobaoHelper.canWake("http://allow.example/1", activity));
		standIn.stop();
	}

	@Test
	public void wakeTaobaoOpensSignedUrlAndReportsIt() throws Exception {
		final StandIn standIn = standIn();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlimmContext.init(activity);
		VersionConfig version = new VersionConfig();
		version.eid = "e-1";
		version.appKey = "key-1";
		version.refPid = "mm_9";
		ConfigStore.put(version);

		// The version fields set above become the e, a and refpid values checked in the p
		// parameter.
		assertTrue(WakeTaobaoHelper.wakeTaobao("http://allow.example/1?a=b", activity));
		final String url = shadowOf(activity).getNextStartedActivity().getDataString();
		Uri uri = Uri.parse(url);
		assertEquals("taobao", uri.getScheme());
		assertEquals("http://allow.example/1?a=b", uri.getQueryParameter("url"));
		AlimmContext.AppUtils utils = AlimmContext.getAliContext().getAppUtils();
		assertEquals("e=e-1&a=key-1&refpid=mm_9&i=" + utils.getDeviceId() + "&f=&u=" + utils.getUserId() + "&refer="
				+ activity.getPackageName() + "&v=1.0", uri.getQueryParameter("p"));
		// The s parameter is the MD5 of the whole url up to, but not including, "&s=".
		assertEquals(SignUtils.md5Hex(url.substring(0, url.indexOf("&s="))), uri.getQueryParameter("s"));
		// Waits until StandIn has recorded a JSON body whose url field is the exact opened url,
		// proving the open was reported.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return standIn.records().toString().contains("\"url\": \"" + url + "\"");
			}
		});
		standIn.stop();
	}
}
