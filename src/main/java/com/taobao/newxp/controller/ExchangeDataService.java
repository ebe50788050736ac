/*
 * Holds one slot's MMEntity and talks to the ad server for it. requestDataAsyn fetches the slot's
 * answer on HttpUtils.EXECUTOR, parse fills the entity and stores a fresh VersionConfig, and the
 * promoters reach the receiver on the main thread. reportImpression sends the sid and psid that
 * parse set. clickOnPromoter passes this service on to ClickHandler. The static VerInfo is shared
 * by all instances, and only update changes its fields.
 */
package com.taobao.newxp.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taobao.munion.base.Log;
import com.taobao.newxp.ModuleResolver;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.UFPResType;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.common.config.ConfigStore;
import com.taobao.newxp.common.config.VersionConfig;
import com.taobao.newxp.net.HttpUtils;
import com.taobao.newxp.net.MMEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A slot's link to the ad server: its answer, impressions and clicks.
 */
public class ExchangeDataService {

	public Context mContext;
	private final MMEntity entity = new MMEntity();
	/**
	 * One VerInfo for the whole process; it keeps whatever VersionConfig was last passed to
	 * update.
	 */
	private static final VerInfo verInfo = new VerInfo();

	public ExchangeDataService(String slotId) {
		entity.slotId = slotId;
	}

	public MMEntity getEntity() {
		return entity;
	}

	public static VerInfo getVerInfo() {
		return verInfo;
	}

	/**
	 * Hears that a click could not be opened.
	 */
	public interface ClickErrorListener {
		void onError(Promoter promoter);
	}

	/**
	 * Gets the slot's promoters on the main thread, or null when the server failed.
	 */
	public interface DataReceiver {
		void onDataReceived(List<Promoter> promoters);
	}

	/**
	 * Asks the server for the slot's answer in the background and fills the entity from it.
	 */
	public void requestDataAsyn(final DataReceiver receiver) {
		// The handler is created on the calling thread but bound to the main looper, so the result
		// is posted to the main thread whichever thread calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		HttpUtils.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				List<Promoter> promoters = null;
				try {
					// The slot id is URL-encoded as UTF-8 so characters such as & or spaces cannot
					// break the query; an answer other than 200 throws from HttpUtils.get.
					byte[] answer = HttpUtils.get(HttpUtils.url("/slot?id=" + URLEncoder.encode(entity.slotId, "UTF-8")));
					promoters = parse(new JSONObject(new String(answer, "UTF-8")));
				} catch (Exception e) {
					Log.e(ExchangeConstants.LOG_TAG, "slot " + entity.slotId + " failed", e);
				}
				final List<Promoter> result = promoters;
				handler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onDataReceived(result);
					}
				});
			}
		});
	}

	private List<Promoter> parse(JSONObject data) throws JSONException {
		entity.sid = data.optString("sid");
		entity.psid = data.optString("psid");
		entity.appkey = data.optString("app_key");
		// A missing module keeps the current one, FEED at first; a name that is no module throws
		// and fails the whole answer.
		entity.module = ModuleResolver.resolve(data.optString("module", entity.module.toString()));
		entity.layoutType = data.optInt("layoutType");
		entity.landing_size = data.optString("landing_size");
		entity.displayType = data.optString("displayType");
		// resType is required: getString throws when it is absent, and valueOf throws on a name
		// that is no UFPResType.
		entity.resType = UFPResType.valueOf(data.getString("resType"));

		VersionConfig config = new VersionConfig();
		config.eid = data.optString("eid");
		config.appKey = entity.appkey;
		config.refPid = data.optString("refpid");
		// ConfigStore keeps one config per class, so this replaces the process-wide VersionConfig
		// and the slot answered last wins across all slots.
		ConfigStore.put(config);

		List<Promoter> promoters = new ArrayList<Promoter>();
		// A missing promoters array throws; an empty one gives an empty list, not null.
		JSONArray list = data.getJSONArray("promoters");
		for (int i = 0; i < list.length(); i++)
			promoters.add(new Promoter(list.getJSONObject(i)));
		return promoters;
	}

	/**
	 * Tells the server that these promoters were shown.
	 */
	public void reportImpression(Promoter[] promoters) {
		try {
			JSONArray ids = new JSONArray();
			for (Promoter promoter : promoters)
				ids.put(promoter.id);
			JSONObject report = new JSONObject();
			report.put("slot_id", entity.slotId);
			report.put("sid", entity.sid);
			report.put("psid", entity.psid);
			report.put("ids", ids);
			HttpUtils.post("/report/impression", report);
		} catch (JSONException e) {
			Log.e(ExchangeConstants.LOG_TAG, "", e);
		}
	}

	public void clickOnPromoter(Activity activity, Promoter promoter, ClickErrorListener listener) {
		// handleClick is called without download, so it either wakes the shopping app or opens the
		// url. The listener hears only when that returns false, and a null listener is allowed.
		if (!ClickHandler.handleClick(promoter, activity, this, false) && listener != null)
			listener.onError(promoter);
	}

	/**
	 * The version info that waking the shopping app sends, taken from the stored VersionConfig.
	 */
	public static class VerInfo {
		private String eid, appKey, refPid;

		public synchronized void update(VersionConfig config) {
			// A null config, as ConfigStore returns before any answer has been parsed, leaves the
			// fields as they were.
			if (config != null) {
				eid = config.eid;
				appKey = config.appKey;
				refPid = config.refPid;
			}
		}

		public synchronized String getEid() {
			return eid;
		}

		public synchronized String getAppKey() {
			return appKey;
		}

		public synchronized String getRefPid() {
			return refPid;
		}
	}
}
