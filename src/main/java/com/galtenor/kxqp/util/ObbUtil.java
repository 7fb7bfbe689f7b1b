/*
 * Decides whether starting a package must first prompt the user to allow installs from unknown
 * sources. It bases this on the OS level, this app's target SDK and a server-supplied package
 * list. Two throttled background syncs keep that list current: one scans the shared obb directory
 * and uploads which installed packages hold .obb files, the other uploads the installed packages
 * and stores the returned white or black list with its mode. Both share the "obb_config"
 * preferences, where last-run times, intervals and list hash codes live. refreshObbStatus picks
 * which sync runs, and the ensureObbAccess methods read the cached list and show the prompt
 * dialog.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ads.callback.CancelCallback;
import com.app.main.ApiUrls;
import com.app.core.main.HttpUtil;
import com.app.main.NoticeDialogUtil;
import com.app.core.main.RequestEncoder;
import com.app.core.main.SharedPrefs;
import com.galtenor.common.resources.R;
import com.galtenor.kxqp.model.GetObbListResponse;
import com.galtenor.kxqp.model.PostObbListResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObbUtil {
    private static final String TAG = "ObbUtil";
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls create only
     * one instance.
     */
    private static ObbUtil sInstance;

    private ObbUtil() {
    }

    public static synchronized ObbUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ObbUtil();
        }
        return sInstance;
    }

    /**
     * Starts postObbList on the IO pool only when storage write permission is granted and more
     * than post_interval seconds have passed since post_last_time. The default interval is 3600
     * seconds, and a negative stored value falls back to it.
     */
    public void schedulePostObbList(final Context context) {
        // 需要获取存储权限
        if (!PermissionUtil.isWriteStorageGranted(context)) {
            LogUtil.i(TAG, "postObbList: need storage permission");
            return;
        }
        long postInterval = SharedPrefs.getInt(context, "obb_config",
                "post_interval", (int) TimeUnit.HOURS.toSeconds(1));
        postInterval = postInterval < 0 ? TimeUnit.HOURS.toSeconds(1) : postInterval;
        long lastPostTime = SharedPrefs.getLong(context, "obb_config",
                "post_last_time", 0L);
        long now = System.currentTimeMillis();
        // Math.abs makes a clock moved backwards also count as elapsed time. For example, a last
        // time two hours in the future gives 7,200,000 ms, which is above the default 3,600,000
        // ms, so the post runs.
        long diffCurrent = Math.abs(now - lastPostTime);
        if (diffCurrent > TimeUnit.SECONDS.toMillis(postInterval)) {
            ThreadPoolManager.executeIo(() -> postObbList(context));
        }
    }

    /**
     * Builds the local obb split and skips the request when it matches the hash codes saved after
     * the last accepted post. Skipping still stamps post_last_time, so the interval restarts and
     * the scan is not repeated on every call.
     */
    private void postObbList(final Context context) {
        LocalObb localObb = checkLocalObbList(context);
        if (!needPostObbList(context, localObb)) {
            SharedPrefs.putLong(context, "obb_config",
                    "post_last_time", System.currentTimeMillis());
            return;
        }
        JSONObject json = RequestParamUtil.getCommonParamsJson(context);
        try {
            // A JSONException is only printed, so the request can go out without one or both
            // lists.
            json.put("obb_pkg_list", new JSONArray(localObb.obbPkgList));
            json.put("no_obb_pkg_list", new JSONArray(localObb.noObbPkgList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = json.toString();
        LogUtil.d(TAG, "postObbList: content = " + content);
        try {
            // An encryption failure returns before post_last_time is written, so the next schedule
            // call tries again.
            content = RequestEncoder.encrypt(content);
            LogUtil.i(TAG, "postObbList encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.post(RequestParamUtil.buildUrl(ApiUrls.pkgObbSyncUrl),
                content, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "postObbList onSuccess: response = " + response);
                // Any HTTP success restarts the interval, even when the body fails to decrypt or
                // parse; such errors leave parsedResponse null.
                SharedPrefs.putLong(context, "obb_config",
                        "post_last_time", System.currentTimeMillis());
                ResponseData<PostObbListResponse> parsedResponse = null;
                try {
                    String plainText = RequestEncoder.decrypt(response.trim());
                    LogUtil.i(TAG, "postObbList parseResponse content = " + plainText);
                    parsedResponse = new Gson().fromJson(plainText, new TypeToken<ResponseData<PostObbListResponse>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "postObbList parseConfig: response = " + parsedResponse);
                // Only code 1 saves the hash codes of the captured localObb lists, so a rejected
                // post is resent next time. The server's rate replaces post_interval, which
                // schedulePostObbList reads as seconds.
                if (parsedResponse != null && parsedResponse.code == 1) {
                    SharedPrefs.putInt(context, "obb_config",
                            "obb_list_hashcode", localObb.obbPkgList.hashCode());
                    SharedPrefs.putInt(context, "obb_config",
                            "no_obb_list_hashcode", localObb.noObbPkgList.hashCode());
                    if (parsedResponse.data != null) {
                        SharedPrefs.putInt(context, "obb_config",
                                "post_interval", parsedResponse.data.rate);
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.i(TAG, "postObbList onFailed: info = " + info);
            }
        });
    }

    /**
     * Same throttle as schedulePostObbList, but keyed on get_interval and get_last_time and with
     * no storage-permission check.
     */
    public void scheduleGetObbList(final Context context) {
        Log.d(TAG, "getObbList: ");
        long getInterval = SharedPrefs.getInt(context, "obb_config",
                "get_interval", (int) TimeUnit.HOURS.toSeconds(1));
        getInterval = getInterval < 0 ? TimeUnit.HOURS.toSeconds(1) : getInterval;
        long lastPostTime = SharedPrefs.getLong(context, "obb_config",
                "get_last_time", 0L);
        long now = System.currentTimeMillis();
        long diffCurrent = Math.abs(now - lastPostTime);
        if (diffCurrent > TimeUnit.SECONDS.toMillis(getInterval)) {
            ThreadPoolManager.executeIo(() -> getObbList(context));
        }
    }

    /**
     * Posts the installed package names and, on a code-1 reply with data, stores the new rate,
     * mode and list in both the fields and preferences.
     */
    private void getObbList(final Context context) {
        JSONObject json = RequestParamUtil.getCommonParamsJson(context);
        List<String> userNativeList = AppUtil.getRunTimeLocalPackageNames(context);
        try {
            json.put("user_native_list", new JSONArray(userNativeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = json.toString();
        LogUtil.d(TAG, "getObbList: content = " + content);
        try {
            content = RequestEncoder.encrypt(content);
            LogUtil.i(TAG, "getObbList encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        HttpUtil.post(RequestParamUtil.buildUrl(ApiUrls.pkgObbListUrl), content,
                new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.i(TAG, "getObbList onSuccess: response = " + response);
                SharedPrefs.putLong(context, "obb_config",
                        "get_last_time", System.currentTimeMillis());
                ResponseData<GetObbListResponse> parsedResponse = null;
                try {
                    String plainText = RequestEncoder.decrypt(response.trim());
                    LogUtil.i(TAG, "getObbList parseResponse content = " + plainText);
                    parsedResponse = new Gson().fromJson(plainText, new TypeToken<ResponseData<GetObbListResponse>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "getObbList parseConfig: response = " + parsedResponse);
                if (parsedResponse != null && parsedResponse.code == 1 &&
                        parsedResponse.data != null) {
                    SharedPrefs.putInt(context, "obb_config",
                            "get_interval", parsedResponse.data.rate);
                    // A missing or empty server list keeps the previous mode and lists; only
                    // get_interval has been updated by this point.
                    if (parsedResponse.data.list == null || parsedResponse.data.list.isEmpty()) {
                        return;
                    }
                    List<String> list = new ArrayList<>();
                    // With obbCheck 1 the server list names exclusions, and the stored list
                    // becomes the installed packages it leaves out. For example, installed [a, b,
                    // c] with server list [b] stores [a, c].
                    if (parsedResponse.data.obbCheck == 1) {
                        for (String pkg : userNativeList) {
                            if (!parsedResponse.data.list.contains(pkg)) {
                                list.add(pkg);
                            }
                        }
                    } else {
                        list = parsedResponse.data.list;
                    }
                    // Setting the field here means shouldRequireObb uses this mode rather than
                    // loading it from preferences.
                    mode = parsedResponse.data.obbType;
                    SharedPrefs.putInt(context, "obb_config", "mode", parsedResponse.data.obbType);
                    JSONArray obbList = new JSONArray(list);
                    // obbType 0 writes the white list and any other value writes the black list;
                    // the other list keeps its old contents.
                    if (parsedResponse.data.obbType == 0) {
                        whiteList = list;
                        SharedPrefs.putString(context, "obb_config", "white_list", obbList.toString());
                    } else {
                        blackList = list;
                        SharedPrefs.putString(context, "obb_config", "black_list", obbList.toString());
                    }
                }
            }

            @Override
            public void onFailed(String info) {
                LogUtil.i(TAG, "getObbList onFailed: info = " + info);
            }
        });
    }

    /**
     * Splits installed packages by whether their folder under the parent of this app's obb
     * directory holds at least one .obb file. A package repeated in the input is checked once, and
     * a null obb directory or parent yields two empty lists.
     */
    @NonNull
    public LocalObb checkLocalObbList(Context context) {
        LogUtil.i(TAG, "checkLocalObbList: ");
        List<String> packageNames = AppUtil.getRunTimeLocalPackageNames(context);
        List<String> obbPkgList = new ArrayList<>();
        List<String> noObbPkgList = new ArrayList<>();
        File obbDir = context.getObbDir();
        if (obbDir != null) {
            File parentFile = obbDir.getParentFile();
            if (parentFile != null) {
                // /Android/obb/
                for (String pkg : packageNames) {
                    if (obbPkgList.contains(pkg) || noObbPkgList.contains(pkg)) {
                        continue;
                    }
                    if (hasObbFiles(new File(parentFile + "/" + pkg))) {
                        obbPkgList.add(pkg);
                    } else {
                        noObbPkgList.add(pkg);
                    }
                }
            }
        }
        LogUtil.i(TAG, "checkLocalObbList: end");
        return new LocalObb(obbPkgList, noObbPkgList);
    }

    /**
     * True only for an existing directory whose listing contains a name ending in .obb; a null
     * listing counts as none.
     */
    public boolean hasObbFiles(File packageObbDir) {
         if (packageObbDir.exists()) {
            if (packageObbDir.isDirectory()) {
                File[] obbFiles = packageObbDir.listFiles(ObbUtil::isObbFile);
                return obbFiles != null && obbFiles.length > 0;
            }
        }
        return false;
    }

    private static boolean isObbFile(File dir, String name) {
        return name.endsWith(".obb");
    }

    /**
     * True when either list's hash code differs from the one saved after the last accepted post.
     * Two empty lists return false so nothing is sent, and the stored default of 0 means a first
     * run with non-empty lists normally posts.
     */
    public boolean needPostObbList(Context context, LocalObb localObb) {
        Log.d(TAG, "checkNeedToPost: ");
        if (localObb.obbPkgList.isEmpty() && localObb.noObbPkgList.isEmpty()) {
            return false;
        }
        int obbListHashcode = SharedPrefs.getInt(context,
                "obb_config", "obb_list_hashcode", 0);
        int nobbListHashcode = SharedPrefs.getInt(context,
                "obb_config", "no_obb_list_hashcode", 0);
        return localObb.obbPkgList.hashCode() != obbListHashcode ||
                localObb.noObbPkgList.hashCode() != nobbListHashcode;
    }

    /**
     * Runs the fetch check before the post check; each one decides on its own.
     */
    public void refreshObbStatus(Context context) {
        ensureObbListFetched(context);
        ensureObbPosted(context);
    }

    public void ensureObbPosted(Context context) {
        // Posts when obb checks do not apply to this device or this app may already request
        // installs.
        if (!isObbStorageRequired(context) || canInstallPackages(context)) {
            schedulePostObbList(context);
        }
    }

    public void ensureObbListFetched(Context context) {
        // Fetches the list only when obb checks apply and either this app cannot request installs
        // or isUnknownSourcesAllowed is false.
        if (isObbStorageRequired(context) &&
                (!canInstallPackages(context) || !isUnknownSourcesAllowed(context))) {
            scheduleGetObbList(context);
        }
    }

    public Boolean isUnknownSourcesAllowed(Context context) {
        Boolean allowed = InstallerUtil.checkCanRequestPackageInstalls(context);
        // A null answer from InstallerUtil.checkCanRequestPackageInstalls is treated as allowed.
        return allowed == null ? true : allowed;
    }

    public boolean canInstallPackages(Context context) {
        // Before Android O there is no per-app install permission, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * When pkgName is given and CommonDataUtil.isPkgReady is false, the answer comes from
     * isUnknownSourcesAllowed instead of this app's own permission. A null pkgName goes straight
     * to the platform check.
     */
    public boolean canInstallFromPackage(Context context, String pkgName) {
        if (pkgName != null && !CommonDataUtil.isPkgReady(context, pkgName)) {
            return isUnknownSourcesAllowed(context);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * Mode 0 prompts for packages missing from the white list, mode 1 for packages in the black
     * list, and any other mode for every package. The mode is read from preferences only while the
     * field is still null.
     */
    public boolean shouldRequireObb(Context context, String packageName) {
        if (mode == null) {
            mode = SharedPrefs.getInt(context, "obb_config", "mode", 0);
        }
        if (mode == 0) {
            whiteList = getWhiteList(context);
            return !whiteList.contains(packageName);
        } else if (mode == 1) {
            blackList = getBlackList(context);
            return blackList.contains(packageName);
        }
        return true;
    }

    /**
     * In-memory copies of the lists and mode, filled by getObbList and shouldRequireObb; empty or
     * null until then.
     */
    private List<String> whiteList = new ArrayList<>();
    private List<String> blackList = new ArrayList<>();
    private Integer mode;

    /**
     * Returns the cached list when it is non-empty. Otherwise it parses the white_list JSON from
     * preferences without storing it in the field, returns an empty list for a null parse, and
     * returns the cached empty list when nothing is stored.
     */
    public List<String> getWhiteList(Context context) {
        if (whiteList.isEmpty()) {
            String json = SharedPrefs.getString(context, "obb_config", "white_list", "");
            if (!TextUtils.isEmpty(json)) {
                List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list == null) {
                    return Collections.emptyList();
                } else {
                    return list;
                }
            }
        }
        return whiteList;
    }

    /**
     * Same lookup as getWhiteList, using the black_list key.
     */
    public List<String> getBlackList(Context context) {
        if (blackList.isEmpty()) {
            String json = SharedPrefs.getString(context, "obb_config", "black_list", "");
            if (!TextUtils.isEmpty(json)) {
                List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
                if (list == null) {
                    return Collections.emptyList();
                } else {
                    return list;
                }
            }
        }
        return blackList;
    }

    /**
     * Variant without a cancel callback, so cancelling the dialog notifies no one.
     */
    public void ensureObbAccess(Context context, String packageName,
                                @NonNull ContinueCallback callback) {
        ensureObbAccess(context, packageName, callback, null);
    }

    /**
     * Continues at once when the package needs no prompt, when the OS or target SDK makes obb
     * checks unnecessary, or when installs are already allowed. Otherwise it shows the dialog: the
     * left button continues anyway, the right one opens the unknown-sources settings without
     * continuing, and cancelling notifies cancelCallback when there is one.
     */
    public void ensureObbAccess(Context context, String packageName,
            @NonNull ContinueCallback callback, @Nullable CancelCallback cancelCallback) {
        if (!shouldRequireObb(context, packageName)) {
            callback.onContinue();
            return;
        }

        if (!isObbStorageRequired(context)) {
            callback.onContinue();
            return;
        }

        if (canInstallFromPackage(context, packageName)) {
            callback.onContinue();
            return;
        }

        showDialogSafely(new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.hint))
                .setContent(String.format(context.getString(R.string.dialog_obb_content),
                        context.getString(R.string.app_name)))
                .setLeftText(context.getString(R.string.dialog_obb_cancel))
                .setRightText(context.getString(R.string.dialog_obb_open))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dismissDialogSafely(dialog);
                callback.onContinue();
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dismissDialogSafely(dialog);
                openUnknownSourcesSettings(context, packageName);
            }
        }).setCancelListener(() -> notifyAccessCanceled(cancelCallback)).create(context));
    }

    /**
     * Null-tolerant wrapper so a missing cancel callback is simply ignored.
     */
    private static void notifyAccessCanceled(CancelCallback cancelCallback) {
        if (cancelCallback != null) {
            cancelCallback.onCanceled();
        }
    }

    /**
     * Same checks and dialog as ensureObbAccess, plus a per-package start_no_longer_remind_ flag
     * that skips the dialog once set. The flag is saved only when the box is checked and the user
     * presses either button; cancelling the dialog does not save it.
     */
    public void ensureObbAccessWithRemind(Context context, String packageName,
                                          @NonNull ContinueCallback callback,
                                          @Nullable CancelCallback cancelCallback) {
        if (!shouldRequireObb(context, packageName)) {
            callback.onContinue();
            return;
        }
        boolean noLongerRemind = SharedPrefs.getBoolean(context, "obb_config",
                "start_no_longer_remind_" + packageName, false);
        if (noLongerRemind) {
            callback.onContinue();
            return;
        }

        if (!isObbStorageRequired(context)) {
            callback.onContinue();
            return;
        }

        if (canInstallFromPackage(context, packageName)) {
            callback.onContinue();
            return;
        }

        // One-element array so the checkbox listener and button callbacks, which may capture only
        // effectively final locals, share a mutable flag.
        boolean[] remind = {false};
        showDialogSafely(new NoticeDialogUtil.DialogBuilder()
                .setTitle(context.getString(R.string.hint))
                .setContent(String.format(context.getString(R.string.dialog_obb_content),
                        context.getString(R.string.app_name)))
                .setLeftText(context.getString(R.string.dialog_obb_cancel))
                .setRightText(context.getString(R.string.dialog_obb_open))
                .setButtonListener(new NoticeDialogUtil.ButtonCallback() {
            @Override
            public void onLeftClick(Dialog dialog) {
                dismissDialogSafely(dialog);
                callback.onContinue();
                if (remind[0]) {
                    SharedPrefs.putBoolean(context, "obb_config",
                            "start_no_longer_remind_" + packageName, true);
                }
            }

            @Override
            public void onRightClick(Dialog dialog) {
                dismissDialogSafely(dialog);
                openUnknownSourcesSettings(context, packageName);
                if (remind[0]) {
                    SharedPrefs.putBoolean(context, "obb_config",
                            "start_no_longer_remind_" + packageName, true);
                }
            }
        }).setShowCheckbox(true)
        .setCancelListener(() -> notifyCanceled(cancelCallback))
        .setCheckListener(isChecked -> setFlagValue(remind, isChecked))
        .create(context));
    }

    /**
     * Same null guard as notifyAccessCanceled.
     */
    private static void notifyCanceled(CancelCallback cancelCallback) {
        if (cancelCallback != null) {
            cancelCallback.onCanceled();
        }
    }

    private static void setFlagValue(boolean[] remind, boolean isChecked) {
        remind[0] = isChecked;
    }

    /**
     * Points the settings screen at this app when CommonDataUtil.isPkgReady is true, and otherwise
     * at the package from InstallerUtil.getAssistant32PackageName. FLAG_ACTIVITY_NEW_TASK lets
     * this start from a context that is not an activity.
     */
    private void openUnknownSourcesSettings(Context context, String packageName) {
        Uri packageUri;
        if (CommonDataUtil.isPkgReady(context, packageName)) {
            packageUri = Uri.parse("package:" + context.getPackageName());
        } else {
            packageUri = Uri.parse("package:"
                    + InstallerUtil.getAssistant32PackageName(context));
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows only a dialog that is not already showing, and logs any exception instead of throwing
     * it.
     */
    public void showDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
        }
    }

    /**
     * Dismisses only a dialog that is showing, and logs any exception instead of throwing it.
     */
    public void dismissDialogSafely(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
        }
    }

    // Android R以上, 或Android Q以上且targetSdkVersion>=29时需要检测obb
    public boolean isObbStorageRequired(Context context) {
        return isAndroidROrAbove() || targetsAndroidQ(context);
    }

    public boolean isAndroidROrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * On Q or above, reads targetSdkVersion from this app's package info, falling back to the
     * package from InstallerUtil.getAssistant32PackageName when that info or its applicationInfo
     * is missing. It returns false when neither is found or when running below Q.
     */
    public boolean targetsAndroidQ(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PackageInfo packageInfo = AppUtil.getPackageInfo(context, context.getPackageName());
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                packageInfo = AppUtil.getPackageInfo(context,
                        InstallerUtil.getAssistant32PackageName(context));
                if (packageInfo == null || packageInfo.applicationInfo == null) {
                    return false;
                }
            }
            return packageInfo.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q;
        }
        return false;
    }

    /**
     * Result of checkLocalObbList. Both lists go through StringListUtil.chainNormalize, so the
     * hash codes saved after a post and the ones compared in needPostObbList come from the same
     * normalized lists.
     */
    public static class LocalObb {
        @NonNull
        List<String> obbPkgList;
        @NonNull
        List<String> noObbPkgList;

        public LocalObb(List<String> obbPkgList, List<String> noObbPkgList) {
            this.obbPkgList = StringListUtil.chainNormalize(obbPkgList);
            this.noObbPkgList = StringListUtil.chainNormalize(noObbPkgList);
        }

        @NonNull
        @Override
        public String toString() {
            return "LocalObb{" +
                    "obbPkgList=" + obbPkgList +
                    ", noObbPkgList=" + noObbPkgList +
                    '}';
        }
    }

    /**
     * Called when the caller may go ahead.
     */
    public interface ContinueCallback {
        void onContinue();
    }

}
