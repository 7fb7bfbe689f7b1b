/*
 * Fetches the ad configuration from ApiUrls.nadControllerUrl and stores it as key/value settings
 * in the "adSwitcher" store. queryAdConfig builds a GET URL from app version, channel, device,
 * ABI, region and supported-platform data, parses the XML reply with a pull parser, and turns
 * recognised tags into settings, many keyed with a prefix from InitFactory.getPref. The static
 * isQuerying flag drops calls made while a query is underway, and VIP users skip the query. The
 * parseInt helpers supply defaults for missing or malformed attributes, and buildAdPlatforms
 * produces the platform list sent with the request.
 */
package com.galtenor.kxqp.ads.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.app.main.AbTestHelper;
import com.app.main.ApiUrls;
import com.app.main.core.HttpClientUtil;
import com.app.main.core.vip.VipManager;
import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.galtenor.kxqp.provider.MainShareContent;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.UserIdUtil;
import com.galtenor.kxqp.util.info.AdPlatformFormatter;
import com.galtenor.kxqp.util.info.AppVersionInfo;
import com.galtenor.kxqp.util.info.RegionInfo;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 广告配置查询模块
 */
public class AdConfigUtil {

    /**
     * Shared across calls: set before the request and cleared after parsing, so a call arriving
     * while it is set returns at once without querying.
     */
    private static boolean isQuerying = false;
    /**
     * Optional sign followed by any number of digits, including none, so "-" or "+" alone also
     * match and are left to Integer.parseInt to reject.
     */
    private Pattern integerPattern;
    private static AdConfigUtil instance;

    private AdConfigUtil() {
        integerPattern = Pattern.compile("^[-\\+]?[\\d]*$");
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static AdConfigUtil getInstance() {
        if (instance == null) {
            synchronized (AdConfigUtil.class) {
                instance = new AdConfigUtil();
            }
        }
        return instance;
    }

    /**
     * 取得广告类型配置，具体支持那些广告等等信息
     */
    public void queryAdConfig(Context context) {
        // VIP users get no query at all, so their stored ad settings stay as they were.
        if (VipManager.getInstance().isVip(context)) {
            return;
        }

        if (isQuerying) {
            return;
        }
        isQuerying = true;
        Log.d("AdConfigUtil", "feng:query entered");
        StringBuilder sb = new StringBuilder(ApiUrls.nadControllerUrl);
        sb.append("?sdkver=").append(AppInfoUtil.getTargetSdkVersion(context));
        sb.append("&vc=").append(AppVersionInfo.getVersionCode(context));
        sb.append("&vn=").append(AppVersionInfo.getVersionName(context));
        sb.append("&compver=").append(AppVersionInfo.getCompVersion(context));
        sb.append("&mainver=").append(AppVersionInfo.getMainVersion(context));
        sb.append("&chid=").append(AppVersionInfo.getChannelId(context));
        sb.append("&subchid=").append(AppVersionInfo.getSubChannelId(context));
        // uid is sent only when available; imei and imsi below are always sent, as empty values
        // when missing.
        String uidAsync = UserIdUtil.getUidAsync(context);
        if (uidAsync != null) {
            sb.append("&uid=").append(uidAsync);
        }
        sb.append("&type=").append(AppVersionInfo.getType(context));
        String imei = DeviceInfo.getDeviceImei(context);
        sb.append("&imei=").append(TextUtils.isEmpty(imei) ? "" : imei);
        String imsi = DeviceInfo.getSubscriberId2(context);
        sb.append("&imsi=").append(TextUtils.isEmpty(imsi) ? "" : imsi);
        sb.append("&pkg=").append(context.getPackageName());

        sb.append("&api=").append(Build.VERSION.SDK_INT);
        sb.append("&release=").append(Build.VERSION.RELEASE);
        // Each value is URL-encoded and '+' is turned into %20 so spaces arrive encoded as %20;
        // any exception here drops the parameter that failed and every one after it in this block,
        // while the query still continues.
        try {
            sb.append("&abi=").append(URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abi2=").append(URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist=").append(URLEncoder.encode(DialogUtils.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist32=").append(URLEncoder.encode(DialogUtils.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist64=").append(URLEncoder.encode(DialogUtils.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=").append(URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=").append(URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&product=").append(URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception igone) {
        }

        sb.append("&apl=").append("baidu;wdj");

        sb.append("&mainSplashSupportMin=1");

        sb.append("&support=3");

        sb.append("&abBranch=").append(AbTestHelper.getAbBranch(context));

        // Tells the server which ad platforms and placements this build can show; see
        // buildAdPlatforms for the JSON fed to the formatter.
        sb.append("&support_ad_plat=").append(AdPlatformFormatter.format(buildAdPlatforms(context)));

        sb.append("&countryCode=").append(RegionInfo.getCountryCode(context));
        sb.append("&localeCountryCode=").append(RegionInfo.getLocaleCountryCode());

        ByteArrayInputStream bais = null;
        try {
            Log.d("AdConfigUtil", "queryAdSwitcherNew:-----getURL = " + sb.toString());

            // The reply is read as XML; an exception anywhere from the request to the end of
            // parsing is logged and ends parsing, with settings already saved left in place.
            String xml = HttpClientUtil.get(sb.toString());
            Log.d("AdConfigUtil", "qasNew xml=" + xml);

            if (!TextUtils.isEmpty(xml)) {
                bais = new ByteArrayInputStream(xml.getBytes());
            }
            XmlPullParser pull = Xml.newPullParser();
            pull.setInput(bais, "UTF-8");
            int type;
            type = pull.getEventType();
            // Running counts for this reply only; each stored total is overwritten on every
            // matching tag, so the final value saved is the count after the last one.
            int splashTotal = 0;
            int bTotal = 0;
            int chTotal = 0;
            while (type != XmlPullParser.END_DOCUMENT) {
                String prefix = "";
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pull.getName();
                        Log.d("AdConfigUtil", "queryAdSwitcherNew: name = " + name);
                        // adpl needs pn, dis and ti all present; dis and ti go through
                        // Integer.parseInt, so a non-numeric value throws, is caught, and that
                        // element saves nothing. Results are keyed by the package name itself,
                        // e.g. pn="x" dis="2" ti="30" stores x=2 and xti=30.
                        if ("adpl".equalsIgnoreCase(name)) {
                            String packName = pull.getAttributeValue(null, "pn");
                            String priority = pull.getAttributeValue(null, "dis");
                            String interval = pull.getAttributeValue(null, "ti");
                            if (priority != null && packName != null && interval != null) {
                                try {
                                    int priority2 = Integer.parseInt(priority);
                                    int interval2 = Integer.parseInt(interval);

                                    saveAdSetting(context, packName, priority2);
                                    saveAdSetting(context, packName, priority2);
                                    saveAdSetting(context, packName + "ti", interval2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // An adpl tag matches none of these names and falls on to the END_TAG
                        // case, as does any unrecognised tag; bar and ch are skipped outright.
                        if ("bar".equals(name) || "ch".equals(name)) {
                            break;
                        } else if ("bl".equals(name)) {
                            // For bl the prefix comes from the running count, not from pos; pos
                            // only raises the count. E.g. a first bl with pos=3 gets the prefix
                            // for 1, then bTotal becomes 3, b_total is saved as 3 and the next bl
                            // counts from 4.
                            bTotal++;
                            prefix = InitFactory.getPref(name, bTotal);

                            // A missing or non-numeric pos yields -1, which never raises the count
                            // and is saved as the pos value.
                            int pos = parseInt(pull.getAttributeValue(null, "pos"));
                            if (bTotal < pos) {
                                bTotal = pos;
                            }
                            saveAdSetting(context, "b_total", bTotal);
                            Log.v("AdConfigUtil", "bTotal:" + bTotal + " pref:" + prefix);

                            int con = parseInt(pull.getAttributeValue(null, "con"));
                            int con2 = parseInt(pull.getAttributeValue(null, "con2"));
                            int con3 = parseInt(pull.getAttributeValue(null, "con3"));

                            // Defaults when absent or invalid: flag 0, scti 5, while con, con2 and
                            // con3 fall back to -1.
                            int flag = parseInt(pull.getAttributeValue(null, "flag"), 0);
                            int scti = parseInt(pull.getAttributeValue(null, "scti"), 5);
                            String bid = pull.getAttributeValue(null, "bid");

                            Log.d("AdConfigUtil", "queryAdSwitcherNew: " + con + ", " + con2 + ", " + con3);

                            // Only bl applies the fallback to all three con values before saving
                            // them; sl, al and cl store con as parsed.
                            con = resolveFacebookFallback(context, con);

                            saveAdSetting(context, prefix + "con", con);

                            con2 = resolveFacebookFallback(context, con2);

                            saveAdSetting(context, prefix + "con2", con2);

                            con3 = resolveFacebookFallback(context, con3);

                            Log.d("AdConfigUtil", "queryAdSwitcherNew: value = " + con + ", " + con2 + ", " + con3);


                            saveAdSetting(context, prefix + "con3", con3);
                            saveAdSetting(context, prefix + "pos", pos);
                            saveAdSetting(context, prefix + "flag", flag);
                            saveAdSetting(context, prefix + "scti", scti);
                            if (bid != null) {
                                saveAdSetting(context, prefix + "bid", bid);
                            }
                            break;
                        } else if ("sl".equals(name) || "al".equals(name)) {
                            // A missing pos gives -1, which neither tag accepts, so such an
                            // element is skipped.
                            int pos = parseInt(pull.getAttributeValue(null, "pos"));

                            // sl只接受pos为1，al只接受pos为2或3
                            if ("sl".equals(name)) {
                                if (pos != 1) {
                                    break;
                                }
                            } else if ("al".equals(name)) {
                                if (pos != 2 && pos != 3) {
                                    break;
                                }
                            }

                            // Both tag kinds write into the "sl" prefix space keyed by pos, so al
                            // entries land at sl positions 2 and 3. E.g. sl pos=1 then al pos=3:
                            // the count goes to 1, then 2, then is raised to 3, and sp_total ends
                            // at 3.
                            splashTotal++;
                            prefix = InitFactory.getPref("sl", pos);

                            if (splashTotal < pos) {
                                splashTotal = pos;
                            }
                            saveAdSetting(context, "sp_total", splashTotal);

                            int con = parseInt(pull.getAttributeValue(null, "con"));
                            int con2 = parseInt(pull.getAttributeValue(null, "con2"));
                            int con3 = parseInt(pull.getAttributeValue(null, "con3"));

                            int flag = parseInt(pull.getAttributeValue(null, "flag"), 0);
                            String bid = pull.getAttributeValue(null, "bid");

                            // minInterTime and startTime default to 0; startTime is stored under
                            // the splashStartMinute key.
                            int minInterTime = parseInt(pull.getAttributeValue(null, "minInterTime"), 0);
                            int startTime = parseInt(pull.getAttributeValue(null, "startTime"), 0);

                            saveAdSetting(context, prefix + "con", con);
                            saveAdSetting(context, prefix + "con2", con2);
                            saveAdSetting(context, prefix + "con3", con3);
                            saveAdSetting(context, prefix + "pos", pos);

                            // Given the filter above, this branch holds only for al, which stores
                            // codetime and hottime; sl at pos 1 stores a single time value
                            // instead, each -1 when absent.
                            if (pos == 2 || pos == 3) {
                                int codeTime = parseInt(pull.getAttributeValue(null, "codetime"));
                                int hotTime = parseInt(pull.getAttributeValue(null, "hottime"));
                                Log.d("AdConfigUtil", "codeTime = " + codeTime + "，hotTime = " + hotTime);

                                saveAdSetting(context, prefix + "codetime", codeTime);
                                saveAdSetting(context, prefix + "hottime", hotTime);
                            } else {
                                int time = parseInt(pull.getAttributeValue(null, "time"));
                                saveAdSetting(context, prefix + "time", time);
                            }
                            saveAdSetting(context, prefix + "flag", flag);
                            if (bid != null) {
                                saveAdSetting(context, prefix + "bid", bid);
                            }
                            saveAdSetting(context, prefix + "minInterTime", minInterTime);
                            saveAdSetting(context, prefix + "splashStartMinute", startTime);
                            break;
                        } else if ("cl".equals(name)) {
                            // Unlike bl, cl takes its prefix from pos; the counter only feeds
                            // ch_total, raised to pos when pos is larger.
                            chTotal++;
                            int pos = parseInt(pull.getAttributeValue(null, "pos"));
                            prefix = InitFactory.getPref(name, pos);
                            if (chTotal < pos) {
                                chTotal = pos;
                            }
                            saveAdSetting(context, "ch_total", chTotal);
                            Log.v("AdConfigUtil", "bTotal:" + bTotal + " pref:" + prefix);

                            int con = parseInt(pull.getAttributeValue(null, "con"));
                            int time = parseInt(pull.getAttributeValue(null, "time"));
                            int ch = parseInt(pull.getAttributeValue(null, "ch"), 0);
                            int flag = parseInt(pull.getAttributeValue(null, "flag"), 0);
                            String bid = pull.getAttributeValue(null, "bid");
                            saveAdSetting(context, prefix + "ch", ch);
                            // Passes whatever getAttributeValue returns for title, which is null
                            // when the attribute is absent.
                            saveAdSetting(context, prefix + "title", pull.getAttributeValue(null, "title"));
                            saveAdSetting(context, prefix + "con", con);
                            saveAdSetting(context, prefix + "pos", pos);
                            saveAdSetting(context, prefix + "time", time);
                            saveAdSetting(context, prefix + "flag", flag);
                            if (bid != null) {
                                saveAdSetting(context, prefix + "bid", bid);
                            }
                            break;
                        } else if ("back".equals(name)) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the next() at the bottom of the loop moves past it.
                            String rpat = pull.nextText();
                            // Parsed as int with -1 for bad text, then widened, so rePullAdTime is
                            // handed over as a long rather than an int.
                            long time = parseInt(rpat);
                            Log.v("AdConfigUtil", "------rePullAdTime>>>" + time);
                            saveAdSetting(context, "rePullAdTime", time);
                            break;
                        } else if ("reqcount".equals(name)) {
                            String reqcount = pull.nextText();
                            int reqcountInt = parseInt(reqcount);
                            saveAdSetting(context, "splashRequestCount", reqcountInt);//打开闪屏页的请求次数
                            break;
                        } else if ("stoptime".equals(name)) {
                            String stoptime = pull.nextText();
                            int stoptimeInt = parseInt(stoptime);
                            saveAdSetting(context, "splashOutTime", stoptimeInt);//闪屏页的停留时间
                            break;
                        } else if ("overseasFlag".equals(name)) {
                            String overseasFlag = pull.nextText();
                            Log.d("AdConfigUtil", "queryAdSwitcherNew: overseasFlag = " + overseasFlag);
                            // Stored as the raw text, not parsed as a number.
                            saveAdSetting(context, "adOptimization", overseasFlag);
                            break;
                        } else if ("addAppAdTime".equals(name)) {
                            String addAppAdMsg = pull.nextText();
                            try {
                                // The tag's text is a JSON object; missing fields read as 0
                                // through optInt. Values go under the sl prefix for position 4,
                                // with stop_time and req_count spelt with underscores unlike the
                                // top-level splash keys. Malformed JSON is logged and nothing is
                                // saved.
                                JSONObject jsonObject = new JSONObject(addAppAdMsg);
                                int startTime = jsonObject.optInt("startTime");
                                int time = jsonObject.optInt("time");
                                int minTime = jsonObject.optInt("minTime");
                                int stopTime = jsonObject.optInt("stopTime");
                                int reqcount = jsonObject.optInt("reqcount");
                                String addPre = InitFactory.getPref("sl", 4);
                                saveAdSetting(context, addPre + "splashStartMinute", startTime);
                                saveAdSetting(context, addPre + "time", time);
                                saveAdSetting(context, addPre + "minInterTime", minTime);
                                saveAdSetting(context, addPre + "stop_time", stopTime);
                                saveAdSetting(context, addPre + "req_count", reqcount);
                                break;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    case XmlPullParser.END_TAG:
                        break;
                }
                type = pull.next();
            }
            bais.close();
        } catch (Exception e) {
            Log.d("AdConfigUtil", "queryAppConfig e=" + e);
            e.printStackTrace();
        }
        // Cleared after the try block, so a failed request or parse still lets later calls query
        // again.
        isQuerying = false;
    }

    /**
     * Every setting written by the parser goes to the "adSwitcher" store through here, so all keys
     * above share one namespace.
     */
    private void saveAdSetting(Context context, String key, Object value) {
        MainShareContent.putSpValue(context, "adSwitcher", key, value);
    }

    /**
     * Returns -1 for null, empty or non-integer text.
     */
    private int parseInt(String string) {
        return parseInt(string, -1);
    }

    /**
     * Returns defaultVal unless the text is non-empty, matches integerPattern and fits in an int.
     * E.g. "12" gives 12, "+7" gives 7, while "-", "3.5" and "99999999999" all give the default,
     * the first and last by the caught NumberFormatException.
     */
    private int parseInt(String string, int defaultVal) {
        int result = defaultVal;
        if (!TextUtils.isEmpty(string) && integerPattern.matcher(string).matches()) {
            try {
                result = Integer.parseInt(string);
            } catch (NumberFormatException ignore) {
            }
        }
        return result;
    }

    /**
     * 基于facebook-tag(8),如果没安装就下掉。这里下掉8的优先级，到9.
     */
    private int resolveFacebookFallback(Context context, int con) {
        // Only the value 8 is touched: if com.facebook.katana has no launch intent it becomes 9,
        // otherwise it and every other value return unchanged.
        if (con == 8) {
            boolean appInstalled = AppUtil.hasLaunchIntent(context, "com.facebook.katana");
            Log.d("AdConfigUtil", "initFactory: appInstalled = " + appInstalled);
            if (!appInstalled) {
                con = 9;
            }
        }
        return con;
    }

    //拼接所有广告平台的支持情况
    public String buildAdPlatforms(Context context) {
        // Each entry is an object with AdPlat, banner, splash and reward fields; e.g. the first
        // has AdPlat 9 and all three flags 1, while the three-argument calls leave reward at 0.
        JSONArray array = new JSONArray();
        addIfNotNull(array, createPlatformJson(9, 1, 1, 1));
        addIfNotNull(array, createPlatformJson(51, 0, 1, 1));
        addIfNotNull(array, createPlatformJson(58, 1, 1));
        addIfNotNull(array, createPlatformJson(65, 0, 1));

        return array.toString();
    }

    /**
     * Drops entries that createPlatformJson could not build, so the array holds only complete
     * objects.
     */
    private void addIfNotNull(JSONArray array, JSONObject platformJson) {
        if (platformJson != null) {
            array.put(platformJson);
        }
    }

    /**
     * The first argument becomes AdPlat; reward is always 0 for this overload.
     */
    private JSONObject createPlatformJson(int admob, int banner, int splash) {
        return createPlatformJson(admob, banner, splash, 0);
    }

    /**
     * Returns null only when building the object throws, which addIfNotNull then filters out.
     */
    private JSONObject createPlatformJson(int adPlat, int banner, int splash, int reward) {
        try {
            JSONObject avtObj = new JSONObject();
            avtObj.put("AdPlat", adPlat);
            avtObj.put("banner", banner);//是否支持这个版位(横幅)
            avtObj.put("splash", splash);//是否支持开屏
            avtObj.put("reward", reward);//是否支持激励性视频
            return avtObj;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
