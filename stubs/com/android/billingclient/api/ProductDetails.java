// Stand-in for Google Play Billing (not served by a reachable registry): a product of the new
// query call with its subscription offers and pricing phases.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final String title;
    private final List<SubscriptionOfferDetails> offers;

    ProductDetails(String productId, String productType, String title, List<SubscriptionOfferDetails> offers) {
        this.productId = productId;
        this.productType = productType;
        this.title = title;
        this.offers = offers;
    }

    public String getProductId() { return productId; }

    public String getProductType() { return productType; }

    public String getTitle() { return title; }

    public String getName() { return title; }

    public String getDescription() { return title; }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() { return offers; }

    @Override
    public String toString() { return "ProductDetails{" + productId + ", offers=" + offers + "}"; }

    public static final class SubscriptionOfferDetails {
        private final String basePlanId;
        private final String offerId;
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String basePlanId, String offerId, String offerToken, List<PricingPhase> phases) {
            this.basePlanId = basePlanId;
            this.offerId = offerId;
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(phases);
        }

        public String getBasePlanId() { return basePlanId; }

        public String getOfferId() { return offerId; }

        public String getOfferToken() { return offerToken; }

        public List<String> getOfferTags() { return Collections.emptyList(); }

        public PricingPhases getPricingPhases() { return pricingPhases; }

        @Override
        public String toString() { return "Offer{" + offerToken + ", " + pricingPhases.getPricingPhaseList() + "}"; }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> list;

        PricingPhases(List<PricingPhase> list) { this.list = list; }

        public List<PricingPhase> getPricingPhaseList() { return list; }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;
        private final int billingCycleCount;
        private final int recurrenceMode;

        PricingPhase(String formattedPrice, long priceAmountMicros, String priceCurrencyCode,
                     String billingPeriod, int billingCycleCount, int recurrenceMode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.billingPeriod = billingPeriod;
            this.billingCycleCount = billingCycleCount;
            this.recurrenceMode = recurrenceMode;
        }

        public String getFormattedPrice() { return formattedPrice; }

        public long getPriceAmountMicros() { return priceAmountMicros; }

        public String getPriceCurrencyCode() { return priceCurrencyCode; }

        public String getBillingPeriod() { return billingPeriod; }

        public int getBillingCycleCount() { return billingCycleCount; }

        public int getRecurrenceMode() { return recurrenceMode; }

        @Override
        public String toString() { return formattedPrice + "/" + billingPeriod; }
    }

    public @interface RecurrenceMode {
        int INFINITE_RECURRING = 1;
        int FINITE_RECURRING = 2;
        int NON_RECURRING = 3;
    }
}
