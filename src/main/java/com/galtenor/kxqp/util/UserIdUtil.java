/*
 * Resolves a user id by checking a static field, then the "userInfo" preferences, and otherwise
 * requesting one from a server and storing it. Both public getters return null on a miss and start
 * the fetch: getUid runs it on the caller's thread, and getUidAsync runs it on an IO pool. A later
 * call then picks up the stored id. The server reply is XML whose info tag carries a uid
 * attribute.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ads.device.AppInfoUtil;
import com.app.main.util.ApiConfig;
import com.app.main.util.HttpClient;

import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 生成并获取用户id
 */
public class UserIdUtil {
    /**
     * Serializes initUid so only one fetch runs at a time; the getters read cachedUid without it.
     */
    private static final Object lock = new Object();
    /**
     * Null or empty means unknown; it is filled from preferences or after a fetched id has been
     * committed.
     */
    public static String cachedUid = null;

    /**
     * Blocks on the network when nothing is stored, yet still returns null even if the fetch
     * succeeded, so callers must ask again.
     */
    public static String getUid(Context context) {
        if (!TextUtils.isEmpty(cachedUid)) {
            return cachedUid;
        }
        // MODE_MULTI_PROCESS exists only from Honeycomb on and makes the file reload, so an id
        // written by another process is seen.
        cachedUid = context.getSharedPreferences("userInfo",
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
                        ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);
        if (!TextUtils.isEmpty(cachedUid)) {
            return cachedUid;
        }
        initUid(context);
        return null;
    }

    public static String getUidAsync(final Context context) {
        if (!TextUtils.isEmpty(cachedUid)) {
            return cachedUid;
        }
        cachedUid = context.getSharedPreferences("userInfo",
                android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
                        ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS)
                .getString("uid", null);
        if (!TextUtils.isEmpty(cachedUid)) {
            return cachedUid;
        }
        // The fetch runs off the caller's thread; null is returned at once.
        ThreadPoolManager.executeIo(() -> {
            initUidInBackground(context);
        });
        return null;
    }

    private static void initUidInBackground(Context context) {
        initUid(context);
    }

    private static void initUid(Context context) {
        synchronized (lock) {
            String uid;
            SharedPreferences sp = context.getSharedPreferences("userInfo",
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB
                            ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
            // Rereading under the lock lets a thread that waited while another stored an id return
            // without a second request.
            uid = sp.getString("uid", "");
            if (!TextUtils.isEmpty(uid)) {
                return;
            }
            Map<String, Object> commonParamsWithCountry = RequestParamUtil.getCommonParamsWithCountry(context);
            commonParamsWithCountry.put("vc", AppInfoUtil.getTargetSdkVersion(context));
            commonParamsWithCountry.put("type", 4);
            commonParamsWithCountry.put("data", BaseGameUtil.getSDKDataParam(context));
            commonParamsWithCountry.put("issl", 0);
            String uidUrl = RequestParamUtil.buildSignedUrl(ApiConfig.genUserUrl, commonParamsWithCountry);
            Log.d("UserIdUtil", "initUid: url = " + uidUrl);
            try {
                String uidResult = HttpClient.get(uidUrl);
                Log.d("UserIdUtil", "initUid: " + uidResult);
                // An empty reply stores nothing, so the next getter call retries.
                if (TextUtils.isEmpty(uidResult)) {
                    return;
                }
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(uidResult));
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // With several info tags the last one wins, and a missing attribute
                            // yields null.
                            if ("info".equalsIgnoreCase(parser.getName())) {
                                uid = parser.getAttributeValue(null, "uid");
                                Log.d("UserIdUtil", "uid=" + uid);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
                // "0" is rejected, and commit writes synchronously before cachedUid is set.
                if (!TextUtils.isEmpty(uid) && !"0".equals(uid)) {
                    sp.edit().putString("uid", uid).commit();
                    cachedUid = uid;
                }
            } catch (Exception e) {
                Log.d("UserIdUtil", "getuser Exception:" + e);
                e.printStackTrace();
            }
        }
    }
}
