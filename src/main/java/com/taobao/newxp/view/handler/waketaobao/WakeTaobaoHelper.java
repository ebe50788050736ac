package com.taobao.newxp.view.handler.waketaobao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.munion.base.Log;
import com.taobao.newxp.common.AlimmContext;
import com.taobao.newxp.common.config.ConfigStore;
import com.taobao.newxp.common.config.VersionConfig;
import com.taobao.newxp.common.statistics.StatReporter;
import com.taobao.newxp.common.statistics.event.StatEvent;
import com.taobao.newxp.controller.ExchangeDataService;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WakeTaobaoHelper {
    public static final int VERSION_UNKNOWN = -1;
    public static final int VERSION_INVALID = -2;
    public static final int ERROR_CODE = -3;
    public static final int COLLECT_ITEM = 0;
    public static final int COLLECT_SHOP = 1;
    private static final String WAKE_URL_PREFIX = "taobao://bee.m.taobao.com/w?";

    public WakeTaobaoHelper() {
    }

    // The first rule whose pattern matches the url decides; the config is refreshed once it has expired.
    public static boolean canWake(String url, Context context) {
        WakeConfig wakeConfig = WakeConfigManager.getInstance().getConfig();
        // With no config yet, a refresh is requested and this call refuses to wake.
        if(wakeConfig == null) {
            resetConfig(context);
            return false;
        } else {
            boolean canWake = false;

            try {
                ArrayList<WakeRule> rules = wakeConfig.getRules();
                if(rules != null && rules.size() > 0) {
                    Iterator<WakeRule> iterator = rules.iterator();

                    while(iterator.hasNext()) {
                        WakeRule rule = iterator.next();
                        // Each rule's pattern is compiled on every call. An invalid pattern or a
                        // null url throws, and the exception is caught below, leaving canWake
                        // false.
                        Pattern urlPattern = Pattern.compile(rule.getUrlPattern());
                        Matcher matcher = urlPattern.matcher(url);
                        if(matcher.find()) {
                            // Times are epoch milliseconds. An unparsable value leaves 0, and an
                            // empty one sets no bound, so a start of "1000" with an empty end
                            // allows any time from 1000 on.
                            long startTime = 0L;
                            long endTime = 0L;

                            try {
                                startTime = Long.parseLong(rule.getStartTime());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                endTime = Long.parseLong(rule.getEndTime());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            long currentTime = System.currentTimeMillis();
                            Log.i("wake timestamp = " + currentTime + "starttime = " + startTime + "endtime = " + endTime);
                            boolean isInLimitedTime = true;
                            if(!TextUtils.isEmpty(rule.getStartTime()) && currentTime < startTime) {
                                isInLimitedTime = false;
                            }

                            if(!TextUtils.isEmpty(rule.getEndTime()) && currentTime > endTime) {
                                isInLimitedTime = false;
                            }

                            int minVersion = rule.getMinVersion();
                            if(isInLimitedTime && isVersionSupported(context, minVersion)) {
                                canWake = true;
                            }
                            // Only the first matching rule is considered, even when its time or
                            // version check fails.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The expiry check runs even when matching threw. An unparsable validDuration
                // counts as 0, so the config then expires as soon as its update time has passed.
                long validDuration = 0L;

                try {
                    validDuration = Long.parseLong(wakeConfig.getValidDuration());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(wakeConfig.getUpdateTime() + validDuration < System.currentTimeMillis()) {
                    resetConfig(context);
                }

            }

            return canWake;
        }
    }

    /**
     * The context is not used; the refresh goes through the WakeConfigManager singleton.
     */
    public static void resetConfig(Context context) {
        WakeConfigManager.getInstance().refreshConfig();
    }

    /**
     * Returns true only when an activity inside com.taobao.taobao handles the uri, so other apps
     * registered for the same scheme do not count.
     */
    public static boolean canResolveUri(String uri, Context context) {
        Intent intent = new Intent();
        Uri paramUri = Uri.parse(uri);
        intent.setPackage("com.taobao.taobao");
        intent.setData(paramUri);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * Treats the app as installed when an intent limited to its package resolves to an activity.
     */
    public static boolean isTaobaoInstalled(Context context) {
        Intent intent = new Intent();
        intent.setPackage("com.taobao.taobao");
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static int getTaobaoVersionCode(Context context) {
        // VERSION_UNKNOWN is returned when the package is missing or the lookup fails.
        int versionCode = VERSION_UNKNOWN;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo("com.taobao.taobao", 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static boolean isVersionSupported(Context context, int version) {
        if(isTaobaoInstalled(context)) {
            // A minimum of VERSION_UNKNOWN or 0 accepts any installed version.
            if(version == VERSION_UNKNOWN || version == 0) {
                return true;
            }

            // Example: a minimum of 500 with an installed version code of 480 fails. If the lookup
            // fails, the code is VERSION_UNKNOWN, which is below any positive minimum.
            if(getTaobaoVersionCode(context) >= version) {
                return true;
            }
        }

        return false;
    }

    public static boolean wakeTaobao(String source, Context context, Object... params) {
        boolean ret = false;
        StringBuffer wakeurl = null;

        try {
            // Version info is refreshed from the stored VersionConfig first, so the eid, appKey
            // and refPid read below reflect it.
            ExchangeDataService.getVerInfo().update(ConfigStore.get(VersionConfig.class));
            StringBuffer paramBuffer = new StringBuffer();
            // The f field is sent empty, and the whole block is later URL-encoded as the p
            // parameter.
            paramBuffer.append("e=").append(ExchangeDataService.getVerInfo().getEid()).append("&a=").append(ExchangeDataService.getVerInfo().getAppKey()).append("&refpid=").append(ExchangeDataService.getVerInfo().getRefPid()).append("&i=").append(AlimmContext.getAliContext().getAppUtils().getDeviceId()).append("&f=").append("&u=").append(AlimmContext.getAliContext().getAppUtils().getUserId()).append("&refer=").append(context.getPackageName()).append("&v=1.0");
            Log.i("p = " + paramBuffer.toString());
            Log.i("a = " + ExchangeDataService.getVerInfo().getAppKey());
            Uri uri = Uri.parse(source);
            // Collect URLs use host alimamasdk with path /itemCollect or /shopCollect. They return
            // from inside try while ret is still false, so no stat event is reported for them.
            if(uri != null && "alimamasdk".equalsIgnoreCase(uri.getHost()) && "/itemCollect".equalsIgnoreCase(uri.getPath())) {
                Log.i("item collect success");
                // The first extra argument, if there is one, is passed through as extra.
                return handleCollect(context, source, COLLECT_ITEM, uri.getQueryParameter("itemId"), params != null && params.length > 0?params[0]:null);
            }

            if(uri != null && "alimamasdk".equalsIgnoreCase(uri.getHost()) && "/shopCollect".equalsIgnoreCase(uri.getPath())) {
                Log.i("shopCollect collect success");
                return handleCollect(context, source, COLLECT_SHOP, uri.getQueryParameter("shopId"), params != null && params.length > 0?params[0]:null);
            }

            wakeurl = new StringBuffer();
            // Both values are UTF-8 URL-encoded so that their own ? and & characters do not break
            // the wake URL's query.
            wakeurl.append(WAKE_URL_PREFIX).append("url=").append(URLEncoder.encode(source, "utf-8")).append("&p=").append(URLEncoder.encode(paramBuffer.toString(), "utf-8"));
            // The signature covers the URL up to and including p, but not the s parameter itself.
            String signKey = md5Hex(wakeurl.toString());
            wakeurl.append("&s=" + URLEncoder.encode(signKey, "utf-8"));
            Log.i("wakeurl = " + wakeurl.toString());
            Uri target = Uri.parse(wakeurl.toString());
            Intent intent = new Intent();
            intent.setData(target);
            intent.setAction(Intent.ACTION_VIEW);
            // ret is set only after startActivity returns. If no activity handles the intent,
            // startActivity throws, the method returns false and the report is skipped.
            context.startActivity(intent);
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The launched wake URL is reported only on success; the empty-string fallback covers
            // a null buffer.
            if(ret) {
                StatEvent record = new StatEvent(0, 5);
                record.url = wakeurl != null?wakeurl.toString():"";
                StatReporter.getInstance().report(context, record);
            }

        }

        return ret;
    }

    private static boolean handleCollect(Context context, String url, int type, String id, Object extra) {
        return false;
    }

    private static String md5Hex(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes());
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with leading
            // zeros so the result is always 32 hex digits. For example, a digest starting with
            // 0x0a keeps its "0a".
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            Log.i("md5 error ....");
            // When MD5 is unavailable, this returns an empty string, so the s parameter is then
            // empty.
            return "";
        }
    }
}
