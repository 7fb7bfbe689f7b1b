/*
 * Keeps the subscription SKU catalogue: a current SKU for each plan (month, quarter, year, trial)
 * and, for each plan, a set of every SKU that counts as known. Both start from the hard-coded
 * lists, whose first entries are the defaults. A deploy response can replace current SKUs and add
 * ids to the known sets. BillingManager uses it to pick the owned purchase from a purchase list
 * and to cache queried SkuDetails, and the find*Details helpers choose the offer to show, falling
 * back to the defaults. Applying a config after a reset means values from an earlier response
 * never linger.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.c.i;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.app.main.AbTestHelper;
import com.galtenor.kxqp.model.OrderDeployResponse;
import com.galtenor.kxqp.pay.util.SkuConfigUtil;
import com.galtenor.kxqp.util.DialogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class manages sku details and give them back in some methods
 */
public class SkuManager {
    /**
     * Plan codes returned by getSkuType; NONE_SKU covers both null and unknown ids.
     */
    private static final int NONE_SKU = 0;
    private static final int MONTH = 1;
    private static final int QUARTER = 2;
    private static final int YEAR = 3;
    private static final int TRIAL = 4;

    private final Context context;
    /**
     * Current SKU per plan. After resetPrices each one is the first entry of its list; non-empty
     * deploy values can then override it.
     */
    private String monthSku;
    private String quarterSku;
    private String yearSku;
    private String trialSku;

    /**
     * Known SKUs per plan: the full hard-coded list plus any ids from deploy responses. The
     * getters return these live sets, not copies.
     */
    private final Set<String> oldMonthSkus = new HashSet<>();
    private final Set<String> oldQuarterSkus = new HashSet<>();
    private final Set<String> oldYearSkus = new HashSet<>();
    private final Set<String> oldTrialSkus = new HashSet<>();

    /**
     * Details from the last successful SKU query; replaced by setSkuDetails and emptied by
     * clearSkuDetails.
     */
    private final List<SkuDetails> skuDetails = new ArrayList<>();

    /**
     * Entry 0 of each list is that plan's default SKU, used by resetPrices, getCurrentSkus and the
     * find*Details fallbacks, so reordering a list changes the default.
     */
    private static final List<String> monthSkus = Arrays.asList(
            "com.galtenor.multiaccounts.subs_m_5.99",
            "com.galtenor.multiaccounts.subs0",
            "com.galtenor.multiaccounts.subs_m_a",
            "com.galtenor.multiaccounts.subs_m_b",
            "com.galtenor.multiaccounts.subs_m_c",
            "com.galtenor.multiaccounts.subs_m_d",
            "com.galtenor.multiaccounts.subs_m_aa1",
            "com.galtenor.multiaccounts.subs_m_ab1",
            "com.galtenor.multiaccounts.subs_m_ah1",
            "com.galtenor.multiaccounts.subs_m_ai1",
            "com.galtenor.multiaccounts.subs.bf.m.5.49"
            );

    private static final List<String> quarterSkus = Arrays.asList(
            "com.galtenor.multiaccounts.subs_q_16.99",
            "com.galtenor.multiaccounts.subs_q_aa1",
            "com.galtenor.multiaccounts.subs_q_ab1",
            "com.galtenor.multiaccounts.subs_q_ah1",
            "com.galtenor.multiaccounts.subs_q_ai1",
            "com.galtenor.multiaccounts.subs.bf.q.11.99"
    );

    private static final List<String> yearSkus = Arrays.asList(
            "com.galtenor.multiaccounts.subs_y_59.99",
            "com.galtenor.multiaccounts.subs_y_a",
            "com.galtenor.multiaccounts.subs_y_b",
            "com.galtenor.multiaccounts.subs_y_c",
            "com.galtenor.multiaccounts.subs_y_d",
            "com.galtenor.multiaccounts.subs_y_9.99",
            "com.galtenor.multiaccounts.subs1",
            "com.galtenor.multiaccounts.subs_y_aa1",
            "com.galtenor.multiaccounts.subs_y_ab1",
            "com.galtenor.multiaccounts.subs_y_ah1",
            "com.galtenor.multiaccounts.subs_y_ai1",
            "com.galtenor.multiaccounts.subs.bf.y.29.99"
    );

    private static final List<String> trialSkus = Arrays.asList(
            "com.galtenor.multiaccounts.subs_m_day3",
            "com.galtenor.multiaccounts.subs_m_0",
            "com.galtenor.multiaccounts.subs_m_day3_ah1",
            "com.galtenor.multiaccounts.subs_m_day3_ai1"
    );

    private static SkuManager instance;

    public static synchronized SkuManager getInstance() {
        if (instance == null) {
            instance = new SkuManager();
        }
        return instance;
    }

    /**
     * Reloading here means the first getInstance call already reflects any stored config.
     */
    private SkuManager() {
        context = AbTestHelper.getContext();
        reload();
    }

    /**
     * Always resets first, so when no config is stored the state returns to the defaults instead
     * of keeping earlier overrides.
     */
    public void reload() {
        resetToDefaults();

        OrderDeployResponse response = SkuConfigUtil.getConfig(context);
        if (response == null) {
            return;//使用默认的sku
        }
        applyDeployResponse(response);
    }

    /**
     * Unlike reload, a null response keeps the current state instead of resetting it.
     */
    public void updateFromDeploy(OrderDeployResponse response) {
        if (response == null) {
            return;
        }

        resetToDefaults();
        applyDeployResponse(response);
    }

    public void resetToDefaults() {
        resetPrices();
        resetSkuSets();
    }

    public void resetPrices() {
        monthSku = monthSkus.get(0);
        yearSku = yearSkus.get(0);
        quarterSku = quarterSkus.get(0);
        trialSku = trialSkus.get(0);
    }

    public void resetSkuSets() {
        oldMonthSkus.clear();
        oldMonthSkus.addAll(monthSkus);

        oldQuarterSkus.clear();
        oldQuarterSkus.addAll(quarterSkus);

        oldYearSkus.clear();
        oldYearSkus.addAll(yearSkus);

        oldTrialSkus.clear();
        oldTrialSkus.addAll(trialSkus);
    }

    public void applyDeployResponse(OrderDeployResponse response) {
        applyPrices(response);
        applyOldSkus(response);
    }

    /**
     * Each plan is overridden on its own; a null or empty field keeps the value already set.
     * Example: with only monthPrice present, monthSku changes and the other three stay as they
     * were.
     */
    private void applyPrices(OrderDeployResponse response) {
        if (response == null || response.currSku == null) {
            return;
        }

        if (!TextUtils.isEmpty(response.currSku.monthPrice)) {
            monthSku = response.currSku.monthPrice;
        }
        if (!TextUtils.isEmpty(response.currSku.quarterPrice)) {
            quarterSku = response.currSku.quarterPrice;
        }
        if (!TextUtils.isEmpty(response.currSku.yearPrice)) {
            yearSku = response.currSku.yearPrice;
        }
        if (!TextUtils.isEmpty(response.currSku.trialPrice)) {
            trialSku = response.currSku.trialPrice;
        }
    }

    /**
     * Only adds to the sets and never removes; ids already present change nothing, since the sets
     * drop duplicates.
     */
    private void applyOldSkus(OrderDeployResponse response) {
        if (response == null || response.allSku == null) {
            return;
        }

        if (response.allSku.oldMonthPrice != null && !response.allSku.oldMonthPrice.isEmpty()) {
            oldMonthSkus.addAll(response.allSku.oldMonthPrice);
        }
        if (response.allSku.oldQuarterPrice != null && !response.allSku.oldQuarterPrice.isEmpty()) {
            oldQuarterSkus.addAll(response.allSku.oldQuarterPrice);
        }
        if (response.allSku.oldYearPrice != null && !response.allSku.oldYearPrice.isEmpty()) {
            oldYearSkus.addAll(response.allSku.oldYearPrice);
        }
        if (response.allSku.oldTrialPrice != null && !response.allSku.oldTrialPrice.isEmpty()) {
            oldTrialSkus.addAll(response.allSku.oldTrialPrice);
        }
    }

    public Set<String> getOldMonthSkus() {
        return oldMonthSkus;
    }

    public Set<String> getOldQuarterSkus() {
        return oldQuarterSkus;
    }

    public Set<String> getOldYearSkus() {
        return oldYearSkus;
    }

    public Set<String> getOldTrialSkus() {
        return oldTrialSkus;
    }

    /**
     * Union of the four known sets. Because it goes through a HashSet, the list order is
     * unspecified, and that order decides which purchase findPurchasedItem picks when several
     * match.
     */
    public List<String> getAllSkus() {
        Set<String> set = new HashSet<>();
        set.addAll(oldYearSkus);
        set.addAll(oldQuarterSkus);
        set.addAll(oldMonthSkus);
        set.addAll(oldTrialSkus);
        return new ArrayList<>(set);
    }

    //获取当前的sku及默认的sku
    public List<String> getCurrentSkus() {
        // Merges current and default SKUs without duplicates. With no overrides the eight adds
        // collapse to four ids; with every plan overridden to a new id the result holds eight.
        Set<String> set = new HashSet<>();
        set.add(monthSku);
        set.add(quarterSku);
        set.add(yearSku);
        set.add(trialSku);

        set.add(monthSkus.get(0));
        set.add(quarterSkus.get(0));
        set.add(yearSkus.get(0));
        set.add(trialSkus.get(0));
        return new ArrayList<>(set);
    }

    /**
     * Returns the first element, in list order, for which predicate.test is true. Returns null for
     * a null or empty list or when nothing matches.
     */
    private <T> T findFirst(List<T> list, i<T> predicate){
        if (list != null && !list.isEmpty()) {
            for (T t : list) {
                if (predicate.test(t)) {
                    return t;
                }
            }
        }

        return null;
    }

    /**
     * A null or empty sku, or a null or empty list, gives null without scanning.
     */
    public SkuDetails findSkuDetails(List<SkuDetails> list, String sku) {
        if (!TextUtils.isEmpty(sku) && list != null && !list.isEmpty()) {
            return findFirst(list, skuDetails -> skuEquals(sku, skuDetails));
        }

        return null;
    }

    /**
     * Compares the wanted sku with the SkuDetails' a(); the Purchase overload below compares with
     * b() instead.
     */
    private static boolean skuEquals(String sku, SkuDetails skuDetails) {
        return skuDetails != null && sku.equals(skuDetails.a());
    }

    /**
     * Tries the current month SKU first, then the default when the two differ, so an override
     * missing from the query result still finds the default offer. The quarter, year and trial
     * finders follow the same pattern.
     */
    public SkuDetails findMonthDetails(List<SkuDetails> list) {
        SkuDetails result = findSkuDetails(list, monthSku);
        if (result == null && !monthSkus.get(0).equals(monthSku)) {
            result = findSkuDetails(list, monthSkus.get(0));
        }
        return result;
    }

    public SkuDetails findQuarterDetails(List<SkuDetails> list) {
        SkuDetails result = findSkuDetails(list, quarterSku);
        if (result == null && !quarterSkus.get(0).equals(quarterSku)) {
            result = findSkuDetails(list, quarterSkus.get(0));
        }
        return result;
    }

    public SkuDetails findYearDetails(List<SkuDetails> list) {
        SkuDetails result = findSkuDetails(list, yearSku);
        if (result == null && !yearSkus.get(0).equals(yearSku)) {
            result = findSkuDetails(list, yearSkus.get(0));
        }
        return result;
    }

    public SkuDetails findTrialDetails(List<SkuDetails> list) {
        SkuDetails result = findSkuDetails(list, trialSku);
        if (result == null && !trialSkus.get(0).equals(trialSku)) {
            result = findSkuDetails(list, trialSkus.get(0));
        }
        return result;
    }

    /**
     * Checks only the trial set, so an id that is only in the month, quarter or year set gives
     * false.
     */
    public boolean isOldSku(String skuId) {
        return oldTrialSkus.contains(skuId);
    }

    /**
     * Returns the start of d() up to the length DialogUtils computes. Returns an empty string when
     * skuDetails is null, d() is empty, or the length is -1. Example: a length of 3 on a
     * 7-character value gives its first 3 characters.
     */
    public static String extractSkuPrefix(@Nullable SkuDetails skuDetails) {
        if (skuDetails != null) {
            String sku = skuDetails.d();
            if (!TextUtils.isEmpty(sku)) {
                int i = DialogUtils.getPrefixLength(sku);
                if (i != -1) {
                    return sku.substring(0, i);
                }
            }
        }

        return "";
    }

    public Purchase findPurchaseBySku(List<Purchase> list, String sku) {
        if (!TextUtils.isEmpty(sku) && list != null && !list.isEmpty()) {
            return findFirst(list, purchase -> skuEquals(sku, purchase));
        }

        return null;
    }

    private static boolean skuEquals(String sku, Purchase purchase) {
        return purchase != null && sku.equals(purchase.b());
    }

    /**
     * Walks every known SKU and returns the first matching purchase whose d() is PURCHASED; SKUs
     * whose purchase has another state are skipped. findPurchaseBySku yields only the first
     * purchase per SKU, so a later entry for the same SKU is never examined.
     */
    public Purchase findPurchasedItem(List<Purchase> purchases) {
        Purchase itemPay = null;
        for (String sku : getAllSkus()) {
            Purchase purchase = findPurchaseBySku(purchases, sku);
            if (purchase == null) {
                continue;
            }
            if (purchase.d() == Purchase.PurchaseState.PURCHASED) {
                itemPay = purchase;
                break;
            }
        }
        return itemPay;
    }

    /**
     * Same walk as findPurchasedItem, but the purchase must also have e() true.
     */
    public Purchase findAcknowledgedPurchase(List<Purchase> purchases) {
        Purchase itemPay = null;
        for (String sku : getAllSkus()) {
            Purchase purchase = findPurchaseBySku(purchases, sku);
            if (purchase == null) {
                continue;
            }
            if (purchase.d() == Purchase.PurchaseState.PURCHASED && purchase.e()) {
                itemPay = purchase;
                break;
            }
        }
        return itemPay;
    }

    /**
     * Replaces the cache with the given elements. A null list makes addAll throw after the cache
     * has already been cleared.
     */
    public void setSkuDetails(List<SkuDetails> skuDetails) {
        this.skuDetails.clear();
        this.skuDetails.addAll(skuDetails);
    }

    public void clearSkuDetails() {
        if (!this.skuDetails.isEmpty()) {
            this.skuDetails.clear();
        }
    }

    public List<SkuDetails> getSkuDetails() {
        return skuDetails;
    }

    /**
     * Checks month, quarter, year and trial in that order, so an id held in several sets reports
     * the first plan that contains it.
     */
    public int getSkuType(String sku) {
        if (sku == null) {
            return NONE_SKU;
        }
        if (oldMonthSkus.contains(sku)) {
            return MONTH;
        } else if (oldQuarterSkus.contains(sku)) {
            return QUARTER;
        } else if (oldYearSkus.contains(sku)) {
            return YEAR;
        } else if (oldTrialSkus.contains(sku)) {
            return TRIAL;
        } else {
            return NONE_SKU;
        }
    }
}
