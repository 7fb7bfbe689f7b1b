/*
 * Handles the result of a Google account switch started from the pay screen's account dialog. Both
 * callbacks pass their work to ThreadPoolManager.postMain. That work dismisses the activity's
 * shared loading dialog, shows a failed or succeeded toast, and refreshes the account and VIP
 * views through updateCardViewAndVip, on failure as well as on success.
 */
package com.galtenor.kxqp.ui;

import com.ads.callback.BillingCallbackChain;
import com.app.main.ToastUtil;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.ThreadPoolManager;

class SwitchAccountLoginCallback extends BillingCallbackChain {
    final NewPayActivityBC1 activity;

    SwitchAccountLoginCallback(NewPayActivityBC1 activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
        ThreadPoolManager.postMain(this::onLoginFailed);
    }

    private void onLoginFailed() {
        DialogUtils.dismissDialog(activity.loadingDialog);
        ToastUtil.showToast(activity.context, AppResources.StringIds.google_login_failed);
        activity.updateCardViewAndVip();
    }

    @Override
    public void onQueryComplete() {
        ThreadPoolManager.postMain(this::onLoginSuccess);
    }

    private void onLoginSuccess() {
        DialogUtils.dismissDialog(activity.loadingDialog);
        ToastUtil.showToast(activity.context, AppResources.StringIds.google_login_success);
        activity.updateCardViewAndVip();
    }
}
