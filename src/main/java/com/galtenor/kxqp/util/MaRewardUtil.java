/*
 * Holds the reward configuration in a lazily created singleton. The singleton first loads the last
 * saved response from the "reward_config" preferences and validates it. requestService builds an
 * encrypted request on an IO thread for one of three endpoints and decrypts the reply. Depending
 * on the reply's code, it then replaces rewardInfo, stores or removes the saved JSON, and reports
 * to a RewardCallback on the main thread. The class also builds the watch-video, congratulations
 * and times-run-out dialogs.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.main.AbTestHelper;
import com.app.main.ApiUrls;
import com.app.main.CryptoUtil;
import com.app.main.common.HttpClient;
import com.app.main.SharedPrefsHelper;
import com.app.main.user.UserInfoStore;
import com.galtenor.kxqp.model.MaRewardResponseInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.resources.Resources2;

import org.json.JSONException;
import org.json.JSONObject;

public class MaRewardUtil {
    private static MaRewardUtil instance = null;

    private MaRewardResponseInfo rewardInfo;

    private MaRewardUtil() {
        String jsonContent = SharedPrefsHelper.getString(AbTestHelper.getContext(), "reward_config", "reward_config_json", "");
        try {
            // With no saved JSON, Gson returns null for the empty string, so reading
            // localData.data throws. The exception is caught and rewardInfo stays null until the
            // next line.
            ResponseData<MaRewardResponseInfo> localData = new com.google.gson.Gson().fromJson(jsonContent, new com.google.gson.reflect.TypeToken<ResponseData<MaRewardResponseInfo>>() {}.getType());
            this.rewardInfo = localData.data;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs whether loading worked or not, so rewardInfo always holds the result of
        // dataFormatValidation after construction.
        rewardInfo = MaRewardResponseInfo.dataFormatValidation(rewardInfo);
    }

    public static MaRewardUtil getInstance() {
        if (instance == null) {
            instance = new MaRewardUtil();
        }
        return instance;
    }

    /**
     * 判断是否展示图标
     */
    public boolean isIconShown() {
        // Reads the current rewardInfo, which a successful code 1 or code 2 response, or a code 3
        // reset, may have replaced.
        return rewardInfo.showIcon();
    }

    /**
     * 开始请求接口 type = 1
     */
    public void requestReward(Context context) {
        requestRewardWithListener(context, null);
    }

    public void requestRewardWithListener(Context context, RewardCallback listener) {
        requestService(context, 1, listener);
    }

    /**
     * 开始请求接口 type = 2
     */
    public void requestRewardOfType2(Context context, RewardCallback listener) {
        requestService(context, 2, listener);
    }

    /**
     * 开始请求接口 type = 3
     */
    public void requestRewardOfType3(Context context, RewardCallback listener) {
        requestService(context, 3, listener);
    }

    /**
     * 开始请求接口
     */
    public void requestService(Context context, int type, RewardCallback listener) {
        Log.d("MARewardUtil", "requestService: type = " + type);

        // Returns at once; the request, parsing and callbacks all happen later.
        ThreadPoolManager.executeIo(() -> postRewardRequest(context, type, listener));
    }
    
    private void postRewardRequest(Context context, int type, RewardCallback listener) {
        JSONObject baseJson = RequestParamUtil.getCommonParamsJsonWithCountry(context);
        RequestParamUtil.getCommonParamsJsonWithCountry(context);
        String path = null;
        try {
            // Types 2 and 3 send the config id held in rewardInfo. Any other type uses the config
            // URL without an id, so a type of 5 behaves like type 1.
            switch (type) {
                case 2:
                    path = ApiUrls.videoReportUrl;
                    baseJson.put("id", rewardInfo.config.id);
                    break;
                case 3:
                    path = ApiUrls.videoExchangeUrl;
                    baseJson.put("id", rewardInfo.config.id);
                    break;
                default:
                    path = ApiUrls.videoConfigUrl;
            }
            // When building the JSON fails, the method returns without calling the listener at
            // all.
            baseJson.put("gmail", UserInfoStore.getUserInfo(context).getGmail());
        } catch (final JSONException e) {
            e.printStackTrace();
            return;
        }
        String content = baseJson.toString();
        LogUtil.logInfo("MARewardUtil", "requestService: content = " + content);

        try {
            // An encryption failure also returns without notifying the listener.
            content = CryptoUtil.encrypt(content);
            LogUtil.logInfo("MARewardUtil", "requestService encrypt: content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        HttpClient.post(RequestParamUtil.buildUrl(path), content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String info) {
                LogUtil.logInfo("MARewardUtil", "requestService onSuccess: response = " + info);

                int status = 0;
                MaRewardResponseInfo maRewardResponseInfo = null;
                String content;
                ResponseData<MaRewardResponseInfo> localData;

                // 解析配置
                try {
                    // The reply is trimmed before decryption. A decrypt or parse failure reports
                    // onResult(null, 0).
                    content = CryptoUtil.decrypt(info.trim());
                    LogUtil.logInfo("MARewardUtil", "requestService parseResponse content = " + content);

                    localData = new com.google.gson.Gson().fromJson(content, new com.google.gson.reflect.TypeToken<ResponseData<MaRewardResponseInfo>>() {}.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(listener, null, 0);
                    return;
                }
                LogUtil.logInfo("MARewardUtil", "requestService parseConfig: response = " + localData);

                if (localData != null) {
                    maRewardResponseInfo = localData.data;
                    if (localData.code == 1) {
                        // The decrypted reply is saved before validation, so an incomplete payload
                        // is still stored and reloaded by the constructor on the next start.
                        SharedPrefsHelper.putString3(context, "reward_config", "reward_config_json", content);

                        MaRewardResponseInfo resultInfo = MaRewardResponseInfo.dataFormatValidation(maRewardResponseInfo);
                        // json字段不全判为非法，不展示入口
                        if (!resultInfo.isLegal) {
                            // Status is still 0 here, so an illegal code 1 payload reaches
                            // onResult with code 0.
                            notifyResult(listener, maRewardResponseInfo, status);
                            return;
                        }

                        // The unvalidated object is kept, not the validation result.
                        rewardInfo = maRewardResponseInfo;

                        // 展示入口
                        notifySuccess(listener, rewardInfo);
                        return;
                    } else {
                        // A code 2 response is not saved to preferences. A legal payload replaces
                        // rewardInfo and is reported through onResult with code 2.
                        status = localData.code;
                        if (status == 2) {
                            MaRewardResponseInfo resultInfo = MaRewardResponseInfo.dataFormatValidation(maRewardResponseInfo);
                            // json字段不全判为非法，不展示入口
                            if (!resultInfo.isLegal) {
                                notifyResult(listener, maRewardResponseInfo, status);
                                return;
                            }

                            rewardInfo = maRewardResponseInfo;

                            notifyResult(listener, rewardInfo, status);
                            return;
                        } else if (status == 3) {
                            // A code 3 response clears rewardInfo and the saved JSON only when
                            // rewardInfo is non-null. It then falls through to onResult with code
                            // 3.
                            if (rewardInfo != null) {
                                rewardInfo = MaRewardResponseInfo.getEmptyInfo();
                                SharedPrefsHelper.remove2(context, "reward_config", "reward_config_json");
                            }
                        }
                    }
                }

                // This is reached for a null parse result (null, 0), for code 3, and for any other
                // code, which is passed through as the status.
                notifyResult(listener, maRewardResponseInfo, status);

            }

            @Override
            public void onFailed(String info) {
                LogUtil.logInfo("MARewardUtil", "requestService onFailed: info = " + info);

                // A transport failure is reported the same way as a parse failure.
                notifyResult(listener, null, 0);
            }
        });
    }

    public void notifySuccess(@Nullable RewardCallback listener, MaRewardResponseInfo rewardInfo) {
        // Posting to the main thread lets listeners touch views; a null listener is skipped there.
        ThreadPoolManager.postMain(() -> dispatchSuccess(listener, rewardInfo));
    }

    private static void dispatchSuccess(RewardCallback listener, MaRewardResponseInfo rewardInfo) {
        if (listener != null) {
            listener.onSuccess(rewardInfo);
        }
    }

    public void notifyResult(@Nullable RewardCallback listener, MaRewardResponseInfo info, int status) {
        ThreadPoolManager.postMain(() -> dispatchResult(listener, info, status));
    }
    
    private static void dispatchResult(RewardCallback listener, MaRewardResponseInfo info, int status) {
        if (listener != null) {
            listener.onResult(info, status);
        }
    }

    /**
     * onSuccess fires only for a legal code 1 reply. Every other outcome goes to onResult, where
     * code 0 covers network, decrypt and parse failures as well as an illegal code 1 payload.
     */
    public interface RewardCallback {
        void onSuccess(MaRewardResponseInfo info);
        void onResult(MaRewardResponseInfo info, int code);
    }

    /**
     * 展示观看视频弹窗
     */
    public void showWatchVideoDialog(Context context, RewardDialogListener listener) {
        Dialog dialog = new Dialog(context, Resources2.StyleIds.pop_custom_dialog_theme);
        View rootView = ResourceUtil.inflateLayout(context, Resources2.LayoutIds.dialog_reward_watch_video);
        dialog.setContentView(rootView);

        (rootView.findViewById(Resources2.ViewIds.iv_close)).setOnClickListener(v -> closeWatchVideoDialog(dialog, v));
        (rootView.findViewById(Resources2.ViewIds.btn_watch_video)).setOnClickListener(v -> onWatchVideoClicked(dialog, listener, v));

        // The dialog's lifetime is left to the user; nothing here holds a reference to it.
        DialogUtils.show(dialog);
    }

     private static void closeWatchVideoDialog(Dialog dialog, View v) {
        DialogUtils.dismiss(dialog);
    }

    private static void onWatchVideoClicked(Dialog dialog, RewardDialogListener listener, View v) {
        // The dialog is dismissed before onConfirm runs, so the listener can open another dialog.
        DialogUtils.dismiss(dialog);
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * 奖励成功弹窗
     */
    public void showCongratsDialog(Context context, RewardDialogListener listener) {
        Dialog dialog = new Dialog(context, Resources2.StyleIds.pop_custom_dialog_theme);
        View rootView = ResourceUtil.inflateLayout(context, Resources2.LayoutIds.dialog_reward_congrats);
        dialog.setContentView(rootView);

        (rootView.findViewById(Resources2.ViewIds.iv_close)).setOnClickListener(v -> dismissDialog(dialog, v));
        // onDismiss runs for every dismissal, whether it comes from the close icon or any other
        // way the dialog closes.
        dialog.setOnDismissListener(d -> onCongratsDismissed(listener, d));

        DialogUtils.show(dialog);
    }

     private static void dismissDialog(Dialog dialog, View v) {
        DialogUtils.dismiss(dialog);
    }

    private static void onCongratsDismissed(RewardDialogListener listener, DialogInterface d) {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * 展示已经达到次数弹窗
     */
    public void showTimesRunOutDialog(Context context) {
        Dialog dialog = new Dialog(context, Resources2.StyleIds.pop_custom_dialog_theme);
        View rootView = ResourceUtil.inflateLayout(context, Resources2.LayoutIds.dialog_reward_times_run_out);
        dialog.setContentView(rootView);

        (rootView.findViewById(Resources2.ViewIds.iv_close)).setOnClickListener(v -> onTimesRunOutCloseClicked(dialog, v));

        DialogUtils.show(dialog);
    }

     private static void onTimesRunOutCloseClicked(Dialog dialog, View v) {
        DialogUtils.dismiss(dialog);
    }

    /**
     * Both methods are no-ops, so a caller overrides only the one it needs.
     */
    public static class RewardDialogListener {
        public void onConfirm() {

        }

        public void onDismiss() {

        }
    }

    public MaRewardResponseInfo getRewardInfo() {
        // Returns the live object, which a later response can replace.
        return rewardInfo;
    }
}
