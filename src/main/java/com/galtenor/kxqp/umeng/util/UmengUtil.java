/*
 * Sets up Umeng analytics and crash reporting under a channel id built by getChannelId. preInit
 * hands the app key and channel to the SDK. init runs the full setup through DelayUtil, only after
 * privacy consent and only while no earlier setup has succeeded. The shared mHasInit flag gates
 * onKillProcess.
 */
package com.galtenor.kxqp.umeng.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.core.util.Supplier;

import com.galtenor.kxqp.util.ActivityChecker;
import com.galtenor.kxqp.util.PrivacyUtil;
import com.galtenor.kxqp.util.DelayUtil;
import com.base.core.channel.ChannelUtil;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umcrash.UMCrash;

public class UmengUtil {
    private static final String TAG = "UmengUtil";
    public static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    /**
     * Set true only at the end of the deferred setup, after every SDK call before it returned
     * without an exception; read by init and onKillProcess.
     */
    private static boolean mHasInit;

    public static void preInit(Context context) {
        Log.d(TAG, "preInit: ");
        try  {
            UMConfigure.preInit(context.getApplicationContext(), APP_KEY, getChannelId(context));
        } catch (Exception e)  {
            e.printStackTrace();
        }
        Log.d(TAG, "preInit: end");
    }

    public static void init(final Context context, final Supplier<String> callback) {
        Log.d(TAG, "init: ");
        if (!mHasInit && PrivacyUtil.isAgreed(context)) {
            // Setup runs in the task given to DelayUtil, so mHasInit may still be false when init
            // returns.
            DelayUtil.execute(() -> {
                try {
                    UMConfigure.init(context.getApplicationContext(), APP_KEY, getChannelId(context), 1, null);
                    if (ActivityChecker.isVirtual()) {
                        // Registered only in the virtual environment; the crash SDK pulls the
                        // caller's string from the supplier each time it invokes the callback.
                        UMCrash.registerUMCrashCallback(callback::get);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("mCallNativeDefaultHandler", true);
                    CrashApi.getInstance().updateCustomInfo(bundle);
                    mHasInit = true;
                } catch (Exception e)  {
                    e.printStackTrace();
                }
            });
        }
        Log.d(TAG, "init: end");
    }

    /**
     * 主动关闭进程调用的接口
     */
    public static void onKillProcess(Context context) {
        // Skips the SDK call until the deferred setup has completed.
        if (mHasInit) {
            try  {
                MobclickAgent.onKillProcess(context);
            } catch (Exception e)  {
                e.printStackTrace();
            }
        }
    }

    public static String getChannelId(Context context) {
        if (ActivityChecker.isVirtual()) {
            // Channel "a" and version "1.2" give "a-1.2-vm" here and "a-1.2" otherwise.
            return ChannelUtil.getChannelName(context) + "-" + ChannelUtil.getVersionName(context) + "-vm";
        } else {
            return ChannelUtil.getChannelName(context) + "-" + ChannelUtil.getVersionName(context);
        }
    }
}
