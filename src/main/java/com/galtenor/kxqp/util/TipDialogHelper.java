package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ads.callback.CancelCallback;
import com.ads.callback.ContinueCallback;
import com.app.main.AppInfo;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.model.StartAppConfigBean;

/**
 * Dialog工具类
 *
 */
public class TipDialogHelper {
    /**
     * 有提示时显示提示dialog，否则直接继续
     * @param pkg 应用的包名
     */
    public static void showTipOrContinue(Context context, int chid, String pkg, @NonNull ContinueCallback callback){
        // When a tip exists, the callback runs only from the dialog's continue action. If
        // createTipDialog returns null, the callback never runs.
        StartAppConfigBean.DataBean.TipBean tipToShow = StartAppCheckUtil.getTipToShow(context, pkg, chid, CommonDataUtil.getPkgPath(context, pkg));
        if (tipToShow != null){
            Dialog dlg = StartAppCheckUtil.createTipDialog(tipToShow, context, ()->callback.onContinue(), null, context.getString(AppResources.StringIds.still_add), pkg);
            if (dlg != null){
                dlg.show();
            }
        } else {
            callback.onContinue();
        }
    }

    /**
     * 有提示时显示提示dialog，否则直接继续
     * @param appInfo app信息
     */
    public static void showAppTipOrContinue(Context context, AppInfo appInfo, @NonNull ContinueCallback continueCallback, @NonNull CancelCallback cancelCallback){
        StartAppConfigBean.DataBean.TipBean tipToShow = StartAppCheckUtil.getTipToShow(context, appInfo.getAppPackageName(), appInfo.getUid(), appInfo.getPath());
        if (tipToShow != null){
            // If the dialog is null here, neither continueCallback nor cancelCallback is called.
            Dialog dlg = StartAppCheckUtil.createTipDialog(tipToShow, context, ()->continueCallback.onContinue(), ()->cancelCallback.onCanceled(), null, appInfo.getAppPackageName());
            if (dlg != null){
                dlg.show();
            }
        } else {
            continueCallback.onContinue();
        }
    }
}
