/*
 * Decides whether a cloned app may be launched, based on its ABI, and offers installs when the
 * needed companion package is missing. For a 32-bit app that canRunPlugin accepts,
 * checkCanStartWithCallback clears per-user flags and shows the 32-bit helper install dialog. For
 * a 64-bit app in a small package set, it requires either the Play Store package to be ready or
 * the 32-bit helper to be installed. In every other case it calls HandleListener.onHandle. The
 * install dialog reports statistics events under priKey1 98000, with priKey3 set to 1 when shown,
 * 2 on a store jump and 3 on cancel. A lazily created instance also owns a full-screen dialog that
 * offers the b64 download.
 */
package com.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.core.GameLauncher;
import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.whitelist.PackageLists;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.util.AbiUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.CommonDataUtil;
import com.galtenor.kxqp.util.InstallerUtil;
import com.galtenor.kxqp.util.ResourceUtil;

/**
 * Description：安装工具类
 */
public class Arm64Utils {
    /**
     * Holds the single instance. getInstance creates it on first use and returns the same object
     * afterwards.
     */
    private static Arm64Utils instance;
    /**
     * Sent as priKey2 in every install-dialog statistics event. Its value at the moment each event
     * is built is what gets reported.
     */
    public static int sdkFlag;

    private Arm64Utils() {
    }

    public static Arm64Utils getInstance() {
        if (instance == null) {
            instance = new Arm64Utils();
        }
        return instance;
    }

    @Deprecated
    public static boolean isAppArm64(Context context, String packageName) {
        return AbiUtil.isArm64(context, packageName);
    }

    /**
     * 是否存在 copy , 即判断b64 版本是否存在
     */
    public static boolean hasB64Marker(Context context) {
        // For a host package p, this checks whether the package p.b64 is installed.
        return AppUtil.isPackageInstalled(context, context.getPackageName() + ".b64");
    }

    Handler mainHandler = new Handler(Looper.getMainLooper());

    private Dialog customDialog;
    public void showCustomDialog(final Context context) {
        Log.d("Arm64Utils", "showCustomDialog = " + customDialog);
        // dismissDialog4 always sets customDialog to null in its finally block. The null check
        // below is therefore always true, and the dialog is rebuilt on every call.
        dismissDialog4();
        if (customDialog == null) {
            ViewGroup viewGroup = (ViewGroup) ResourceUtil.inflateLayout(context, AppResources.LayoutIds.ly_deleapp_dialog);
            View ll = viewGroup.findViewById(AppResources.ViewIds.ll_dialog);
            ll.setBackgroundResource(AppResources.DrawableIds.dr_border_dialog);
            TextView title = (TextView)viewGroup. findViewById(AppResources.ViewIds.tx_title);
            title.setText(AppResources.StringIds.hint);
            TextView tx_message = (TextView)viewGroup. findViewById(AppResources.ViewIds.tx_message);
            tx_message.setText(AppResources.StringIds.version_b64_needed);
            TextView button2 = (TextView) viewGroup.findViewById(AppResources.ViewIds.bt_sure);
            button2.setText(AppResources.StringIds.b64_download);
            // The download button dismisses this dialog before opening the store listing for the
            // host package name plus .b64.
            button2.setOnClickListener(v -> onDownloadClick(context, v));
            viewGroup.findViewById(AppResources.ViewIds.bt_cancel).setOnClickListener(this::onDismissClick);
            // The root is transparent, so only the ll_dialog child with its border drawable shows
            // inside a window that fills the screen.
            viewGroup.setBackgroundColor(0);
            customDialog = new Dialog(context, AppResources.StyleIds.pay_custom_dialog_theme);
            customDialog.setContentView(viewGroup);
            Window dialogWindow = customDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                Context context1 = viewGroup.getContext();
                WindowManager wm = (WindowManager) context1.getSystemService(Context.WINDOW_SERVICE);
                // Width and height are taken from the default display, so the dialog window covers
                // the whole screen and the content is centered by gravity.
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                lp.width = width;
                lp.height = height;

                dialogWindow.setAttributes(lp);
            }
        }
        showDialog4();
    }

    private void onDownloadClick(Context context, View v) {
        dismissDialog4();
        MarketLauncher.openStoreListingById(context,context.getPackageName() + ".b64");
    }

    private void onDismissClick(View v) {
        dismissDialog4();
    }

    public void showDialog4() {
        try {
            // Shows the dialog only when one has been built and is not already visible. Any
            // exception from show is logged and not rethrown.
            if (customDialog != null && !customDialog.isShowing()) {
                customDialog.show();
            }
        } catch (Exception e) {
            Log.e("Arm64Utils", "showDialog()", e);
        }
    }

    public void dismissDialog4() {
        try {
            if (customDialog != null && customDialog.isShowing()) {
                customDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("Arm64Utils", "dismissDialog()", e);
        } finally {
            // Clearing the reference even when dismiss throws means a failed dialog is never
            // reused.
            customDialog = null;
        }
    }

    /**
     * Resolves a host only when the context is a MainActivity whose current fragment is a
     * MainFragment. Any other context, or null, gives false.
     */
    public static boolean canStartFromFragment(Context context, String packageName, int userId) {
        if (context != null && context instanceof MainActivity) {
            Fragment fragment = ((MainActivity) context).getFragment();
            if (fragment instanceof MainFragment) {
                return canStartFromHost((MainFragment) fragment, packageName, userId);
            }
        }
        return false;
    }

    /**
     * 判断是否能够启动
     *
     * @see ServiceChecker
     * @see #canStartFromChecker(ServiceChecker, String, int)
     */
    public static boolean canStartFromHost(MainFragment host, String packageName, int userId) {
        if (host == null) {
            return false;
        }
        // The fragment's cleaner may be null; canStartFromChecker turns that into false.
        return canStartFromChecker(host.cleaner, packageName, userId);
    }

    /**
     * 检查某应用在某分身是否正在运行
     *
     * @param checker     校验器
     * @param packageName 包名
     * @param userId      用户id
     * @return true 启动中 / false，未启动
     * @see ServiceChecker
     */
    public static boolean canStartFromChecker(ServiceChecker checker, String packageName, int userId) {
        // A missing checker reads as not running.
        if (checker == null) {
            return false;
        }
        return checker.isRunning(packageName, userId);
    }

    public void checkCanStart(Context context, String packageName, final HandleListener handleListener) {
        checkCanStartWithCallback(context, packageName, handleListener, null);
    }

    /**
     * completionListener is handed only to the install dialogs. When onHandle is called directly,
     * completionListener is never invoked. When a dialog is shown instead, onHandle is not called
     * at all.
     */
    public void checkCanStartWithCallback(Context context, String packageName, final HandleListener handleListener, final CompletionListener completionListener) {
        boolean isArm64 = isAppArm64(context, packageName);
        Log.d("Arm64Utils", "checkCanStartOrInstallApp: " + packageName + ", " + isArm64);
        if (!isArm64) {
            // For a 32-bit app, onHandle runs only when handleB32Apk returns true, meaning no
            // helper dialog was needed.
            if (handleB32Apk(context, packageName, completionListener)) {
                if (handleListener != null) {
                    handleListener.onHandle();
                }
            }
        } else {
            boolean equals = TextUtils.equals("com.ktb.customer.qr", packageName);
            Log.d("Arm64Utils", "checkCanStartOrInstallApp: equals = " + equals);
            // This 32-bit requirement applies only to com.ktb.customer.qr and to members of
            // PackageLists.messengerPackages. Every other 64-bit app goes straight to onHandle.
            if (equals || PackageLists.messengerPackages.contains(packageName)) {
                boolean b64 = CommonDataUtil.isPkgReady(context, "com.android.vending");
                Log.d("Arm64Utils", "checkCanStartOrInstallApp: vending arm64 = " + b64);
                if (!b64) {
                    if (!InstallerUtil.checkInstalled32(context)) {
                        //个别应用需要32位环境
                        showInstallB32Dialog(context, context.getString(AppResources.StringIds.login_sdk_need_32bit) ,completionListener);
                        // Returning here skips onHandle. The caller continues only through
                        // completionListener once the dialog is dismissed.
                        return;
                    }
                }
            }
            if (handleListener != null) {
                handleListener.onHandle();
            }

        }
    }


    /**
     * 处理32位APK
     */
    private boolean handleB32Apk(Context context, String packagName, CompletionListener completionListener) {
        Log.d("Arm64Utils", "nextStepForB32Apk: " + packagName);
        // When canRunPlugin is true, the app needs the 32-bit helper, so launching is refused and
        // the install dialog is shown instead.
        boolean pluginSdk = GameLauncher.canRunPlugin(context, packagName);
        Log.d("Arm64Utils", "nextStepForB32Apk: " + pluginSdk);
        if (pluginSdk) {
            int maxUserId = PlatformSdk.getMaxUserId(context);
            // User ids run from 0 to maxUserId inclusive. For example, a maxUserId of 3 clears
            // four keys, packageName_0 through packageName_3, in pkg_list_for_b64.
            for (int i = 0; i < maxUserId + 1; i++) {
                SharedPrefs.putBoolean2(context, "pkg_list_for_b64", packagName + "_" + i, false);
                Log.d("Arm64Utils", "nextStepForB32Apk: " + packagName + ", " + i);
            }
            showInstallDialog(context,completionListener);
            return false;
        }
        return true;
    }

    /**
     * 显示32位辅助apk安装框
     * @param completionListener 完成处理
     */
    public static void showInstallDialog(Context context, CompletionListener completionListener) {
        // Passing null selects the default need_install_b32 message.
        showInstallB32Dialog(context,null,completionListener);
    }


    /**
     * 回调接口
     */
    public interface CompletionListener {
        void onComplete();
    }

    /**
     * 回调接口
     */
    public interface HandleListener {
        void onHandle();
    }

    /**
     * 显示安装32位辅助apk对话框
     */
    public static void showInstallB32Dialog(Context context, String message, CompletionListener completionListener) {
        Log.d("Arm64Utils", "showDialogForInstallB32Apk: ");
        // The default message fills need_install_b32 with the helper name. Any non-empty message
        // argument replaces that text completely.
        String userMessage = String.format(context.getString(AppResources.StringIds.need_install_b32), "Multiple Accounts Assist");
        if (!TextUtils.isEmpty(message)) {
            userMessage = message;
        }
        String finalMessage = userMessage;
        String cancelText = context.getString(AppResources.StringIds.install_b32_cancel);
        String installText = context.getString(AppResources.StringIds.install_b32_download);
        // A one-element array lets the button callback and the later dismiss listener share one
        // mutable flag, since lambdas and anonymous classes can only capture effectively final
        // locals.
        final boolean[] jumpStoreOnce = {false};

        // The left button is the cancel text and only dismisses the dialog. The right button is
        // the install text, and it opens the helper's store listing and reports the priKey3 2
        // event.
        Dialog dialog = NoticeDialogUtil.createNoticeDialog(context, finalMessage, true, cancelText, installText, new NoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog noticeDialog) {
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
            }

            @Override
            public void onRightClick(Dialog noticeDialog) {
                //标记跳往商店过
                jumpStoreOnce[0] = true;
                if (noticeDialog != null && noticeDialog.isShowing()) {
                    noticeDialog.dismiss();
                }
                //32apk
                MarketLauncher.openStoreListingById(context, InstallerUtil.getAssistant32PackageName(context));

                // 跳转下载上报
                StatisticsBuilder.create().reset()
                        .description("跳转下载")
                        .priKey1(98000)
                        .priKey2(sdkFlag)
                        .priKey3(2)
                        .intKey0().buildImmediate(context);

                downloadStarted = true;
            }
        });
        if (dialog != null && !dialog.isShowing()) {
            // Touches outside the dialog do not close it, so it closes only through a button or a
            // cancel action such as the back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            StatisticsBuilder.create().reset()
                    .description("弹窗展示")
                    .priKey1(98000)
                    .priKey2(sdkFlag)
                    .priKey3(1)
                    .intKey0().buildImmediate(context);

            // The listener is attached after show. It still fires on every later dismissal,
            // whichever button or action caused it.
            dialog.setOnDismissListener(
                    (di) -> onInstallDialogDismissed(jumpStoreOnce, context,completionListener,di));
        }
    }


    /**
     * 对话框消失
     *
     * @param jumpStoreOnce      是否跳转商店
     * @param completionListener 回调接口
     */
    private static void onInstallDialogDismissed(boolean[] jumpStoreOnce, Context context, CompletionListener completionListener, final DialogInterface dialog) {
        // The cancel event, priKey3 3, is sent for any dismissal where the install button was not
        // tapped, including the cancel button and the back key.
        if (!jumpStoreOnce[0]) {
            StatisticsBuilder.create().reset()
                    .description("取消")
                    .priKey1(98000)
                    .priKey2(sdkFlag)
                    .priKey3(3)
                    .intKey0().buildImmediate(context);
        }
        // The completion callback runs on every dismissal, whether or not the user went to the
        // store.
        if (null != completionListener) {
            completionListener.onComplete();
        }
    }


    /**
     * 是否已跳转下载
     */
    private static boolean downloadStarted;
}
