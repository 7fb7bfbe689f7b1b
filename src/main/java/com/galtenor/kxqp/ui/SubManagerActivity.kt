/*
 * Shows a subscription management screen that links to the Play Store subscriptions page.
 * initViews asks BillingManager for purchases, and the callback stores the purchase's product id
 * in sku. The jump button then builds a page URL from it. With no product id, the general page
 * opens; otherwise the URL names the product and this package. Clicks are throttled and routed by
 * integer view tags.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import billing.BillingManager
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.app.util.AppPackageUtils
import com.galtenor.kxqp.util.AnalyticsTracker
import com.galtenor.kxqp.util.CommonUtil
import purchase.PurchaseProductIds

class SubManagerActivity : BaseFragmentActivity() {
    private lateinit var context: Context
    private val subscriptionsUrl = "https://play.google.com/store/account/subscriptions"
    /**
     * %1$s takes the product id and %2$s the app package, so sku s and package p end the URL with
     * ?sku=s&package=p.
     */
    private val skuUrlTemplate = "https://play.google.com/store/account/subscriptions?sku=%1\$s&package=%2\$s"
    private val tagBack = 1
    private val tagJump = 2
    /**
     * Stays null until the purchase callback runs, and a null purchase sets it back to null.
     */
    private var sku: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_sub_manager)
        initViews()
    }

    private fun initViews() {
        BillingManager.instance.queryPurchases({ billingResult, purchase ->
            onPurchaseResult(billingResult, purchase)
        })

        val back = findViewById<View>(R.id.iv_back)
        back.tag = tagBack
        back.setOnClickListener(this)

        val title = findViewById<TextView>(R.id.tv_title)
        title.setText(R.string.subscription_manager)

        val jump = findViewById<View>(R.id.btn_jump)
        jump.tag = tagJump
        jump.setOnClickListener(this)
    }

    private fun onPurchaseResult(result: BillingResult, purchase: Purchase?) {
        sku = purchase?.let { PurchaseProductIds.getProductId(it) }
    }

    override fun onClick(v: View) {
        if (CommonUtil.isThrottled()) {
            return
        }
        // Views without an Int tag are ignored.
        val tag = (v.tag as? Int) ?: return
        if (tag == tagBack) {
            finish()
        } else if (tag == tagJump) {
            openSubscriptions()
        }
    }

    private fun openSubscriptions() {
        // Without a known product, open the general subscriptions page
        val url = if (TextUtils.isEmpty(sku)) {
            subscriptionsUrl
        } else {
            String.format(skuUrlTemplate, sku, context.getPackageName())
        }
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // The Play Store app is targeted only when installed; otherwise any app that can view the
        // URL may open it.
        if (AppPackageUtils.isInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending")
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A failed launch is only printed, and the analytics event below is still sent.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AnalyticsTracker.trackEvent(context, "da_click_gp_subscription")
    }

    companion object {
    }
}
