/*
 * Wraps the AppsFlyer SDK to set up install attribution and report in-app events. setup has to run
 * first, with the Application as its context, because it initialises and starts the shared
 * AppsFlyerLib instance. trackEvent then sends named events off the calling thread through a
 * thread pool it creates on first use. Each event gets the device IP and a billing type read from
 * shared preferences, added under KEY_IP and KEY_VIP. The public constants give callers the event
 * names and parameter keys to pass in.
 */
package com.galtenor.kxqp.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.galtenor.kxqp.GameUtilBuild;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Appsflyer {

    private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    /**
     * The EVENT_ constants are passed as eventName to trackEvent, and the KEY_ constants are used
     * as keys in its params map.
     */
    public static final String EVENT_COLD_LAUNCH = "cold_launch";
    public static final String EVENT_HOT_LAUNCH = "hot_launch";
    public static final String EVENT_ADD_APP = "add_app";
    public static final String KEY_APP_NAME = "appname";
    public static final String KEY_OTHER_NAME = "othername";
    public static final String EVENT_LAUNCH_APP = "launch_app";
    public static final String EVENT_CLICK_TASK_MANAGER = "click_menu_task_manager";
    public static final String EVENT_CLICK_GRADE = "click_menu_grade";
    public static final String EVENT_CLICK_FEEDBACK = "click_menu_feedback";
    public static final String EVENT_CLICK_FAQ = "click_menu_faq";
    public static final String EVENT_CLICK_SETTINGS = "click_menu_settings";

    public static final String KEY_IP = "ip";
    public static final String KEY_VIP = "vip";
    public static final String EVENT_CLICK_SUGESTION_PAGE = "click_sugestion_page";
    public static final String KEY_GRADE_ISLOVE = "is_love";
    public static final String EVENT_CLICK_GRADE_FEEDBACK = "click_grade_feedback";
    public static final String KEY_FEEDBACK_CONTENT = "feedback_content";
    public static final String KEY_FEEDBACK_CONTACT = "feedback_contact";
    public static final String EVENT_CLICK_SUBMIT_FEEDBACK = "click_submit_feedback";
    public static final String EVENT_CLICK_GET_VIP = "click_menu_get_vip";
    public static final String KEY_IS_SURE = "is_sure";
    public static final String EVENT_CLOSE_VIP_DIALOG = "close_vip_dialog";
    public static final String EVENT_CLICK_GET_VIP_NOW = "click_get_vip_now";
    public static final String KEY_PAY_TYPE = "pay_type";
    public static final String EVENT_PAY_SUCCESS = "pay_success";
    public static final String KEY_SKU = "sku";
    public static final String EVENT_OPEN_ADVANCED_FEATURE_PAGE = "open_advanced_feature_page";
    public static final String EVENT_UPGRADE_AND_REMOVEAD = "click_upgrade_and_removead";
    public static final String EVENT_CLOSE_AD = "close_ad";
    public static final String EVENT_SET_SECRET_ZONE = "set_secret_zone";
    public static final String KEY_IS_ON = "is_on";
    public static final String EVENT_CLICK_SECRET_ZONE = "click_secret_zone";
    public static final String EVENT_CLICK_POP_CONFIRM = "click_pop_confirm";
    public static final String EVENT_CLICK_POP_ONE_KEY_REPAIR = "click_pop_ one_key_repair";
    public static final String EVENT_CLICK_POP_LOCATION_EDITOR = "click_pop_location_editor";
    public static final String EVENT_CLICK_POP_EDIT_THE_NAME = "click_pop_edit_the_name";
    public static final String EVENT_CLICK_POP_DELETE_APP = "click_pop_delete_app";
    public static final String EVENT_CLICK_POP_RESTORE = "click_pop_restore";
    public static final String EVENT_CLICK_POP_DESKTOP_ICONS = "click_pop_desktop_icons";

    private static final String TAG = "Appsflyer";
    /**
     * The pool is created by the first trackEvent call and reused for every later event, and this
     * class never shuts it down.
     */
    private static ThreadPoolExecutor executor;

    /**
     * Registers a listener that only logs attribution results, then initialises the SDK and starts
     * tracking. The context is cast to Application, so passing an Activity or another
     * non-Application context throws ClassCastException.
     */
    public static void setup(Context context) {
        Log.d(TAG, "setup: ");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                // Each key of the attribution map is logged with its value, and nothing is stored
                // or handed back to callers.
                for (String attrName : conversionData.keySet())
                    Log.d(TAG, "onInstallConversionDataLoaded: key:" + attrName + " value:" + conversionData.get(attrName));
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d(TAG, "onAppOpenAttribution: key:" + attrName + " value:" + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "onAttributionFailure: " + errorMessage);
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(TAG, "onInstallConversionFailure: " + errorMessage);
            }
        };
        // init runs before startTracking so the SDK already has the key and listener when tracking
        // begins. The flags set afterwards turn on collection of location, Android ID and IMEI.
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(DEV_KEY, conversionListener, context);
        AppsFlyerLib.getInstance().startTracking((Application) context);
        AppsFlyerLib.getInstance().enableLocationCollection(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().setCollectIMEI(true);
    }

    /**
     * Queues the event on the pool and returns at once. A non-null params map is changed in place:
     * the ip and vip entries go into the caller's own map and overwrite any values already under
     * those keys. A null params gives a fresh HashMap instead.
     */
    public static void trackEvent(final Context context, final String eventName, final Map params ) {
        if (executor == null) {
            // Keeps five core threads and grows to ten, and extra threads end after one second
            // idle. At most thirty tasks wait in the queue. With ten threads busy and thirty tasks
            // queued, execute throws RejectedExecutionException under the default abort policy.
            executor = new ThreadPoolExecutor(5, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(30));
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map eventValues = null;
                if (params == null) {
                    eventValues = new HashMap();
                } else {
                    eventValues = params;
                }
                eventValues.put(KEY_IP, GameUtilBuild.getIp());
                // Reads the billing type from the extractInfo preferences, and a missing key gives
                // 0. From API 11 on, MODE_MULTI_PROCESS is used so values written by another
                // process are read again. For example, API 21 uses MULTI_PROCESS and API 10 uses
                // PRIVATE.
                int vip = context.getSharedPreferences("extractInfo",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getInt("gameCenterBillingType", 0);
                eventValues.put(KEY_VIP, vip);
                // This runs on a pool thread, so the event is reported after trackEvent has
                // already returned to its caller.
                AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
            }
        });
    }
}
