package abtest;

import com.android.billingclient.api.ProductDetails;

/**
 * One subscription product as the pay screens show it: prices and the store's product. The
 * billing stack makes {@link ProductDetailsSku} from each product that the store lists.
 */
public abstract class ProductDetails2 {
    public abstract String getFormattedPrice();

    public abstract long getPriceMicros();

    public abstract String getCurrencyCode();

    public abstract String getProductId2();

    public abstract boolean isFree();

    /** The price to show: for a free trial, the price charged after it. */
    public abstract String getDisplayPrice();

    public abstract ProductDetails getProductDetails();

    public String getProductId() {
        return getProductId2();
    }

    public String getSku() {
        return getProductId2();
    }

    @Override
    public String toString() {
        return getProductId2() + " " + getFormattedPrice();
    }
}
