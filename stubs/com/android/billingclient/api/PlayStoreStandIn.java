// Stand-in for the Google Play store behind the billing client (Play Billing is not served by a
// reachable registry). It lists each product that the app asks for, reading period, price and free
// trial from the product id, and it answers unpaid: no payment goes through and the list of owned
// purchases stays empty. Only a test may set a Checkout that pays.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlayStoreStandIn {
    /** Takes the payment for a product; gives the purchase, or null when nothing was paid. */
    public interface Checkout {
        Purchase pay(String productId, String obfuscatedAccountId);
    }

    /** Null: no payment is taken. Only tests set one. */
    public static volatile Checkout checkout;

    private static final List<Purchase> owned = new ArrayList<>();
    private static final Pattern PRICE = Pattern.compile("(\\d+\\.\\d{2})");
    private static final Pattern TRIAL_DAYS = Pattern.compile("day(\\d+)");

    private PlayStoreStandIn() {
    }

    /** The purchases that the account owns. */
    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    static synchronized Purchase pay(String productId, String accountId) {
        Checkout c = checkout;
        Purchase purchase = c == null || productId == null ? null : c.pay(productId, accountId);
        if (purchase != null) owned.add(purchase);
        return purchase;
    }

    static synchronized boolean acknowledge(String token) {
        for (int i = 0; i < owned.size(); i++) {
            Purchase p = owned.get(i);
            if (p.getPurchaseToken().equals(token)) {
                try {
                    org.json.JSONObject json = new org.json.JSONObject(p.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.set(i, new Purchase(json.toString(), p.getSignature()));
                } catch (org.json.JSONException e) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /** Empties the account, as after a refund of everything. */
    public static synchronized void clear() {
        owned.clear();
    }

    // ---- the listing: period, price and free days come from the product id ----

    static String period(String productId) {
        String id = productId.toLowerCase(Locale.ROOT);
        if (id.contains("_w_") || id.contains(".w.")) return "P1W";
        if (id.contains("_q_") || id.contains(".q.")) return "P3M";
        if (id.contains("_y_") || id.contains(".y.") || id.endsWith("subs1")) return "P1Y";
        return "P1M";
    }

    static long priceMicros(String productId) {
        Matcher m = PRICE.matcher(productId);
        if (m.find()) return Math.round(Double.parseDouble(m.group(1)) * 1_000_000);
        switch (period(productId)) {
            case "P1W": return 1_990_000L;
            case "P3M": return 16_990_000L;
            case "P1Y": return 59_990_000L;
            default: return 5_990_000L;
        }
    }

    static int trialDays(String productId) {
        Matcher m = TRIAL_DAYS.matcher(productId);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    static String format(long micros) {
        return String.format(Locale.US, "US$%.2f", micros / 1_000_000.0);
    }

    static ProductDetails productDetails(String productId) {
        List<ProductDetails.PricingPhase> phases = new ArrayList<>();
        int days = trialDays(productId);
        if (days > 0) {
            phases.add(new ProductDetails.PricingPhase(format(0), 0, "USD", "P" + days + "D",
                    ProductDetails.RecurrenceMode.FINITE_RECURRING));
        }
        long micros = priceMicros(productId);
        phases.add(new ProductDetails.PricingPhase(format(micros), micros, "USD", period(productId),
                ProductDetails.RecurrenceMode.INFINITE_RECURRING));
        ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                "offer:" + productId, phases);
        return new ProductDetails(productId, Collections.singletonList(offer));
    }
}
