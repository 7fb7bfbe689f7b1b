/*
 * Pre-starts a package inside a given space when its process is not running and
 * AppListManager.isBlocked returns true. Packages accepted by the PackageLists check are
 * pre-started on every such call. Other packages are pre-started only until a success is recorded
 * under the key pkg + "_preStart_" + spaceId (e.g. "a.b_preStart_2") in the "pkg_list_for_b64"
 * preferences.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.app.core.AppListManager;
import com.galtenor.kxqp.core.PlatformSdk;
import com.app.main.SharedPrefsHelper;
import com.app.main.ToastUtils;
import com.app.core.res.R;
import com.ads.whitelist.PackageLists;

public class PreStartUtil {

    /**
     * 提前预启动应用
     *
     * @param pkg 应用包名
     * @param context 上下文
     */
    public static void preStartApp(String pkg, Context context, String cast, int spaceId) {
        if(!PlatformSdk.getInstance().isProcessRunning(pkg, spaceId)){
            boolean canPreStart = AppListManager.isBlocked(pkg, context);
            LogUtil.logDebug("PreStartUtil", "canPreStart = " + canPreStart);
            if(canPreStart){
                if(PackageLists.isWhatsAppSupported(context, pkg)){//白名单应用不检查是否已预启动过
                    boolean preStart = PlatformSdk.getInstance().preStartApp(context, cast, pkg);
                    LogUtil.logDebug("PreStartUtil", "com.whatsapp preStart result =  preStartApp = "+preStart);
                    if(preStart){
                        SharedPrefsHelper.putBoolean(context, "pkg_list_for_b64", pkg + "_preStart_" + spaceId, true);
                    }
                }else if(!SharedPrefsHelper.getBoolean(context, "pkg_list_for_b64", pkg +"_preStart_" + spaceId, false)){
                    // The toast is posted to the main thread and shows whether or not preStartApp
                    // then succeeds.
                    ThreadPoolManager.postMain(() -> runPreStartTask(context));
                    boolean preStart = PlatformSdk.getInstance().preStartApp(context, cast, pkg);
                    LogUtil.logDebug("PreStartUtil", "preStart result = " + preStart);
                    // The flag is written only on success, so a failed pre-start is tried again on
                    // the next call.
                    if(preStart){
                        SharedPrefsHelper.putBoolean(context, "pkg_list_for_b64", pkg +"_preStart_" + spaceId, true);
                    }
                }
            }
        }
    }

    private static void runPreStartTask(Context context) {
        ToastUtils.showToast(context, R.string.prestart_in_start);
    }
}
