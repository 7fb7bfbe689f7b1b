/*
 * Decides whether opening a package should first show a configured tip, builds the dialog for that
 * tip, and remembers per package which tip ids need no further showing. getTipToShow gets the
 * package's entry through findAppConfig, compares its tip with the used-tip records loaded from
 * AbTestHelper, and saves the records back. The caller then passes the returned tip to
 * createTipDialog. That dialog's dismiss listener appends to the same records when the
 * never-remind box was ticked, so later lookups can skip that tip.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.app.main.AbTestHelper;
import com.app.main.MarketLauncher;
import com.app.main.NoticeDialogUtil;
import com.app.main.StatisticsBuilder;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;
import com.galtenor.kxqp.ui.WebViewActivity;
import com.galtenor.resources.Resources2;

import java.util.List;

public class StartAppCheckUtil {

    /**
     * 判断当前启动的应用是否需要弹出提示，并记录已提示过的 tip
     *
     * @param appPackName      当前启动的应用包名
     * @return 需要弹出的提示，无需提示时为 null
     */
    public static StartAppConfigBean.DataBean.TipBean getTipToShow(Context context, String appPackName, int from,
                                                                   String sourceText) {
        StartAppConfigBean.DataBean dataBean = findAppConfig(context, appPackName, from, sourceText);

        com.galtenor.kxqp.util.LogHelper.Logger.log("StartOrAddAppCheckUtil", "checkNeedNotice: dataBean = " + dataBean);
        if (dataBean == null) {
            return null;
        }
        StartAppConfigBean.DataBean.TipBean tip = dataBean.getTip();
        if (tip == null) {
            return null;
        }
        if (tip.getTip_id() == 0) {
            return null;
        }
        // The used-tip list must be non-null, since it is iterated without a check. Only the first
        // record whose pkg matches is examined, because the loop breaks on it.
        UsedStartAppConfigBean usedStartAppConfigBean = AbTestHelper.getUsedStartAppConfig(context);
        boolean found = false;
        UsedStartAppConfigBean.UsedDataBean deleteUsedDataBean = null;
        for (UsedStartAppConfigBean.UsedDataBean usedDataBean : usedStartAppConfigBean.getData()) {
            if (TextUtils.equals(usedDataBean.getPkg(), appPackName)) {
                // The same tip id is already recorded for this package, either from an earlier
                // type-0 showing or from a never-remind choice, so nothing is shown.
                if (usedDataBean.getTip_id() == tip.getTip_id()) {
                    return null;
                }
                // For type 0 the record moves to the new id, so the tip shows only once. For any
                // other type the old record is dropped and the tip shows on each launch until a
                // never-remind choice records it. Example: type 0, id 5, existing record id 3. The
                // record becomes 5 and the tip is returned, and the next call hits the equal-id
                // return above.
                if (tip.getTip_type() == 0) {
                    usedDataBean.setTip_id(tip.getTip_id());
                } else {
                    deleteUsedDataBean = usedDataBean;
                }
                found = true;
                break;
            }
        }
        if (deleteUsedDataBean != null) {
            usedStartAppConfigBean.getData().remove(deleteUsedDataBean);
        }
        // A type-0 tip seen for the first time for this package gets a new record with its id and
        // 0. Other types add nothing here.
        if (!found) {
            if (tip.getTip_type() == 0) {
                usedStartAppConfigBean.getData().add(new UsedStartAppConfigBean
                        .UsedDataBean(appPackName, tip.getTip_id(), 0));
            }
        }
        // The list is saved on every path that reaches here, even when unchanged, and before the
        // market check below. So a type-0 tip dropped by that check is still recorded as shown.
        AbTestHelper.saveUsedStartAppConfig(context, usedStartAppConfigBean);
        // Action 4 opens a store page through MarketLauncher. With market 1, the tip is withheld
        // when com.android.vending has no launch intent.
        if (tip.getTip_action() == 4) {
            if (tip.getMarket() == 1 && !AppUtil.hasLaunchIntent(context, "com.android.vending")) {
                return null;
            }
        }
        return tip;
    }

    /**
     * 根据包名获取对应的配置项
     */
    public static StartAppConfigBean.DataBean findAppConfig(Context context, String appPackageName, int from, String sourceText) {
        // Returns the first entry whose pkg equals the package name, or null when the config, its
        // data list or a match is missing. TextUtils.equals also treats two nulls as equal.
        StartAppConfigBean startAppConfigBean = AbTestHelper.getStartAppConfig(context);
        if (startAppConfigBean != null) {
            List<StartAppConfigBean.DataBean> data = startAppConfigBean.getData();
            if (data != null) {
                //是否需要对当前启动的app进行提示
                boolean needShow = false;
                StartAppConfigBean.DataBean currentShowDataBean = null;
                for (StartAppConfigBean.DataBean dataBean : data) {
                    if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                        currentShowDataBean = dataBean;
                        com.galtenor.kxqp.util.LogHelper.Logger.log("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + dataBean.getPkg() +
                                "  appPackageName = " + appPackageName);
                        needShow = true;
                        break;
                    }
                }
                if (needShow) {
                    return currentShowDataBean;
                }
            }
        }
        return null;
    }

    /**
     * 创建特殊应用提示弹窗
     *
     * @return 创建好的 dialog
     */
    public static Dialog createTipDialog(StartAppConfigBean.DataBean.TipBean tip, Context context,
                                         TipClickListener leftClickListener, TipCancelListener cancelListener,
                                         String btnText, String pkg) {
        // Logs one statistic each time a dialog is built, keyed by the tip's action and id, before
        // any user input.
        StatisticsBuilder.create()
                .reset()
                .description("特殊应用弹窗")
                .priKey1(117000)
                .priKey2(tip.getTip_action())
                .priKey3(tip.getTip_id())
                .intKey0()
                .buildImmediate(context);
        // A one-element array lets the checkbox lambda write the choice and the dismiss lambda
        // read it, because captured locals must be effectively final.
        final boolean[] confirmFlag = {false};
        // The never-remind checkbox appears only for tip_type 1, so for other types confirmFlag
        // stays false. The left label falls back to a string resource when btnText is null or
        // empty. The dismiss listener also runs after the dismiss calls in the button handlers, so
        // the checkbox state is recorded however the dialog closes.
        return new NoticeDialogUtil.DialogBuilder()
                .setContentLeftAligned(true)
                .setTitle(tip.getTip_title())
                .setContent(tip.getTip_content())
                .setShowCheckbox(tip.getTip_type() == 1)
                .setCheckboxText(context.getString(Resources2.StringIds.remind_never))
                .setCheckListener((NoticeDialogUtil.CheckedCallback) check -> setConfirmFlag(confirmFlag, check))
                .setCancelListener(() -> notifyCanceled(cancelListener))
                .setLeftText(TextUtils.isEmpty(btnText) ? context.getString(Resources2.StringIds.still_open) : btnText)
                .setRightText(context.getString(Resources2.StringIds.pop_dialog_sure))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        // leftClickListener is called without a null check, so callers must pass
                        // one.
                        leftClickListener.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Action 1 acts like the left button. Actions 2 and 3 open tip_h5 or
                        // tip_url in WebViewActivity, and action 4 hands target_pkg and market to
                        // MarketLauncher. Any other action leaves the dialog open.
                        switch (tip.getTip_action()) {
                            case 1:
                                leftClickListener.onClick();
                                dialog.dismiss();
                                break;
                            case 2:
                                openWebView(context, tip.getTip_h5());
                                dialog.dismiss();
                                break;
                            case 3:
                                openWebView(context, tip.getTip_url());
                                dialog.dismiss();
                                break;
                            case 4:
                                MarketLauncher.rateWithStore(context, tip.getTarget_pkg(), tip.getMarket());
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .setDismissListener((DialogInterface.OnDismissListener) dialog -> recordRemindChoice(confirmFlag, context, pkg, tip, dialog))
                .create(context);
    }

    /**
     * 记录提醒状态
     */
    private static void setConfirmFlag(boolean[] confirmFlag, boolean ignore) {
        confirmFlag[0] = ignore;
    }

    /**
     * 通知用户取消操作
     */
    private static void notifyCanceled(TipCancelListener cancelListener) {
        if (cancelListener != null) {
            cancelListener.onCanceled();
        }
    }

    /**
     * 记录不再提醒选项
     */
    private static void recordRemindChoice(boolean[] confirmFlag, Context context, String pkg,
                                           StartAppConfigBean.DataBean.TipBean tip, DialogInterface dialog) {
        // Appends a record with the tip id without looking for an existing record for pkg, then
        // saves the whole list.
        if (confirmFlag[0]) {
            UsedStartAppConfigBean usedStartAppConfigBean = AbTestHelper.getUsedStartAppConfig(context);
            usedStartAppConfigBean.getData().add(new UsedStartAppConfigBean.UsedDataBean
                    (pkg, tip.getTip_id(), 0));
            AbTestHelper.saveUsedStartAppConfig(context, usedStartAppConfigBean);
        }
    }

    /**
     * 跳转至webview打开 h5链接
     */
    private static void openWebView(Context context, String url) {
        context.startActivity(WebViewActivity.createIntent(context, url));
    }

    /**
     * 点击回调
     */
    public interface TipClickListener {
        /**
         * Invoked by the left button, and by the right button when tip_action is 1, just before
         * the dialog is dismissed.
         */
        void onClick();
    }

    /**
     * 取消回调
     */
    public interface TipCancelListener {
        /**
         * Called from the dialog's cancel listener. notifyCanceled skips it when no listener was
         * given.
         */
        void onCanceled();
    }
}
