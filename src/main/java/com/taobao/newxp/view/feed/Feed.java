/*
 * Holds one ad slot's feed data as up to two FeedSnapshots, one online and one cached. The first
 * call to getStyle, getPromoters or getDataService picks the active snapshot and prefers the
 * online one. That choice is kept, so both setters must run before those getters. FeedParams saves
 * the request fields needed to rebuild an ExchangeDataService later.
 */
package com.taobao.newxp.view.feed;

import android.content.Context;

import com.taobao.munion.base.Log;
import com.taobao.newxp.ModuleResolver;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.controller.ExchangeDataService;
import com.taobao.newxp.net.MMEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Feed {
	
	private static final String TAG = Feed.class.getName();
	
	public enum STYLE {
		/**
		 * 素材单图广告
		 * */
		SINGLE_BIGIMG,
		/**
		 * 应用下载单图
		 * */
		SINGLE_APP,
		/**
		 * 团购单图
		 * */
		SINGLE_TUAN,
		/**
		 * 应用图标分组广告
		 * */
		GROUP_ICON_APP,
		/**
		 * 淘宝商品分组广告
		 * */
		GROUP_ICON_TB,

		/**
		 * 应用自定义merge样式
		 * */
		CUSTOM_STYLE_APP,

		/**
		 * 淘宝自定义merge样式
		 * */
		CUSTOM_STYLE_TB
	}

	/**
	 * chooseFeed sets activeFeed once and nothing here resets it. A snapshot set after that choice
	 * is therefore never seen by the getters.
	 */
	private FeedSnapshot onlineFeed, cacheFeed, activeFeed;
	private Object tag;
	private boolean scrollAble = true;
	private String slotId;
	private ExchangeDataService dataService;
	

	
	/**
	 * Starts empty; cleanReportFlag empties it again.
	 */
	protected Set<Integer> reportedPositions = new HashSet<Integer>();
	
	public void cleanReportFlag() {
		reportedPositions.clear();
	}
	
	public Feed(String slotId) {
		this.slotId = slotId;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setScrollAble(boolean scrollAble) {
		this.scrollAble = scrollAble;
	}
	
	public STYLE getStyle() {		
		chooseFeed();
		return activeFeed == null ? null : activeFeed.style;
	}

	/**
	 * If both snapshots are null, activeFeed stays null and the next call tries again. Until then
	 * getStyle and getPromoters return null.
	 */
	private void chooseFeed() {
		if (activeFeed == null) {
			if (onlineFeed != null) {
				activeFeed = onlineFeed;
				Log.i("正在使用Online Feed.");
			} else {
				activeFeed=cacheFeed;
				Log.i("正在使用Cache Feed.");
			}
		}
	}

	public boolean existOnlineFeed() {
		return onlineFeed != null;
	}

	public boolean existCacheFeed() {
		return cacheFeed != null;
	}

	public Object getTag() {
		return tag;
	}

	public List<Promoter> getPromoters() {
		chooseFeed();
		return activeFeed == null ? null : activeFeed.promoters;
	}

	public boolean isScrollAble() {
		return scrollAble;
	}

	public String getSlotId() {
		return slotId;
	}

	protected void setCacheFeed(FeedSnapshot cacheFeed) {
		this.cacheFeed = cacheFeed;
	}

	protected void setOnlineFeed(FeedSnapshot onlineFeed) {
		this.onlineFeed = onlineFeed;
	}
	
	/**
	 * The service is built once from the active snapshot's params and cached. Later calls return
	 * the same instance, whatever Context they pass.
	 */
	public ExchangeDataService getDataService(Context context) {
		this.chooseFeed();
		if (dataService == null)
			dataService = activeFeed.params.createService(context);
		
		return dataService;
	}

	/**
	 * A fixed record of one fetch: the style derived from the entity's displayType and resType,
	 * the promoter list, and the request params copied from the service.
	 */
	static class FeedSnapshot {
		final STYLE style;
		final List<Promoter> promoters;
		final FeedParams params;
		
		FeedSnapshot(List<Promoter> promoters,ExchangeDataService dataService){			
			this.style= FeedViewFactory.adapterStyle(dataService.getEntity().displayType,dataService.getEntity().resType);
			this.promoters=promoters;	
			params=new FeedParams(dataService);
		}
	}

	static class FeedParams {
		private String sid, psid, appKey, slotId, module,landingSize;
		private int layoutType;
		private FeedParams(){
			
		}
		FeedParams(ExchangeDataService dataService){
			MMEntity entity=dataService.getEntity();
			this.sid=entity.sid;
			this.psid=entity.psid;
			this.appKey=entity.appkey;
			this.slotId=entity.slotId;
			this.module=entity.module.toString();
			this.layoutType=entity.layoutType;
			this.landingSize=entity.landing_size;
		}
		
		/**
		 * Builds a new service for the saved slot and writes the saved fields back into its
		 * entity. The module is stored as a string and turned back into a module by
		 * ModuleResolver. The service keeps the application context, not the Context passed in.
		 */
		public ExchangeDataService createService(Context context) {
			ExchangeDataService dataService=new ExchangeDataService(slotId);
			dataService.mContext=context.getApplicationContext();
			MMEntity entity=dataService.getEntity();
			entity.slotId=slotId;
			entity.sid=sid;
			entity.psid=psid;
			entity.appkey=appKey;
			entity.module=ModuleResolver.resolve(module);
			entity.layoutType=layoutType;
			entity.landing_size=landingSize;
			
			
			return dataService;
		}

		/**
		 * Output looks like {sid:a,psid:b,app_key:c,slot_id:d,module:e,layouType:1}; landingSize
		 * is not included.
		 */
		public String describe() {
			StringBuilder sb=new StringBuilder();
			sb.append("{");
			sb.append("sid:");
			sb.append(sid);
			sb.append(",");
			sb.append("psid:");
			sb.append(psid);
			sb.append(",");
			sb.append("app_key:");
			sb.append(appKey);
			sb.append(",");
			sb.append("slot_id:");
			sb.append(slotId);
			sb.append(",");
			sb.append("module:");
			sb.append(module);
			sb.append(",");
			sb.append("layouType:");
			sb.append(layoutType);
			sb.append("}");
			return sb.toString();
		}
		
		/**
		 * Fills a new object and leaves this one unchanged. Missing keys become empty strings or
		 * 0, landingSize stays null, and malformed JSON is logged and returns null.
		 */
		public FeedParams fromJson(String json) {
			FeedParams params=new FeedParams();
			try {
				JSONObject data=new JSONObject(json);
				params.sid=data.optString("sid");
				params.psid=data.optString("psid");
				params.appKey=data.optString("app_key");
				params.slotId=data.optString("slot_id");
				params.module=data.optString("module");
				params.layoutType=data.optInt("layoutType");
				return params;
			} catch (JSONException e) {
				Log.e(ExchangeConstants.LOG_TAG, "", e);
			}
			return null;
		}
	}
}
