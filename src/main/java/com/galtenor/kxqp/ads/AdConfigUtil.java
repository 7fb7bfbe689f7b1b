/*
 * Fetches the ad configuration from a server and caches it in the multi-process "adSwitcher"
 * SharedPreferences file. queryAdSwitcherNew builds a GET query from app, device, locale and CPU
 * details. The query also carries a JSON list of supported ad platforms built by getSupportPlat.
 * It then downloads an XML reply and walks it with a pull parser, writing each recognised tag's
 * attributes under key prefixes from InitFactory.getPref. Slot counts for bar, child and splash
 * entries are tracked while parsing and saved as b_total, ch_total and sp_total. A static flag
 * makes a call that arrives while a query is under way return at once, and a clear signal from
 * AdClearChecker wipes the cache instead of querying.
 */
package com.galtenor.kxqp.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.app.base.HttpClient;
import com.app.base.PackageUtil;
import com.app.base.common.AbTestUtil;
import com.app.base.common.ServerUrls;
import com.app.base.common.SharedPrefsWriter;
import com.app.base.common.SystemPropertyUtil;
import com.app.base.common.config.AdClearChecker;
import com.app.base.common.util.AppInfoUtil;
import com.app.base.common.util.LocaleUtil;
import com.app.base.common.util.StrEncoder;
import com.app.base.device.DeviceIdUtil;
import com.app.base.device.SdkInfoUtil;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Obtained through getInstance; apart from the integer pattern it keeps no per-instance state, and
 * everything it produces ends up in preferences or in InitFactory's static counts.
 */
public class AdConfigUtil {
    /**
     * Accepts an optional sign followed by zero or more digits, so a lone "+" or "-" passes here,
     * then fails in parseInt and falls back to the default in getNumberValue.
     */
    private Pattern patternInt = Pattern.compile("^[-\\+]?[\\d]*$");
    private static AdConfigUtil sAdConfigUtil;
    /**
     * Static, so it is shared across all instances; it is set at the start of a query and cleared
     * at the end of queryAdSwitcherNew.
     */
    private static boolean mQuerying = false;
    private static final String TAG = "AdConfigUtil";
    /**
     * Written as the banner, splash and reward values of an entry in the supported-platform list.
     */
    private static final int NOT_SUPPORT = 0;
    private static final int SUPPORT = 1;

    private AdConfigUtil() {
    }

    /**
     * 未安装 Facebook 客户端时，类型 8 改为类型 9
     */
    private int changeAdType(Context context, int value) {
        // Only 8 can change: it stays 8 when the package checked below is installed and becomes 9
        // otherwise. For example, con=8 with that package absent is stored as 9, while any other
        // value, including -1 for a missing attribute, passes through unchanged.
        if (value == 8) {
            boolean installed = PackageUtil.isAppInstalled(context, "com.facebook.katana");
            Log.d(TAG, "initFactory: appInstalled = " + installed);
            if (installed) {
                //don't change plat type
            } else {
                value = 9;
            }
        }
        return value;
    }

    /**
     * Same entry as the four-argument form but with reward set to NOT_SUPPORT; used for platform
     * 58 in getSupportPlat.
     */
    private JSONObject getAdPlatStatus(int plat, int banner, int splash) {
        return getAdPlatStatus(plat, banner, splash, NOT_SUPPORT);
    }

    /**
     * Returns an object with AdPlat, banner, splash and reward keys, or null if building it
     * throws; putToJsonArray then drops the null, so the platform is left out of the list instead
     * of appearing as null.
     */
    private JSONObject getAdPlatStatus(int plat, int banner, int splash, int reward) {
        try {
            JSONObject platStatus = new JSONObject();
            platStatus.put("AdPlat", plat);
            platStatus.put("banner", banner);
            platStatus.put("splash", splash);
            platStatus.put("reward", reward);
            return platStatus;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the instance on the first call and hands back that same instance afterwards.
     */
    public static AdConfigUtil getInstance() {
        if (sAdConfigUtil == null) {
            synchronized (AdConfigUtil.class) {
                sAdConfigUtil = new AdConfigUtil();
            }
        }
        return sAdConfigUtil;
    }

    /**
     * Defaults to -1, so a missing or non-numeric attribute is stored as -1.
     */
    private int getNumberValue(String countText) {
        return getNumberValue(countText, -1);
    }

    private int getNumberValue(String numberText, int defValue) {
        int count = defValue;
        // Returns defValue for null, empty, sign-only or non-integer text and for values beyond
        // int range; e.g. "12" gives 12, "1.5" fails the pattern, and "99999999999" matches but
        // overflows parseInt, both giving defValue.
        if ((!TextUtils.isEmpty(numberText)) && patternInt.matcher(numberText).matches()) {
            try {
                count = Integer.parseInt(numberText);
            } catch (NumberFormatException e) {
                count = defValue;
            }
        }

        return count;
    }

    private void putToJsonArray(JSONArray arry, JSONObject adPlatStatus) {
        if (adPlatStatus != null) {
            arry.put(adPlatStatus);
        }
    }

    /**
     * Removes the bare prefix key plus its con, pos, bid and flag suffixes, each in its own
     * commit; other suffixes written during parsing, such as con2, con3, scti, time or title, are
     * not touched.
     */
    private void removeDataByPref(SharedPreferences sp, String pref) {
        sp.edit().remove(pref).commit();
        sp.edit().remove(pref + "con").commit();
        sp.edit().remove(pref + "pos").commit();
        sp.edit().remove(pref + "bid").commit();
        sp.edit().remove(pref + "flag").commit();
    }

    //获取当前支持的平台
    public String getSupportPlat(Context context) {
        // Lists platforms 9 and 51 with banner, splash and reward support and 58 with banner and
        // splash only; the JSON array string is later encoded into the support_ad_plat query
        // parameter.
        JSONArray supportArry = new JSONArray();
        JSONObject fbStatus = getAdPlatStatus(9, SUPPORT, SUPPORT, SUPPORT);
        putToJsonArray(supportArry, fbStatus);
        JSONObject adxStatus = getAdPlatStatus(51, SUPPORT, SUPPORT, SUPPORT);
        putToJsonArray(supportArry, adxStatus);
        JSONObject optimoveStatus = getAdPlatStatus(58, SUPPORT, SUPPORT);
        putToJsonArray(supportArry, optimoveStatus);
        return supportArry.toString();
    }

    /**
     * 检测广告开关
     *
     * @param context
     */
    public void queryAdSwitcherNew(Context context) {
        // When the checker asks for a clear, every key in adSwitcher is removed and no query is
        // made on this call; mQuerying is left unchanged on this path.
        boolean shouldClear = AdClearChecker.getInstance().shouldClear(context);
        SharedPreferences sp = context.getSharedPreferences("adSwitcher",
                Context.MODE_MULTI_PROCESS);

        //是否需要删除缓存的AB案例值
        if (shouldClear) {
            sp.edit().clear().commit();
            return;
        }

        //檢查是否正在查詢廣告配置
        if (mQuerying) {
            // A query already in progress has set the flag, so this call skips fetching entirely.
            return;
        }

        //开始查询
        mQuerying = true;

        Log.d(TAG, "feng:query entered");
        // Values from the app-info helpers are appended as returned, while the build and CPU
        // strings in the try block below are URL-encoded.
        StringBuilder sb = new StringBuilder(ServerUrls.BASE_URL);
        sb.append("?sdkver=").append(SdkInfoUtil.getSdkVer(context));
        sb.append("&vc=").append(
                AppInfoUtil.getVersionCode(context));
        sb.append("&vn=").append(
                AppInfoUtil.getVersionName(context));
        sb.append("&compver=").append(
                AppInfoUtil.getCompVersion(context));
        sb.append("&mainver=").append(
                AppInfoUtil.getMainVersion(context));
        sb.append("&chid=").append(
                AppInfoUtil.getChannelId(context));
        sb.append("&subchid=").append(
                AppInfoUtil.getSubChannelId(context));

        String uuidStr = HttpClient.getInstance().getUserInfo(context)
                .getUid();
        // A null uid leaves the parameter out entirely, whereas null imei or imsi is still sent,
        // as an empty value.
        if (uuidStr != null) sb.append("&uid=").append(uuidStr);
        sb.append("&type=").append(
                AppInfoUtil.getType(context));
        String imei = DeviceIdUtil.getImei(context);
        sb.append("&imei=").append(imei == null ? "" : imei);
        String imsi = DeviceIdUtil.getImsi(context);
        sb.append("&imsi=").append(imsi == null ? "" : imsi);
        sb.append("&pkg=").append(context.getPackageName());
        sb.append("&api=").append(Build.VERSION.SDK_INT);
        sb.append("&release=").append(Build.VERSION.RELEASE);
        // URLEncoder encodes spaces as '+', so each result has '+' replaced by %20; a literal plus
        // is already %2B and is unaffected. If any encoding throws, the remaining parameters in
        // this block are skipped and the URL goes out without them.
        try {
            sb.append("&abi=").append(URLEncoder.encode(Build.CPU_ABI,
                    "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abi2=").append(URLEncoder.encode(Build.CPU_ABI2,
                    "UTF-8").replaceAll("\\+", "%20"));

            String mAbilist = SystemPropertyUtil.get("ro.product.cpu.abilist");
            sb.append("&abilist=").append(URLEncoder.encode(mAbilist,
                    "UTF-8").replaceAll("\\+", "%20"));

            String mAbilist32 = SystemPropertyUtil.get("ro.product.cpu.abilist32");
            sb.append("&abilist32=").append(URLEncoder.encode(mAbilist32,
                    "UTF-8").replaceAll("\\+", "%20"));

            String mAbilist64 = SystemPropertyUtil.get("ro.product.cpu.abilist64");
            sb.append("&abilist64=").append(URLEncoder.encode(mAbilist64,
                    "UTF-8").replaceAll("\\+", "%20"));

            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND,
                    "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=").append(URLEncoder.encode(Build.MANUFACTURER,
                    "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL,
                    "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&product=")
                    .append(URLEncoder.encode(Build.PRODUCT,
                            "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }
        sb.append("&apl=").append("baidu;wdj");
        sb.append("&mainSplashSupportMin=")
                .append(1);
        sb.append("&support=").append(3);

        // AB测试分支获取
        sb.append("&abBranch=").append(AbTestUtil.getBranch(context));
        // 判断广告平台支持的类型
        sb.append("&support_ad_plat=").append(StrEncoder.encode(getSupportPlat(context)));

        // 国家代码信息
        sb.append("&countryCode=").append(LocaleUtil.getCountryCode(context));
        sb.append("&localeCountryCode=").append(LocaleUtil.getLocaleCountryCode());

        try {
            String getURL = sb.toString();
            Log.d(TAG, "queryAdSwitcherNew:-----getURL = " + getURL);
            // Two limits of 15000 ms are passed along with the URL.
            String xmlStr = HttpClient.get(getURL, false,
                    15 * 1000, 15 * 1000);

            Log.d(TAG, "qasNew xml=" + xmlStr);
            ByteArrayInputStream inputStream = null;
            if (!TextUtils.isEmpty(xmlStr)) {
                inputStream = new ByteArrayInputStream(xmlStr.getBytes());
            }
            XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
            parser.setInput(inputStream, "UTF-8"); // 设置输入流 并指明编码方式

            int eventType = parser.getEventType();

            // Per-reply counters: spTotal for splash slots, blTotal for bar slots and chTotal for
            // child slots; bTotal receives the bar count stored by the previous query when a bar
            // tag opens.
            int spTotal = 0, blTotal = 0, bTotal = 0, chTotal = 0;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname;

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        tagname = parser.getName();
                        Log.d(TAG, "queryAdSwitcherNew: name = " + tagname);
                        // Stores the dispatch weight under the package name itself and the title
                        // index under name plus "ti". Nothing is written if any of the three
                        // attributes is missing or either number fails to parse, since both parses
                        // run before the first write.
                        if ("adpl".equalsIgnoreCase(tagname)) {
                            String packageName = parser.getAttributeValue(null, "pn");
                            String dispatchWeight = parser.getAttributeValue(null, "dis");
                            String titleIndex = parser.getAttributeValue(null, "ti");
                            if (dispatchWeight != null && packageName != null && titleIndex != null) {
                                try {
                                    int dis = Integer.parseInt(dispatchWeight);
                                    int ti = Integer.parseInt(titleIndex);
                                    sp.edit().putInt(packageName, dis).commit();
                                    sp.edit().putInt(packageName + "ti", ti).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if ("bar".equals(tagname)) {
                            // Reads the previous query's bar count into both the local bTotal and
                            // InitFactory.b_total; the loop after parsing uses it to remove bar
                            // slots this reply no longer fills.
                            bTotal = InitFactory.b_total = sp.getInt("b_total", 0);
                            Log.v(TAG, "bTotal:" + InitFactory.b_total);
                        }
                        else if ("ch".equals(tagname)) {
                            InitFactory.ch_total = sp.getInt("ch_total", 0);
                            Log.v(TAG, "chTotal: " + chTotal);
                            Log.v(TAG, "ch_total" + InitFactory.ch_total);
                            // Runs i from 1 up to the larger of the stored ch_total and 8,
                            // clearing each child slot before the cl entries that follow refill
                            // them; the count is then reset so counting restarts at zero.
                            for (int i = 1; i <= InitFactory.ch_total || i <= 8; i++) {
                                String postPref = InitFactory.getPref("cl", i);
                                removeDataByPref(sp, postPref);
                            }
                            sp.edit().putInt("ch_total", 0).commit();
                            chTotal = 0;
                        }
                        // <bar>中的广告
                        else if ("bl".equals(tagname)) {
                            // blTotal counts bl tags, and the slot prefix is taken before it is
                            // raised to pos. E.g. pos 1 then pos 4: the second entry is written
                            // under slot 2 with pos 4 stored, blTotal becomes 4, and a third entry
                            // would go to slot 5.
                            blTotal++;
                            String pref = InitFactory.getPref(tagname, blTotal);
                            int pos = getNumberValue(parser.getAttributeValue(null, "pos")); // 此处是bl中的pos

                            if (blTotal < pos) {
                                blTotal = pos;
                            }
                            sp.edit().putInt("b_total", blTotal).commit();
                            Log.v(TAG, "bTotal:" + blTotal + " pref:" + pref);

                            int con = getNumberValue(parser.getAttributeValue(null, "con"));
                            int con2 = getNumberValue(parser.getAttributeValue(null, "con2"));
                            int con3 = getNumberValue(parser.getAttributeValue(null, "con3"));
                            // flag defaults to 0 and scti to 5; the con values and pos default to
                            // -1.
                            int flag = getNumberValue(parser.getAttributeValue(null, "flag"), 0);
                            int scti = getNumberValue(parser.getAttributeValue(null, "scti"), 5);
                            String bid = parser.getAttributeValue(null, "bid");

                            Log.d(TAG, "queryAdSwitcherNew: " + con + ", " + con2 + ", " + con3);

                            // Only bar entries send their con values through changeAdType; splash
                            // and child entries store them as parsed.
                            con = changeAdType(context, con);
                            sp.edit().putInt(pref + "con", con).commit();
                            con2 = changeAdType(context, con2);
                            sp.edit().putInt(pref + "con2", con2).commit();
                            con3 = changeAdType(context, con3);
                            sp.edit().putInt(pref + "con3", con3).commit();

                            Log.d(TAG, "queryAdSwitcherNew: value = " + con + ", " + con2 + ", " + con3);

                            sp.edit().putInt(pref + "pos", pos).commit();
                            sp.edit().putInt(pref + "flag", flag).commit();
                            sp.edit().putInt(pref + "scti", scti).commit();
                            // When bid is absent the key is not written, so a bid saved earlier
                            // under this prefix stays in place.
                            if (bid != null) {
                                sp.edit().putString(pref + "bid", bid).commit();
                            }
                        }
                        // sl 只取 pos 1，al 只取 pos 2、3
                        else if ("sl".equals(tagname) || "al".equals(tagname)) {
                            // sl is accepted only at pos 1 and al only at pos 2 or 3, and both are
                            // written under sl prefixes keyed by pos, so an al with pos 2 fills
                            // splash slot 2; other pos values are ignored.
                            int pos = getNumberValue(parser.getAttributeValue(null, "pos"));
                            if (("sl".equals(tagname) && pos == 1)||("al".equals(tagname) && (pos == 2 || pos == 3))) {
                                spTotal++;
                                String pref = InitFactory.getPref("sl", pos); //此处都是sl

                                // E.g. sl pos 1 gives spTotal 1; a following al pos 3 increments
                                // it to 2 and then raises it to 3.
                                if (spTotal < pos) {
                                    spTotal = pos;
                                }
                                sp.edit().putInt("sp_total", spTotal).commit();
                                int con = getNumberValue(parser.getAttributeValue(null, "con"));
                                int con2 = getNumberValue(parser.getAttributeValue(null, "con2"));
                                int con3 = getNumberValue(parser.getAttributeValue(null, "con3"));
                                int flag = getNumberValue(parser.getAttributeValue(null, "flag"), 0);
                                String bid = parser.getAttributeValue(null, "bid");
                                int minInterTime = getNumberValue(parser.getAttributeValue(null, "minInterTime"), 0);
                                int splashStartMinute = getNumberValue(parser.getAttributeValue(null, "startTime"), 0);

                                sp.edit().putInt(pref + "con", con).commit();
                                sp.edit().putInt(pref + "con2", con2).commit();
                                sp.edit().putInt(pref + "con3", con3).commit();
                                sp.edit().putInt(pref + "pos", pos).commit();
                                // Slots 2 and 3 get codetime and hottime, each -1 when missing,
                                // while slot 1 gets a single time value instead.
                                if (pos == 2 || pos == 3) {
                                    int codeTime = getNumberValue(parser.getAttributeValue(null, "codetime"));
                                    int hotTime = getNumberValue(parser.getAttributeValue(null, "hottime"));
                                    Log.d(TAG, "codeTime = " + codeTime + "，hotTime = " + hotTime);
                                    sp.edit().putInt(pref + "codetime", codeTime).commit();
                                    sp.edit().putInt(pref + "hottime", hotTime).commit();
                                } else {
                                    int time = getNumberValue(parser.getAttributeValue(null, "time"));
                                    sp.edit().putInt(pref + "time", time).commit();
                                }
                                sp.edit().putInt(pref + "flag", flag).commit();
                                if (bid != null) {
                                    sp.edit().putString(pref + "bid", bid).commit();
                                }
                                // Both values default to 0 when the attribute is missing or not an
                                // integer.
                                sp.edit().putInt(pref + "minInterTime", minInterTime)
                                        .putInt(pref + "splashStartMinute", splashStartMinute)
                                        .commit();
                            }
                        }

                        else if ("cl".equals(tagname)) {
                            // Unlike bar entries, the child slot prefix is keyed by the entry's
                            // own pos, and chTotal is then raised to pos if pos is larger.
                            chTotal++;
                            int pos = getNumberValue(parser.getAttributeValue(null, "pos"));
                            String pref = InitFactory.getPref(tagname, pos);

                            if (chTotal < pos) {
                                chTotal = pos;
                            }
                            sp.edit().putInt("ch_total", chTotal).commit();
                            Log.v(TAG, "bTotal:" + blTotal + " pref:" + pref);
                            int con = getNumberValue(parser.getAttributeValue(null, "con"));
                            int time = getNumberValue(parser.getAttributeValue(null, "time"));
                            int ch = getNumberValue(parser.getAttributeValue(null, "ch"), 0);
                            int flag = getNumberValue(parser.getAttributeValue(null, "flag"), 0);
                            String bid = parser.getAttributeValue(null, "bid");

                            sp.edit().putInt(pref + "ch", ch).commit();
                            // A missing title makes putString receive null, which
                            // SharedPreferences treats as removing the key.
                            sp.edit().putString(pref + "title", parser.getAttributeValue(null, "title")).commit();
                            sp.edit().putInt(pref + "con", con).commit();
                            sp.edit().putInt(pref + "pos", pos).commit();
                            sp.edit().putInt(pref + "time", time).commit();
                            sp.edit().putInt(pref + "flag", flag).commit();

                            if (bid != null) {
                                sp.edit().putString(pref + "bid", bid).commit();
                            }
                        } else if ("back".equals(tagname)) {
                            // nextText reads the element's text; the value is parsed as an int and
                            // widened to long, so non-numeric text stores -1.
                            String times = parser.nextText();
                            long rePullAdTime = getNumberValue(times);
                            Log.v(TAG, "------rePullAdTime>>>" + rePullAdTime);
                            sp.edit().putLong("rePullAdTime", rePullAdTime).commit();
                        } else if ("reqcount".equals(tagname)) {
                            String requestCountText = parser.nextText();
                            int requestCount = getNumberValue(requestCountText);
                            sp.edit().putInt("splashRequestCount", requestCount).commit();
                        } else if ("stoptime".equals(tagname)) {
                            String stopTimeText = parser.nextText();
                            int outTime = getNumberValue(stopTimeText);
                            sp.edit().putInt("splashOutTime", outTime).commit();
                        } else if ("overseasFlag".equals(tagname)) {
                            String overseasFlag = parser.nextText();
                            Log.d(TAG, "queryAdSwitcherNew: overseasFlag = " + overseasFlag);
                            // Stored as the raw element text, without parsing, under the
                            // adOptimization key.
                            sp.edit().putString("adOptimization", overseasFlag).commit();
                        } else if ("addAppAdTime".equals(tagname)) {
                            // The element text is a JSON object whose fields fill splash slot 4 in
                            // the same adSwitcher file. optInt yields 0 for a missing field, and
                            // malformed JSON skips the whole group. The stop and request keys here
                            // are stop_time and req_count.
                            String data = parser.nextText();
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                int startTime = jsonObject.optInt("startTime");
                                int time = jsonObject.optInt("time");
                                int minTime = jsonObject.optInt("minTime");
                                int stopTime = jsonObject.optInt("stopTime");
                                int reqcount = jsonObject.optInt("reqcount");
                                String pref = InitFactory.getPref("sl", 4);

                                SharedPrefsWriter.putInt(context, "adSwitcher",pref + "splashStartMinute", startTime);
                                SharedPrefsWriter.putInt(context, "adSwitcher", pref + "time", time);
                                SharedPrefsWriter.putInt(context, "adSwitcher", pref + "minInterTime", minTime);
                                SharedPrefsWriter.putInt(context, "adSwitcher", pref + "stop_time", stopTime);
                                SharedPrefsWriter.putInt(context, "adSwitcher", pref + "req_count", reqcount);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // Advances to the next event; the loop ends at END_DOCUMENT.
                eventType = parser.next();

            }
            inputStream.close();
            // Removes bar slots above this reply's count, up to the previous count and never past
            // 8; e.g. a previous b_total of 5 and a new blTotal of 3 remove slots 4 and 5.
            if ((bTotal > 0) && (bTotal > blTotal)) {
                for (int i = blTotal + 1; i <= bTotal && i <= 8; i++) {
                    String postPref = InitFactory.getPref("bl", i);
                    removeDataByPref(sp, postPref);
                }
            }
        } catch (Exception e) {
            // Any failure while fetching or parsing ends the walk here, keeping entries already
            // committed and skipping the stale-slot cleanup above.
            Log.d(TAG, "queryAppConfig e=" + e);
            e.printStackTrace();
        }
        //查询结束
        mQuerying = false;
    }
}
