package com.taobao.newxp.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taobao.munion.base.Log;
import com.taobao.newxp.Promoter;
import com.taobao.newxp.common.ExchangeConstants;
import com.taobao.newxp.view.handler.waketaobao.WakeTaobaoHelper;

/**
 * Opens a promoter's url.
 */
public class ClickHandler {

	/**
	 * download is true only from an app's download button: the url then goes to the system
	 * DownloadManager. Otherwise the shopping app is woken where a wake rule allows the url, and
	 * the url opens with ACTION_VIEW where it does not. Returns false when nothing could open it.
	 */
	public static boolean handleClick(Promoter promoter, Context context, ExchangeDataService service, boolean download) {
		Uri uri = Uri.parse(promoter.url);
		try {
			if (download) {
				DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				manager.enqueue(new DownloadManager.Request(uri).setTitle(promoter.title));
				return true;
			}
			if (WakeTaobaoHelper.canWake(promoter.url, context) && WakeTaobaoHelper.wakeTaobao(promoter.url, context))
				return true;
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!(context instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(ExchangeConstants.LOG_TAG, "no activity opens " + promoter.url, e);
		} catch (IllegalArgumentException e) {
			Log.e(ExchangeConstants.LOG_TAG, "cannot download " + promoter.url, e);
		}
		return false;
	}
}
