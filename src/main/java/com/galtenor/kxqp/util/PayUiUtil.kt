/*
 * Singleton helpers that fill the pay and ad UI. Banner helpers put either five bundled VIP images
 * or one remotely configured image into a NativeBanner, and clicks open the pay dialog or pay
 * screen with a numeric source code. The price helpers take month, quarter and year product
 * details, use the monthly price as the baseline, and show a discount percentage, a struck-through
 * full price and a per-month price. The style helpers read PayUiConfig and either color the labels
 * directly or load a configured picture into them, with a listener that colors the text once the
 * picture is ready.
 */
package com.galtenor.kxqp.util

import abtest.ProductDetails2
import app.ads.model.NativeAdRenderer
import app.bi.EventTracker
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import billing.SkuConfig
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.galtenor.kxqp.ads.aggregate.R as AdsR
import com.galtenor.kxqp.ads.view.NativeBanner
import com.galtenor.kxqp.pay.util.ProductConfigUtil
import com.galtenor.kxqp.top.R
import app.util.text.launchInScope
import app.util.text.launchIo
import app.util.text.launchMain
import kotlin.math.floor
import com.galtenor.kxqp.util.DensityUtil

/**
 * 支付UI相关的工具类
 */
object PayUiUtil {

    /**
     * Builds five banner views in order, one for each bundled drawable, wraps each in a
     * NativeAdRenderer and gives the whole list to the banner in one call.
     */
    @JvmStatic
    fun addBannerVipDiscount(activity: Activity, nativeBanner: NativeBanner) {
        launchInScope {
            // If any inflate or drawable lookup throws, the exception is printed and setRenderers
            // is never reached, so the banner is not given a partial list.
            try {
                // 添加banner，并设置广告类型为7
                val views = mutableListOf<NativeAdRenderer>()
                (1..5).forEach {
                    // A fresh layout is inflated on every pass, so the five renderers never share
                    // a view or an ImageView.
                    val bannerView = ResourceUtil.inflate(activity, AdsR.layout.layout_banner_common)
                    bannerView.setOnClickListener { activity.onBannerVipClick(it) }
                    val image = bannerView.findViewById<ImageView>(AdsR.id.image)
                    // it runs from 1 to 5, so the names looked up are banner_vip1 to banner_vip5,
                    // and each one must exist as a drawable.
                    val resourceImage = DensityUtil.getDrawableId(activity, "banner_vip$it")
                    image.setImageResource(resourceImage)
                    views.add(NativeAdRenderer(activity, bannerView, 7, "", ""))
                }
                // Runs only after the loop has finished, so the banner receives all five renderers
                // at once.
                launchIo { nativeBanner.setRenderers(views) }
            } catch (e: Throwable){
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows at most one banner, driven by remote config. It returns early when there is no config
     * or no banner URL. The view is added to the banner only if the image loads, because
     * VipBannerImageListener appends it on success and does nothing on failure.
     */
    @JvmStatic
    fun addPayInfo(context: Context, nativeBanner: NativeBanner) {
        launchInScope {
            val bannerData = ProductConfigUtil.getPayUiConfig() ?: return@launchInScope

            if (TextUtils.isEmpty(bannerData.bannerImageUrl)) {
                return@launchInScope
            }
            // Inflation and Glide's into() must run on the main thread, so they run inside
            // launchMain, while the config lookup above runs first in the outer scope.
            launchMain {
                val bannerView = ResourceUtil.inflate(context, AdsR.layout.layout_banner_common)
                val image = bannerView.findViewById<ImageView>(AdsR.id.image)
                // asBitmap matches VipBannerImageListener, which is a RequestListener<Bitmap>. The
                // image is decoded at 360x180 dp, converted to pixels for this device.
                Glide.with(context).asBitmap().load(bannerData.bannerImageUrl)
                    .listener(VipBannerImageListener(context, bannerView, nativeBanner))
                    .override(DensityUtil.dpToPx(context, 360f), DensityUtil.dpToPx(context, 180f))
                    .into(image)
            }
        }
    }

    /**
     * 绑定广告去除 view，统一处理
     */
    @JvmStatic
    fun bindRemoveAdView(activity: Activity?, nativeBanner: NativeBanner) {
        // Each tap opens the pay dialog with source 15 and records the click event. activity may
        // be null and is passed through as it is.
        nativeBanner.removeAdView.setOnClickListener {
            activity.onRemoveAdsClick(it)
        }
    }

    /**
     * Extension on a nullable Activity, so PayDialogUtil receives null when the caller had no
     * activity.
     */
    private fun Activity?.onRemoveAdsClick(view: View) {
        PayDialogUtil.showPayDialog(this, 15)
        EventTracker.trackEvent("da_click_banner_remove_ads")
    }

    private fun Activity.onBannerVipClick(view: View) {
        // Source code 28 marks taps on the bundled VIP banners, as against 15 for remove-ads taps.
        PayDialogUtil.showPayDialog(this, 28)
    }

    /**
     * 计算折扣相关的
     */
    private fun applyPriceLabels(
        context: Context?,
        monthSkuDetails: ProductDetails2?, quarterlySkuDetails: ProductDetails2?, yearSkuDetails: ProductDetails2?,
        tvPriceQuarterOrigin: TextView?, tvPriceQuarterMonth: TextView?, tvQuarterDiscount: TextView,
        tvPriceAnnualOrigin: TextView?, tvPriceAnnualMonth: TextView?, tvAnnualDiscount: TextView,
        isActivity: Boolean
    ) {
        // Every discount is measured against the monthly price, so without monthly details all six
        // quarterly and annual views are hidden.
        if (monthSkuDetails == null) {
            tvQuarterDiscount.visibility = View.GONE
            tvPriceQuarterOrigin?.visibility = View.GONE
            tvPriceQuarterMonth?.visibility = View.GONE

            tvAnnualDiscount.visibility = View.GONE
            tvPriceAnnualOrigin?.visibility = View.GONE
            tvPriceAnnualMonth?.visibility = View.GONE
            return
        }

        // The monthly SKU's formatted price is put in front of every amount this method shows, for
        // both the quarterly and the annual plan.
        val formatMonthPrice = SkuConfig.formatPrice(monthSkuDetails)
        val monthPriceMicros = monthSkuDetails.priceMicros

        if (quarterlySkuDetails == null) {
            tvQuarterDiscount.visibility = View.GONE
            tvPriceQuarterOrigin?.visibility = View.GONE
            tvPriceQuarterMonth?.visibility = View.GONE
        } else {
            // 季度调整价格
            val quarterPriceMicros = quarterlySkuDetails.priceMicros
            // Example: month at 10,000,000 micros and quarter at 24,000,000 give a baseline of
            // 30,000,000 and a discount of 6,000,000 / 30,000,000 = 0.2, which shows as 20.
            val priceIfNoDiscount3Month = monthPriceMicros * 3
            // 折扣>0.01且有效时，才计算、显示折扣标签
            if (priceIfNoDiscount3Month > quarterPriceMicros) {
                val discount = (priceIfNoDiscount3Month - quarterPriceMicros).toDouble() / priceIfNoDiscount3Month
                // A discount of 1% or less only hides the percentage label; the struck-through
                // price and the per-month price below are still shown.
                if (discount > 0.01) {
                    tvQuarterDiscount.text = ResourceUtil.getFormattedString(context,
                        R.string.discount_percentage2, floor(discount * 100).toInt())
                    tvQuarterDiscount.visibility = View.VISIBLE
                } else {
                    tvQuarterDiscount.visibility = View.GONE
                }

                if (tvPriceQuarterOrigin != null){
                    val priceActualThreeMonthStr = formatMonthPrice + NumberFormatUtil.formatMoney(
                        priceIfNoDiscount3Month / 1000000.0
                    )
                    val span = SpannableString(priceActualThreeMonthStr)
                    // The strikethrough covers the whole string, including the formatted prefix.
                    span.setSpan(StrikethroughSpan(), 0, priceActualThreeMonthStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvPriceQuarterOrigin.text = span
                    tvPriceQuarterOrigin.visibility = View.VISIBLE
                }
                if (tvPriceQuarterMonth != null){
                    tvPriceQuarterMonth?.text = ResourceUtil.getFormattedString(
                        context, R.string.activity_calculate_month_price,
                        formatMonthPrice + NumberFormatUtil.formatMoney(quarterPriceMicros / 3 / 1000000.0)
                    )
                    tvPriceQuarterMonth.visibility = View.VISIBLE
                }
            } else {
                // When the quarter costs as much as or more than three months, there is no saving,
                // and all three quarterly views are hidden together.
                tvQuarterDiscount.visibility = View.GONE
                tvPriceQuarterOrigin?.visibility = View.GONE
                tvPriceQuarterMonth?.visibility = View.GONE
            }
        }

        if (yearSkuDetails == null) {
            tvAnnualDiscount.visibility = View.GONE
            tvPriceAnnualOrigin?.visibility = View.GONE
            tvPriceAnnualMonth?.visibility = View.GONE
        } else {
            // 年度调整
            val yearPriceMicros = yearSkuDetails.priceMicros
            // Example: month at 10,000,000 micros gives a baseline of 120,000,000. A year at
            // 60,000,000 is then a discount of 0.5, which shows as 50, with a per-month price of
            // 5.0.
            val priceIfNoDiscountAnnual = monthPriceMicros * 12
            // 折扣>0.01且有效时，才显示折扣标签
            if (priceIfNoDiscountAnnual > yearPriceMicros) {
                val discount = (priceIfNoDiscountAnnual - yearPriceMicros).toDouble() / priceIfNoDiscountAnnual
                if (discount > 0.01) {
                    tvAnnualDiscount.text =
                        ResourceUtil.getFormattedString(context,
                            R.string.discount_percentage2, floor(discount * 100).toInt())
                    tvAnnualDiscount.visibility = View.VISIBLE
                } else {
                    tvAnnualDiscount.visibility = View.GONE
                }

                // Unlike the quarterly branch, the struck-through string is built even when
                // tvPriceAnnualOrigin is null.
                val priceActualAnnualStr = formatMonthPrice + NumberFormatUtil.formatMoney(
                    priceIfNoDiscountAnnual / 1000000.0
                )
                if (tvPriceAnnualOrigin != null){
                    val span = SpannableString(priceActualAnnualStr)
                    span.setSpan(StrikethroughSpan(), 0, priceActualAnnualStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tvPriceAnnualOrigin.text = span
                    tvPriceAnnualOrigin.visibility = View.VISIBLE
                }
                if (tvPriceAnnualMonth != null){
                    tvPriceAnnualMonth.text = ResourceUtil.getFormattedString(context, R.string.activity_calculate_month_price,
                        formatMonthPrice + NumberFormatUtil.formatMoney(yearPriceMicros / 12 / 1000000.0))
                    tvPriceAnnualMonth.visibility = View.VISIBLE
                }
            } else {
                // A year priced at or above twelve months hides every annual view, including the
                // discount label.
                tvAnnualDiscount.visibility = View.GONE
                tvPriceAnnualOrigin?.visibility = View.GONE
                tvPriceAnnualMonth?.visibility = View.GONE
            }
        }
    }

    /**
     * Both public entry points take the same arguments and pass them straight to applyPriceLabels;
     * they differ only in the final flag, true here and false in applyDefaultPriceLabels.
     */
    @JvmStatic
    fun applyActivityPriceLabels(
        context: Context?,
        monthSkuDetails: ProductDetails2?, quarterlySkuDetails: ProductDetails2?, yearSkuDetails: ProductDetails2?,
        tvPriceQuarterOrigin: TextView?, tvPriceQuarterMonth: TextView?, tvQuarterDiscount: TextView,
        tvPriceAnnualOrigin: TextView?, tvPriceAnnualMonth: TextView?, tvAnnualDiscount: TextView
    ) {
        applyPriceLabels(
            context,
            monthSkuDetails, quarterlySkuDetails, yearSkuDetails,
            tvPriceQuarterOrigin, tvPriceQuarterMonth, tvQuarterDiscount,
            tvPriceAnnualOrigin, tvPriceAnnualMonth, tvAnnualDiscount,
            true)
    }

    fun applyDefaultPriceLabels(
        context: Context?,
        monthSkuDetails: ProductDetails2?, quarterlySkuDetails: ProductDetails2?, yearSkuDetails: ProductDetails2?,
        tvPriceQuarterOrigin: TextView?, tvPriceQuarterMonth: TextView?, tvQuarterDiscount: TextView,
        tvPriceAnnualOrigin: TextView?, tvPriceAnnualMonth: TextView?, tvAnnualDiscount: TextView
    ) {
        applyPriceLabels(
            context,
            monthSkuDetails, quarterlySkuDetails, yearSkuDetails,
            tvPriceQuarterOrigin, tvPriceQuarterMonth, tvQuarterDiscount,
            tvPriceAnnualOrigin, tvPriceAnnualMonth, tvAnnualDiscount,
            false)
    }

    /**
     * 处理buy pic中 discount 的样式
     */
    @JvmStatic
    fun applyBannerStyle(context: Context, tvBanner: TextView?, tvAnnualDiscount: TextView?) {
        // Without a pay UI config, the views keep whatever style they already have.
        val config = ProductConfigUtil.getPayUiConfig() ?: return
        if (TextUtils.isEmpty(config.buyPicUrl)) {
            // With no picture configured, the color is applied directly. Each view gets its own
            // try, so a bad color on one view still lets the other view be attempted.
            if (!TextUtils.isEmpty(config.buyPicTextColor)) {
                try {
                    tvBanner?.setTextColor(Color.parseColor(config.buyPicTextColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    tvAnnualDiscount?.setTextColor(Color.parseColor(config.buyPicTextColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            // With a picture configured, it is loaded into each non-null view with
            // discount_sign_pay_dialog as the placeholder. The text color is set only after the
            // load succeeds, so a failed load leaves the default color.
            tvBanner?.let {
                ImageLoader.loadIntoView(context, config.buyPicUrl,  R.drawable.discount_sign_pay_dialog, it,
                    object : RequestListener<Drawable?> {

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide show its error handling on the view.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (!TextUtils.isEmpty(config.buyPicTextColor)) {
                                try {
                                    tvBanner.setTextColor(Color.parseColor(config.buyPicTextColor))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            // false means Glide still sets the loaded drawable on the target after
                            // the color is applied.
                            return false
                        }
                    }
                )
            }

            tvAnnualDiscount?.let {
                ImageLoader.loadIntoView(context, config.buyPicUrl,  R.drawable.discount_sign_pay_dialog, it,
                    object : RequestListener<Drawable?> {

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable?>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable?>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            if (!TextUtils.isEmpty(config.buyPicTextColor)) {
                                try {
                                    // it is the non-null tvAnnualDiscount captured by the
                                    // surrounding let.
                                    it.setTextColor(Color.parseColor(config.buyPicTextColor))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            return false
                        }
                    }
                )
            }
        }
    }

    /**
     * Same flow as applyBannerStyle, but it reads the discount picture and color and uses the
     * named listener classes instead of anonymous ones.
     */
    fun applyDiscountStyle(context: Context, tvQuarterDiscount: TextView?, tvAnnualDiscount: TextView?) {
        val config = ProductConfigUtil.getPayUiConfig() ?: return
        if (TextUtils.isEmpty(config.discountPicUrl)) {
            if (!TextUtils.isEmpty(config.discountTextColor)) {
                try {
                    tvQuarterDiscount?.setTextColor(Color.parseColor(config.discountTextColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                try {
                    tvAnnualDiscount?.setTextColor(Color.parseColor(config.discountTextColor))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            tvQuarterDiscount?.let {
                // Each label gets its own listener bound to that view, so only the view whose
                // picture finished loading is recolored.
                ImageLoader.loadIntoView(context, config.discountPicUrl,  R.drawable.discount_sign_pay_dialog, it, DiscountQuarterColorListener(config, it))
            }

            tvAnnualDiscount?.let {
                ImageLoader.loadIntoView(context, config.discountPicUrl,  R.drawable.discount_sign_pay_dialog, it, DiscountAnnualColorListener(config, it))
            }
        }
    }
}
