/*
 * Shows a subscription-management screen whose button opens the Play Store subscriptions page,
 * aimed at the user's own subscription when one is known. initViews starts an asynchronous
 * purchase query that fills purchaseSku. openSubscriptionPage uses purchaseSku only if it is set,
 * so a tap before the query answers opens the general page.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.pay.BillingManager;
import com.galtenor.kxqp.pay.ResultCallback;
import com.galtenor.kxqp.pay.SkuManager;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;

import java.util.List;

public class SubManagerActivity extends BaseFragmentActivity {

    private final String subscriptionsUrl = "https://play.google.com/store/account/subscriptions";

    private final String subscriptionsSkuUrl = "https://play.google.com/store/account/subscriptions?sku=%1$s&package=%2$s";

    /**
     * The tags are compile-time constants, so onClick can use them as switch case labels.
     */
    private final int backTag = 0x01;

    private final int jumpTag = 0x02;

    private Context context;

    private String purchaseSku;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(AppResources.LayoutIds.activity_sub_manager);

        initViews();
    }

    private void initViews() {
        BillingManager.getInstance().queryPurchasesAsync(new ResultCallback<Purchase.a_2>() {
            @Override
            public void onValue(@NonNull Purchase.a_2 purchasesResult) {
                List<Purchase> purchases = purchasesResult.b();
                // The sku is recorded only when exactly one purchase is returned; none or several
                // leave purchaseSku as it was.
                if (purchases != null && purchases.size() == 1) {
                    SkuManager skuManager = SkuManager.getInstance();
                    Purchase purchase = skuManager.findPurchasedItem(purchases);
                    purchaseSku = purchase.b();
                }
            }
        });

        View backBtn = findViewById(AppResources.ViewIds.iv_back);
        backBtn.setTag(backTag);
        backBtn.setOnClickListener(this);

        TextView title = findViewById(AppResources.ViewIds.tv_title);
        title.setText(AppResources.StringIds.subscription_manager);

        View jumpBtn = findViewById(AppResources.ViewIds.btn_jump);
        jumpBtn.setTag(jumpTag);
        jumpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Quick repeat taps are ignored, and so are views without an Integer tag.
        if (DialogUtils.isFastClick()) {
            return;
        }

        Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }

        switch ((int) tag) {
            case backTag:
                finish();
                break;
            case jumpTag:
                openSubscriptionPage();
                break;
        }
    }

    private void openSubscriptionPage() {
        // A null or empty sku gives the plain URL. Otherwise %1$s is filled with the sku and %2$s
        // with this app's package name.
        Uri url = Uri.parse(TextUtils.isEmpty(purchaseSku)
                ? subscriptionsUrl
                : String.format(subscriptionsSkuUrl, purchaseSku, context.getPackageName()));

        Intent intent = new Intent(Intent.ACTION_VIEW, url);

        // The Play Store app is pinned only if it has a launch intent; otherwise any app that
        // handles the URL may open it.
        if (AppUtil.hasLaunchIntent(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A failure to start, such as no app handling the intent, is only logged and the screen
        // stays open.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
