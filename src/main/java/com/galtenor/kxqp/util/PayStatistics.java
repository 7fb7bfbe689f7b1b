/*
 * Logs purchase outcomes to EventTracker, FirebaseAnalyticsUtil and Analytics, tagging events with
 * the PayState scene and position and a product type derived from the SKU id. For a null purchase
 * PayDialogPriceBinder calls the failure method. For a real purchase it calls the success,
 * first-pay and purchase-event methods, in that order. First-pay tracking keeps one preference
 * boolean per product type, so each type is reported at most once.
 */
package com.galtenor.kxqp.util;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.main.Analytics;
import com.app.main.common.EventTracker;
import com.app.main.common.SharedPrefs;
import com.galtenor.kxqp.pay.SkuManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayStatistics {

    /**
     * A null SKU logs nothing and skips the grade dialog check.
     */
    public static void recordPaySuccess(Context context, SkuDetails skuDetail) {
        if (skuDetail == null) {
            return;
        }
        GradeDialogHelper.checkGradeDialog(context, 4);
        EventTracker.create().reset().priKey1(96000).priKey2(PayState.getPayScene())
                .priKey3(getProductType(skuDetail)).priKey4(PayState.getPayPosition())
                .intKey0().buildImmediate(context);

        FirebaseAnalyticsUtil.logEvent(context, "pay_success");
    }

    public static void recordPayFailure(Context context, SkuDetails sku) {
        if (sku == null) {
            return;
        }
        // Failure uses the same keys as success but logs the position plus one, so a click at
        // position 5 is reported as 6.
        EventTracker.create().reset().priKey1(96000).priKey2(PayState.getPayScene())
                .priKey3(getProductType(sku)).priKey4(PayState.getPayPosition() + 1)
                .intKey0().buildImmediate(context);
    }

    /**
     * Runs only when a first-use time is stored. The flag for the SKU's type is read and then
     * cleared, so a second purchase of the same type finds false and logs nothing. For example, a
     * first use 3600000 ms before the purchase yields stringKey1 "3600000".
     */
    public static void recordFirstPay(Context context, SkuDetails skuDetail) {
        long firstUse = SharedPrefs.getLong(context, "statistic_flag", "first_in_time", 0L);
        if (firstUse != 0) {
            if (skuDetail == null) {
                return;
            }
            boolean firstPay = true;
            int productType = getProductType(skuDetail);
            switch (productType) {
                case 1:
                    firstPay = SharedPrefs.getBoolean(context, "statistic_flag", "first_pay_month", true);
                    if (firstPay) {
                        SharedPrefs.putBoolean2(context, "statistic_flag", "first_pay_month", false);
                    }
                    break;
                case 2:
                    firstPay = SharedPrefs.getBoolean(context, "statistic_flag", "first_pay_year", true);
                    if (firstPay) {
                        SharedPrefs.putBoolean2(context, "statistic_flag", "first_pay_year", false);
                    }
                    break;
                case 5:
                    firstPay = SharedPrefs.getBoolean(context, "statistic_flag", "first_pay_quarter", true);
                    if (firstPay) {
                        SharedPrefs.putBoolean2(context, "statistic_flag", "first_pay_quarter", false);
                    }
                    break;
                case 7:
                    firstPay = SharedPrefs.getBoolean(context, "statistic_flag", "first_pay_free_month", true);
                    if (firstPay) {
                        SharedPrefs.putBoolean2(context, "statistic_flag", "first_pay_free_month", false);
                    }
                    break;
            }
            if (firstPay) {
                long differenceTime = System.currentTimeMillis() - firstUse;
                EventTracker.create().reset().description("月费").priKey1(96000).priKey2(PayState.getPayScene())
                        .priKey3(productType).priKey4(3).stringKey1(differenceTime + "").buildImmediate(context);
            }
        }
    }

    /**
     * Checks the id against SkuManager's month, year, quarter and trial lists in that order and
     * returns 1, 2, 5 or 7. An id in none of them counts as 1, the month type.
     */
    private static int getProductType(SkuDetails skuDetails) {
        String skuId = skuDetails.a();
        List<String> oldMonthSkus = SkuManager.getInstance().getOldMonthSkus();
        if (oldMonthSkus.contains(skuId)) {
            return 1;
        }
        List<String> oldYearSkus = SkuManager.getInstance().getOldYearSkus();
        if (oldYearSkus.contains(skuId)) {
            return 2;
        }
        List<String> oldQuarterSkus = SkuManager.getInstance().getOldQuarterSkus();
        if (oldQuarterSkus.contains(skuId)) {
            return 5;
        }
        List<String> oldTrialSkus = SkuManager.getInstance().getOldTrialSkus();
        if (oldTrialSkus.contains(skuId)) {
            return 7;
        }
        return 1;
    }

    /**
     * Needs non-null skuDetail and purchase. The value of e() is divided by 1000000, so 4990000 is
     * sent as 4.99 under af_revenue.
     */
    public static void reportPurchaseEvent(Context context, Purchase purchase, SkuDetails skuDetail) {
        Map<String, Object> map = new HashMap<>();
        map.put("sku", skuDetail.a());
        //单位一般以微为单位，需要转换成元，即 * 1/1000 000
        map.put("af_revenue", skuDetail.e() * 1.0 / 1000000);
        map.put("af_currency", skuDetail.f());
        map.put("orderInfo", purchase.f());
        Analytics.trackEvent(context, "pay_success", map);
    }


}
