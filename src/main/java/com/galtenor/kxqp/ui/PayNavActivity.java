/*
 * Shows a two-plan subscription page, yearly and monthly, and drives in-app billing through
 * IabHelper. onCreate builds the views by resource name, picks the pair of SKU ids (from a cached
 * type or a background lookup) and starts billing setup. A successful setup registers a
 * purchases-updated receiver and queries inventory, and the inventory listener fills in prices and
 * ownership state. The pay button launches a purchase flow for the checked plan; the purchase
 * listener records the result, stores the order id and, through a delayed handler message, opens
 * the target activity and finishes. The static skuProduct0/skuProduct1 pair and the uiHandler
 * messages tie these steps together.
 */
package com.galtenor.kxqp.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.AppRecordManager;
import com.galtenor.kxqp.pay.sku.SubscriptionLookup;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.sdk.UploadstaticData;
import com.galtenor.kxqp.util.billing.IabBroadcastReceiver;
import com.galtenor.kxqp.util.billing.IabHelper;
import com.galtenor.kxqp.util.billing.IabResult;
import com.galtenor.kxqp.util.billing.Inventory;
import com.galtenor.kxqp.util.billing.Purchase;
import com.galtenor.kxqp.util.billing.SkuDetails;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PayNavActivity extends Activity implements View.OnClickListener, IabBroadcastReceiver.Listener {

    private RadioGroup payRadioGroup;
    private RadioButton yearRadio;
    private RadioButton monthRadio;
    private Button payNowButton;
    private TextView yearTab;
    private TextView monthTab;
    /**
     * Looked up in initViews but not otherwise read in this class.
     */
    private LinearLayout infoLayout;
    private TextView annualPriceText;
    private TextView monthlyPriceText;
    /**
     * The four tick images all get the same "tick" drawable in initViews.
     */
    private ImageView payChecked;
    private ImageView payChecked1;
    private ImageView payChecked2;
    private ImageView payChecked3;
    /**
     * Badge that the radio-group listener scales in when the yearly plan is checked and out when
     * the monthly plan is checked.
     */
    private ImageView animImage;
    /**
     * Set once in onCreate and used for every getIdentifier lookup, so views, drawables and
     * strings resolve at runtime by name.
     */
    private String packageName;
    private ImageView backButton;

    /**
     * Replaced on every plan change so each switch starts a fresh animation rather than reusing a
     * finished one.
     */
    private Animation scaleAnimation;

    /**
     * Nulled in onDestroy; every callback checks it first, so billing results that arrive after
     * destruction are dropped.
     */
    private IabHelper iabHelper;
    /**
     * Created and registered only after a successful setup, and unregistered in onDestroy when
     * non-null.
     */
    IabBroadcastReceiver broadcastReceiver;

    private Context activityContext;
    /**
     * Starts at 0, so the first launchPurchase call always passes the 2-second check.
     */
    private long lastLaunchTime = 0;
    /**
     * Timestamp used by loadConfig to drop calls that come within 500 ms of the previous one.
     */
    private long lastClickTime;

    /**
     * 0 until inventory shows an owned plan; then 10001 for skuProduct0 or 10002 for skuProduct1,
     * matching the request codes launchPurchase takes.
     */
    private int purchasedSku = 0;
    /**
     * Set when a verified purchase of either plan is found in inventory or when a purchase of
     * either plan completes.
     */
    boolean hasSubscription = false;
    /**
     * True only when the found monthly or yearly purchase reports auto-renewal.
     */
    boolean hasInfiniteGas = false;
    /**
     * Decides in launchPurchase whether to start a new subscription flow or to handle an owned
     * plan.
     */
    boolean isPremium = false;
    /**
     * Holds a fixed label from the inventory check, or the purchased SKU id after a successful
     * purchase.
     */
    String activeSku = "";
    /**
     * Read in onResume and by the pay-button handler to time statistics uploads against the
     * "tJSdkInitTime" entry.
     */
    private SharedPreferences prefs;
    /**
     * The "entrance" intent extra as text, or null when the extra is missing (read as -1).
     */
    String entranceId;
    int entrance;
    int enterTab;
    /**
     * Set to 4 whenever a subscription is found or bought.
     */
    int premiumLevel;

    /**
     * Counts setup and inventory attempts for both retry paths; each success resets it to 0, and
     * retries stop once it reaches 3.
     */
    private int queryRetryCount = 0;
    
    /**
     * Static, so it outlives this instance; onCreate overwrites it with the "targetActivity"
     * extra, which can be null.
     */
    private static String defaultTargetActivity = null;

    private static final String TAG = "PayNavActivity";

    String lastSku = "";
    String lastOrderSku = "";
    String lastOrderType = "";
    /**
     * Static and public, written by setSkuType and resetSkus, possibly from the loadConfig worker
     * thread; empty until one of them runs.
     */
    public static String skuProduct0 = "";
    public static String skuProduct1 = "";
    /**
     * Handler built without an explicit Looper, so it runs on the thread that constructs the
     * activity. Messages: 1 repeats billing setup, 2 repeats the inventory query, 3 leaves the
     * page after a purchase, and 4 to 6 send delayed statistics uploads.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    startBillingSetup();
                    break;
                case 2:
                    queryInventory();
                    break;
                case 3:
                    // The intent extra wins; the static fallback only applies when the extra is
                    // absent.
                    String className = getIntent().getStringExtra("targetActivity");
                    if (className == null) className = defaultTargetActivity;
                    if (className != null) {
                        try {
                            // Result code 1 is set before finish so the caller sees it; finish
                            // runs even when no target is known or starting it throws.
                            setResult(1);
                            Intent intent = new Intent();
                            ComponentName cn = new ComponentName(activityContext.getPackageName(), className);
                            intent.setComponent(cn);
                            intent.setPackage(activityContext.getPackageName());
                            activityContext.startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                    finish();
                    break;
                case 4:
                    // Page-view upload delayed from onResume; arg1 carries enterTab and obj the
                    // entrance id.
                    UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000", "1",
                            null, msg.arg1 + "", (String) msg.obj, null, null);
                    break;
                case 5:
                    // Delayed pay-button upload for the yearly plan ("1"); message 6 sends the
                    // same with "2" for the monthly plan.
                    UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000_bu", "1",
                            "1", msg.arg1 + "", (String) msg.obj, null, null);
                    break;
                case 6:
                    UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000_bu", "1",
                            "2", msg.arg1 + "", (String) msg.obj, null, null);
                    break;
            }
        }
    };

    /**
     * Fetches the SKU type for the given type code on a worker thread and applies it with
     * setSkuType. Only type 2 (from onCreate) then starts billing setup back on the main thread;
     * type 3 from the pay button and the billing response codes passed after a failed purchase
     * only refresh the SKU pair.
     */
    private void loadConfig(final int type) {
        // Calls within 500 ms of the last accepted one are ignored; the abs keeps this working if
        // the clock moves backwards.
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String countryCode = AppRecordManager.getInstance().requestSkuType(type, activityContext);
                // Runs on the worker thread, so the static SKU fields change off the main thread.
                setSkuType(countryCode);
                if (type == 2) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startBillingSetup();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Maps a type code to the pair of SKU ids; an unrecognised code leaves both fields as they
     * were, and a null code throws NullPointerException in the string switch.
     */
    public static void setSkuType(String countryCode) {
        Log.d(TAG, "type = " + countryCode);
		switch (countryCode) {
			case "A":
				skuProduct0 = "com.galtenor.multiaccounts.subs_a_0";
				skuProduct1 = "com.galtenor.multiaccounts.subs_a_1";
				break;
			case "B":
				skuProduct0 = "com.galtenor.multiaccounts.subs_b_0";
				skuProduct1 = "com.galtenor.multiaccounts.subs_b_1";
				break;
			case "C":
				skuProduct0 = "com.galtenor.multiaccounts.subs_c_0";
				skuProduct1 = "com.galtenor.multiaccounts.subs_c_1";
				break;
			case "D":
				skuProduct0 = "com.galtenor.multiaccounts.subs_d_0";
				skuProduct1 = "com.galtenor.multiaccounts.subs_d_1";
				break;
            // The "NULL" code selects the same pair as resetSkus.
            case "NULL":
                skuProduct0 = "com.galtenor.multiaccounts.subs0";
                skuProduct1 = "com.galtenor.multiaccounts.subs1";
                break;
		}
        Log.d(TAG, "SKU_PRODUCT0 = " + skuProduct0 + "\nSKU_PRODUCT1 = " + skuProduct1);
    }

    /**
     * Restores the default SKU pair, the same one the "NULL" type selects.
     */
    public static void resetSkus() {
        skuProduct0 = "com.galtenor.multiaccounts.subs0";
        skuProduct1 = "com.galtenor.multiaccounts.subs1";
    }

    /**
     * Handles each inventory result: retries or shows an error on failure; on success decides
     * premium state, stores and reports a new order id, fills in both price labels and sets the
     * subscription flags.
     */
    IabHelper.InventoryListener inventoryListener =
            new IabHelper.InventoryListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // Counted before the null check, so results arriving after onDestroy still
                    // advance the counter.
                    queryRetryCount++;
                    if (iabHelper == null) return;
                    if (result.isFailure()) {
                        Log.d(TAG, "Failed to query: " + result.getResponse());
                        int errResId = 0;
                        int type = result.getResponse();
                        // Response 3 shows "billing_unavailable" and 4 shows
                        // "billing_item_unavailable"; any other code shows nothing unless it hits
                        // the retry branch below.
                        if (type == 3) {
                            int checkResId = activityContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
                            errResId = checkResId;
                        } else if (type == 4) {
                            int checkResId = activityContext.getResources().getIdentifier("billing_item_unavailable", "string", packageName);
                            errResId = checkResId;
                        }
                        // Responses 2 and 6 retry after 2 s via message 2. Starting from 0, the
                        // first two failures retry and the third (count 3) shows "check_network"
                        // instead.
                        if (type == 2 || type == 6) {
                            if (queryRetryCount < 3) {
                                // Removing pending message 2 first keeps at most one retry queued.
                                uiHandler.removeMessages(2);
                                Message message = uiHandler.obtainMessage(2);
                                uiHandler.sendMessageDelayed(message, 2000);
                            } else {
                                int checkResId = activityContext.getResources().getIdentifier("check_network", "string", packageName);
                                errResId = checkResId;
                            }
                        }

                        if (errResId != 0) {
                            Toast.makeText(activityContext, activityContext.getResources().getString(errResId), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    queryRetryCount = 0;
                    // Lookup order: skuProduct0 by id, a monthly match found by
                    // SubscriptionLookup, skuProduct1 by id, then a yearly match; the first hit
                    // wins.
                    Purchase premiumPurchase = inventory.getPurchase(skuProduct0);
                    if (premiumPurchase == null) {
                        premiumPurchase = SubscriptionLookup.findMonthlyPurchase(inventory, premiumPurchase);
                    }
                    if (premiumPurchase == null) {
                        premiumPurchase = inventory.getPurchase(skuProduct1);
                    }
                    if (premiumPurchase == null) {
                        premiumPurchase = SubscriptionLookup.findYearlyPurchase(inventory, premiumPurchase);
                    }
                    SkuDetails skuDetailsMonth = inventory.getSkuDetails(skuProduct0);
                    SkuDetails skuDetailsYear = inventory.getSkuDetails(skuProduct1);

                    isPremium = (premiumPurchase != null && verifyPurchase(premiumPurchase));
                    Log.d(TAG, "mIsPremium = " + isPremium);
                    if (isPremium) {
                        // A purchase found by SubscriptionLookup under another SKU id leaves
                        // purchasedSku unchanged, 0 if nothing set it before.
                        if (skuProduct0.equals(premiumPurchase.getSku())) {
                            purchasedSku = 10001;
                        } else if (skuProduct1.equals(premiumPurchase.getSku())) {
                            purchasedSku = 10002;
                        }
                        int checkResId = activityContext.getResources().getIdentifier("billing_item_already_owned", "string", packageName);
                        if (checkResId != 0) {
                            Toast.makeText(activityContext, activityContext.getResources().getString(checkResId), Toast.LENGTH_SHORT).show();
                        }
                        SharedPreferences sharedPreferences = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                        String currOrderId = sharedPreferences.getString("currOrder", null);
                        String orderId = premiumPurchase.getOrderId();
                        // Only a new order replacing a previously stored one is saved and reported
                        if (currOrderId != null && currOrderId.length() > 0 && orderId != null && orderId.length() > 0
                                && !orderId.equals(currOrderId)) {
                            sharedPreferences.edit().putString("currOrder", orderId).commit();
                            if (skuProduct0.equals(premiumPurchase.getSku())) {
                                UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct0, "j005", "1", null,
                                        null, orderId, null, null);
                            } else if (skuProduct1.equals(premiumPurchase.getSku())) {
                                UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct1, "j005", "1", null,
                                        null, orderId, null, null);
                            }
                        }
                    }

                    if (skuDetailsMonth != null) {
                        // Monthly label: the leading non-digits up to the first "$" collapse to
                        // "$" and the currency code is prepended, so "US$4.99" in USD becomes
                        // "USD$4.99"; a price without "$", such as "€4,99" in EUR, becomes
                        // "EUR€4,99".
                        int priceResId = activityContext.getResources().getIdentifier("pay_nav_month_price", "string", activityContext.getPackageName());
                        // Computed but not used for the label.
                        float skuPrice = skuDetailsMonth.getPriceAmountMicros() / 1000000f;
                        String replace = skuDetailsMonth.getPrice().replaceFirst("^\\D*\\$", "\\$");
                        String formatPrice = skuDetailsMonth.getPriceCurrencyCode() + replace;
                        monthlyPriceText.setText(String.format(activityContext.getResources().getString(priceResId), formatPrice));
                        monthlyPriceText.setVisibility(View.VISIBLE);
                    }
                    if (skuDetailsYear != null) {
                        int priceResId = activityContext.getResources().getIdentifier("pay_nav_year_price", "string", activityContext.getPackageName());

                        // Yearly price as a per-month figure: 29,990,000 micros is 29.99, divided
                        // by 12 is 2.49916, plus 0.005 gives 2.50416, formatted as "2.50". The
                        // 0.005 pushes the two-decimal result up a cent where the third decimal is
                        // low.
                        String newYearPrice = String.format("%.2f", ((skuDetailsYear.getPriceAmountMicros() / 1000000f) / 12f + 0.005f));
                        // Keeps only digits and dots of the displayed price, so "US$29.99" gives
                        // "29.99" and "₩33,000" gives "33000".
                        String price1 = skuDetailsYear.getPrice().replaceAll("[^0-9\\.]", "");
                        String newPrice = skuDetailsYear.getPrice();
                        DecimalFormat df = new DecimalFormat("#,###.00");
                        try {
                            String formatPrice1 = df.format(Double.valueOf(price1));
                            String formatNewYearPrice = df.format(Double.valueOf(newYearPrice));
                            String s;
                            // When the shown price has no decimal point, the text to replace drops
                            // the ".00": "33000" formats as "33,000.00", so "33,000" is searched
                            // for in "₩33,000".
                            if (!newPrice.contains(".")) {
                                s = formatPrice1.substring(0, formatPrice1.indexOf("."));
                            } else {
                                s = formatPrice1;
                            }
                            // Swaps the yearly amount for the monthly equivalent inside the
                            // original string, keeping its symbol: "US$29.99" becomes "US$2.50".
                            // The search text is used as a regex, where "." matches any character.
                            newYearPrice = newPrice.replaceAll(s, formatNewYearPrice);
                        } catch (Exception e) {
                            newYearPrice = skuDetailsYear.getPrice();
                            priceResId = activityContext.getResources().getIdentifier("pay_nav_year_price_new", "string", activityContext.getPackageName());
                        }

                        // Same "$" collapse and currency prefix as the monthly label: "US$2.50" in
                        // USD becomes "USD$2.50".
                        String replace = newYearPrice.replaceFirst("^\\D*\\$", "\\$");
                        String formatPrice = skuDetailsYear.getPriceCurrencyCode() + replace;
                        annualPriceText.setText(String.format(activityContext.getResources().getString(priceResId), formatPrice));
                        annualPriceText.setVisibility(View.VISIBLE);
                    }


                    // Repeats the monthly and yearly lookups separately, since the auto-renew and
                    // hasSubscription checks need both purchases rather than the first hit.
                    Purchase subscription = inventory.getPurchase(skuProduct0);
                    if (subscription == null) {
                        subscription = SubscriptionLookup.findMonthlyPurchase(inventory, subscription);
                    }
                    Purchase subscriptionYear = inventory.getPurchase(skuProduct1);
                    if (subscriptionYear == null) {
                        subscriptionYear = SubscriptionLookup.findYearlyPurchase(inventory, subscriptionYear);
                    }
                    // The monthly plan is checked first, so if both auto-renew the label is
                    // "infinite_gas_monthly".
                    if (subscription != null && subscription.isAutoRenewing()) {
                        activeSku = "infinite_gas_monthly";
                        hasInfiniteGas = true;
                    } else if (subscriptionYear != null && subscriptionYear.isAutoRenewing()) {
                        activeSku = "infinite_gas_yearly";
                        hasInfiniteGas = true;
                    } else {
                        activeSku = "";
                        hasInfiniteGas = false;
                    }

                    if (!isPremium) {
                    }
                    hasSubscription = (subscription != null && verifyPurchase(subscription)) || (subscriptionYear != null && verifyPurchase(subscriptionYear));

                    if (hasSubscription) {
                        premiumLevel = 4;
                    }

                    // The hooks run only when no verified "gas" purchase is present; both hook
                    // methods have empty bodies in this class.
                    Purchase gasPurchase = inventory.getPurchase("gas");
                    if (gasPurchase == null || !verifyPurchase(gasPurchase)) {
                        onInventoryChanged();
                        onBillingReady(false);
                    }
                }
            };

    @Override
    public void onBroadcastReceived() {
        // A purchases-updated broadcast triggers a fresh inventory query through the same
        // listener.
        queryInventory();
    }

    // The developer payload is read but not checked
    boolean verifyPurchase(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * Empty hook called after inventory or a purchase changes the subscription state.
     */
    public void onInventoryChanged() {
    }

    /**
     * Empty hook called after each handled purchase result and some inventory results.
     */
    void onBillingReady(boolean oldState) {
    }

    /**
     * Handles the end of a purchase flow: logs a statistics event with the response code,
     * refreshes the SKU config on failure, and on success of either plan updates state, saves the
     * billing type, schedules the exit, reports and stores the order id.
     */
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener(){
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {
            if (iabHelper == null) return;
            // Recorded before the failure check, so every result, successful or not, is counted
            // under id 131.
            StatisticsBuilder.getInstance()
                    .builder()
                    .setId(131)
                    .setPriKey1(result.getResponse())
                    .setIntKey0()
                    .build(activityContext);

            if (result.isFailure()) {
                logBillingError("Error purchasing: " + result.getResponse());
                // The billing response code is passed as loadConfig's type, so only the SKU pair
                // is refreshed; billing setup is not restarted.
                loadConfig(result.getResponse());
                onBillingReady(false);
                return;
            }
            if (!verifyPurchase(info)) {
                logBillingError("Error purchasing. Authenticity verification failed.");
                onBillingReady(false);
                return;
            }

            String sku = info.getSku();

            // A purchase of any other SKU id is verified but changes no state.
            if (sku.equals(skuProduct0) || sku.equals(skuProduct1)) {
                hasSubscription = true;
                hasInfiniteGas = info.isAutoRenewing();
                activeSku = info.getSku();
                premiumLevel = 4;

                onInventoryChanged();
                // Billing type 1 for skuProduct0 and 2 for any other plan; saveBillingType
                // broadcasts only when this differs from the stored value.
                int billingType = !info.getSku().equals(skuProduct0) ? 2 : 1;
                saveBillingType(billingType);
                onBillingReady(false);

                // Message 3 fires 2 s later, giving the work above time to finish before the page
                // opens the target and closes.
                uiHandler.removeMessages(3);
                Message message = uiHandler.obtainMessage(3);
                uiHandler.sendMessageDelayed(message, 2000);

                String orderId = info.getOrderId();

                if (skuProduct0.equals(info.getSku())) {
                    UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct0, "j005", "1", null,
                            null, orderId, null, null);
                } else if (skuProduct1.equals(info.getSku())) {
                    UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct1, "j005", "1", null,
                            null, orderId, null, null);
                }

                SharedPreferences sharedPreferences = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
                String currOrderId = sharedPreferences.getString("currOrder", null);
                // Unlike the inventory path, an empty or missing stored order is also filled here;
                // the new id must itself be non-empty.
                if ((currOrderId == null || currOrderId.length() == 0 || !currOrderId.equals(orderId))
                        && orderId != null && orderId.length() > 0) {
                    sharedPreferences.edit().putString("currOrder", orderId).commit();
                }
            }
        }
    };

    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {};

    /**
     * Starts a purchase for request code 10001 (skuProduct0) or any other code (skuProduct1) after
     * checking the Play services package and a device account. Owned plans get a message or, for a
     * non-10001 request, a flow that passes skuProduct0 as the plan being replaced.
     */
    protected void launchPurchase(int type) {
        // The timestamp updates even when the call is rejected, so taps spaced under 2 s apart
        // keep being ignored.
        long duration = Math.abs(System.currentTimeMillis() - lastLaunchTime);
        lastLaunchTime = System.currentTimeMillis();
        if (duration < 2000) return;
        Account[] accounts;
        boolean noGms = true;
        boolean noAccount = false;
        try {
            // getPackageInfo throws when the package is absent; the catch then leaves noGms true
            // and noAccount false, so that case shows "billing_unavailable".
            if (activityContext.getPackageManager().getPackageInfo("com.google.android.gms", 0) != null) {
                AccountManager accountManager = AccountManager.get(activityContext);
                accounts = accountManager.getAccountsByType("com.google");
                if (accounts != null && accounts.length != 0) {
                    noAccount = false;
                } else {
                    noAccount = true;
                }
                noGms = false;
            } else {
                noGms = true;
            }
        } catch (Exception e) {

        }
        // A missing account is checked first and falls back to "billing_unavailable" when
        // "login_google_first" doesn't exist.
        if (noAccount) {
            int resId = activityContext.getResources().getIdentifier("login_google_first", "string", packageName);
            if (resId == 0) {
                resId = activityContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
            }
            if (resId != 0) {
                Toast.makeText(activityContext, activityContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
            }
        } else if (noGms) {
            int resId = activityContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
            Toast.makeText(activityContext, activityContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
        } else {
            if (!isPremium) {
                try {
                    // The request code is the type itself, so onActivityResult can hand the result
                    // back to IabHelper; the payload is "product0" for 10001 and "product1"
                    // otherwise.
                    iabHelper.launchSubscriptionPurchaseFlow(
                            this, type == 10001 ? skuProduct0
                                    : skuProduct1, type, purchaseListener,
                            "product" + (type == 10001 ? 0 : 1));
                } catch (Exception e) {
                    Log.d(TAG, "launchSubscriptionPurchaseFlow exception ");
                    e.printStackTrace();
                }
            } else {
                // purchasedSku is 0 when the owned purchase matched neither current SKU id, so
                // that case never lands here.
                if (type == purchasedSku) {
                    int resId = activityContext.getResources().getIdentifier("billing_item_already_owned", "string", packageName);
                    if (resId != 0) {
                        Toast.makeText(activityContext, activityContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 10001) {
                    int resId = activityContext.getResources().getIdentifier("already_had", "string", packageName);
                    if (resId != 0) {
                        int resId2 = activityContext.getResources().getIdentifier("pay_nav_buy_year", "string", packageName);
                        Toast.makeText(activityContext,
                                String.format(activityContext.getResources().getString(resId), activityContext.getResources().getString(resId2)), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The old-SKU list always holds skuProduct0, whichever plan is owned.
                    List<String> skuList = new ArrayList<>();
                    skuList.add(skuProduct0);
                    try {
                        iabHelper.launchPurchaseFlow(
                                this, type == 10001 ? skuProduct0
                                        : skuProduct1, "subs",
                                skuList, type, purchaseListener, "product"
                                        + (type == 10001 ? 0 : 1));
                    } catch (Exception e) {
                        Log.d(TAG, "launchPurchaseFlow exception ");
                    }
                }
            }
        }
    }

    /**
     * Binds every view by resource name and sets its drawable, tag and listener; onClick
     * dispatches on the tags set here. activityContext and packageName must be set and the layout
     * inflated first, as onCreate does.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(getResources().getIdentifier("pay_nav_back", "id", packageName));
        int srcResId = getResources().getIdentifier("button_back_normal", "drawable", packageName);
        backButton.setImageResource(srcResId);
        backButton.setOnClickListener(this);
        backButton.setTag("payNavBack");
        yearRadio = (RadioButton) findViewById(getResources().getIdentifier("pay_nav_rb1", "id", packageName));
        monthRadio = (RadioButton) findViewById(getResources().getIdentifier("pay_nav_rb2", "id", packageName));
        int resId = getResources().getIdentifier("radiobt_selector", "drawable", packageName);
        yearRadio.setButtonDrawable(resId);
        monthRadio.setButtonDrawable(resId);
        // Checked before the group listener is attached, so the badge shows without an animation
        // on first display.
        yearRadio.setChecked(true);

        payNowButton = (Button) findViewById(getResources().getIdentifier("pay_now_bt", "id", packageName));
        payNowButton.setOnClickListener(this);
        payNowButton.setTag("upgradeVip");
        yearTab = (TextView) findViewById(getResources().getIdentifier("pay_nav_year", "id", packageName));
        yearTab.setOnClickListener(this);
        yearTab.setTag("pay_year_tv");
        monthTab = (TextView) findViewById(getResources().getIdentifier("pay_nav_month", "id", packageName));
        monthTab.setOnClickListener(this);
        monthTab.setTag("pay_month_tv");

        infoLayout = (LinearLayout) findViewById(getResources().getIdentifier("pay_nav_info_ll", "id", packageName));

        payChecked = (ImageView) findViewById(getResources().getIdentifier("pay_checked", "id", packageName));
        payChecked1 = (ImageView) findViewById(getResources().getIdentifier("pay_checked1", "id", packageName));
        payChecked2 = (ImageView) findViewById(getResources().getIdentifier("pay_checked2", "id", packageName));
        payChecked3 = (ImageView) findViewById(getResources().getIdentifier("pay_checked3", "id", packageName));
        int tickId = getResources().getIdentifier("tick", "drawable", packageName);
        payChecked.setImageResource(tickId);
        payChecked1.setImageResource(tickId);
        payChecked2.setImageResource(tickId);
        payChecked3.setImageResource(tickId);
        animImage = (ImageView) findViewById(getResources().getIdentifier("anim_img", "id", packageName));
        int resId2 = getResources().getIdentifier("priceoff", "drawable", packageName);
        animImage.setImageResource(resId2);
        annualPriceText = (TextView) findViewById(getResources().getIdentifier("annual_price", "id", packageName));
        int resId3 = activityContext.getResources().getIdentifier("pay_nav_year_price", "string", activityContext.getPackageName());
        // Placeholder prices stay until the inventory listener replaces them with real values.
        annualPriceText.setText(String.format(activityContext.getResources().getString(resId3), "US$*.**"));
        monthlyPriceText = (TextView) findViewById(getResources().getIdentifier("monthly_price", "id", packageName));
        int resId4 = activityContext.getResources().getIdentifier("pay_nav_month_price", "string", activityContext.getPackageName());
        monthlyPriceText.setText(String.format(activityContext.getResources().getString(resId4), "US$*.**"));

        payRadioGroup = (RadioGroup) findViewById(getResources().getIdentifier("pay_nav_radiogroup", "id", packageName));
        payRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == yearRadio.getId()) {
                    animImage.clearAnimation();
                    // Year selection grows the badge from 0 to full size around its centre, with
                    // an overshoot.
                    scaleAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setInterpolator(new OvershootInterpolator(3));
                    scaleAnimation.setDuration(300);
                    // Fill-after keeps the end scale, so after the monthly animation the badge
                    // stays shrunk to nothing until the year is picked again.
                    scaleAnimation.setFillAfter(true);
                    animImage.setAnimation(scaleAnimation);
                } else if (checkedId == monthRadio.getId()) {
                    animImage.clearAnimation();
                    scaleAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                            ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setInterpolator(new AnticipateInterpolator(3));
                    scaleAnimation.setDuration(300);
                    scaleAnimation.setFillAfter(true);
                    animImage.setAnimation(scaleAnimation);
                }

            }
        });
    }

    /**
     * Sets the "pronav" flag in the "hello" preferences the first time the page is left for the
     * start or main screen; later calls only read it.
     */
    private void markProNavShown() {
        SharedPreferences prefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        boolean proShown = prefs.getBoolean("pronav", false);
        if (!proShown) {
            SharedPreferences.Editor editNote = prefs.edit();
            editNote.putBoolean("pronav", true);
            editNote.commit();
        }
    }

    /**
     * Starts IabHelper setup; on success registers the purchases receiver and queries inventory
     * for both SKU ids, on failure shows a message or retries through message 1.
     */
    private void startBillingSetup() {
        if (iabHelper == null) return;
        // Shares the counter with the inventory listener; a successful setup resets it before the
        // query starts.
        queryRetryCount++;
        iabHelper.startSetup(
                new IabHelper.SetupListener() {
                    @Override
                    public void onSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            Log.d(TAG, "setting error: " + result.getResponse() + ", msg = " + result.getMessage());
                            int resId = 0;
                            int type = result.getResponse();
                            // Response 3 shows "login_google_first" only when Play services has a
                            // launch intent and no account is registered; otherwise it shows
                            // "billing_unavailable".
                            if (type == 3) {
                                boolean noAccount = false;
                                try {
                                    Intent intent = activityContext.getPackageManager().getLaunchIntentForPackage("com.google.android.gms");
                                    if (intent != null) {
                                        AccountManager accountManager = AccountManager.get(activityContext);
                                        Account[] accounts = accountManager.getAccountsByType("com.google");
                                        if (accounts == null || accounts.length == 0) {
                                            noAccount = true;
                                        }
                                    }
                                } catch (Exception e) {

                                }
                                if (noAccount) {
                                    int checkResId = activityContext.getResources().getIdentifier("login_google_first", "string", packageName);
                                    if (checkResId == 0) {
                                        checkResId = activityContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
                                    }
                                    resId = checkResId;
                                } else {
                                    int checkResId = activityContext.getResources().getIdentifier("billing_unavailable", "string", packageName);
                                    resId = checkResId;
                                }
                            } else if (type == 2 || type == 6) {
                                if (queryRetryCount < 3) {
                                    uiHandler.removeMessages(1);
                                    Message message = uiHandler.obtainMessage(1);
                                    uiHandler.sendMessageDelayed(message, 2000);
                                } else {
                                    int checkResId = activityContext.getResources().getIdentifier("check_network", "string", packageName);
                                    resId = checkResId;
                                }
                            }
                            if (resId != 0) {
                                Toast.makeText(activityContext, activityContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        queryRetryCount = 0;
                        if (iabHelper == null) return;

                        // The receiver makes onBroadcastReceived re-query inventory whenever a
                        // purchases-updated broadcast arrives.
                        broadcastReceiver = new IabBroadcastReceiver(PayNavActivity.this);
                        IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                        registerReceiver(broadcastReceiver, broadcastFilter);
                        try {
                            List<String> skuList = new ArrayList<String>();
                            Log.d(TAG, "add SKU_PRODUCT0 = " + skuProduct0 + "\nSKU_PRODUCT1 = " + skuProduct1);
                            skuList.add(skuProduct0);
                            skuList.add(skuProduct1);
                            // Both SKU ids are queried so the listener gets details for both price
                            // labels.
                            iabHelper.queryInventoryAsync(true, null, skuList, inventoryListener);
                        } catch (IabHelper.IabException e) {
                            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                        }
                    }
                }
        );
    }

    /**
     * Re-queries inventory for both SKU ids; used by the retry message and the purchases-updated
     * broadcast, and it swallows any exception from a query already in progress.
     */
    private void queryInventory() {
        if (iabHelper == null) return;
        try {
            List<String> skuList = new ArrayList<String>();
            skuList.add(skuProduct0);
            skuList.add(skuProduct1);
            iabHelper.queryInventoryAsync(true, null, skuList, inventoryListener);
        } catch (Exception e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Stores the billing type and sends a "<package>.action.billing_changed" broadcast with a
     * "type" extra, only when the value differs from the stored one (-1 when none is stored).
     */
    void saveBillingType(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        int lastType = sharedPreferences.getInt("gameCenterBillingType", -1);
        if (lastType != type) {
            sharedPreferences.edit().putInt("gameCenterBillingType", type).commit();
            Log.d("dev", "commit:" + sharedPreferences.getInt("gameCenterBillingType", -1));
            Intent intent = new Intent(activityContext.getPackageName() + ".action.billing_changed");
            intent.putExtra("type", type);
            activityContext.sendBroadcast(intent);
        }
    }

    void logBillingError(String msg) {
        Log.e(TAG, "**** Billing Error: " + msg);
    }
    
    /**
     * Purchase flows return here; IabHelper claims the results it started and the rest go to the
     * default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null)
        	return;

        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable view was tagged in initViews, and the tag picks the branch.
        String tag = (String) v.getTag();
        if ("payNavBack".equals(tag)) {
            String className = getIntent().getStringExtra("targetActivity");
            if (className == null) className = defaultTargetActivity;
            // Only the start and main screens are reopened; for them the page is marked as shown
            // and the screen started in a new task. Any other or missing target just finishes, and
            // finish runs even when starting throws.
            if (className != null
                    && ("com.galtenor.kxqp.ui.StartActivity".equals(className)
                    || "com.galtenor.kxqp.ui.MainActivity".equals(className))) {
                try {
                    markProNavShown();
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(activityContext.getPackageName(), className);
                    intent.setComponent(cn);
                    intent.setPackage(activityContext.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    finish();
                }
            } else {
                finish();
            }
            return;
        } else if ("pay_year_tv".endsWith(tag)) {
            yearRadio.setChecked(true);
            return;
        } else if ("pay_month_tv".equals(tag)) {
            monthRadio.setChecked(true);
            return;
        } else if ("upgradeVip".equals(tag)) {
            // With an empty SKU id, "check_network" is shown and the click stops; if that string
            // doesn't exist the click carries on.
            if (TextUtils.isEmpty(skuProduct0) || TextUtils.isEmpty(skuProduct1)) {
                int resId = activityContext.getResources().getIdentifier("check_network", "string", packageName);
                if (resId != 0) {
                    Toast.makeText(activityContext, activityContext.getResources().getString(resId), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Refreshes the SKU config in the background without restarting billing; the purchase
            // below uses the current pair.
            loadConfig(3);
            if (yearRadio.isChecked()) {
                // Reports at once when more than 30 s have passed since "tJSdkInitTime"; a missing
                // entry defaults to now, giving 0 ms, so the report goes through a 25-second
                // delayed message instead.
                if (prefs != null && (Math.abs(System.currentTimeMillis() - prefs.getLong("tJSdkInitTime", System.currentTimeMillis())) > 30000)) {
                    UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000_bu", "1",
                            "1", enterTab + "", entranceId, null, null);
                } else {
                    uiHandler.removeMessages(5);
                    Message message = new Message();
                    message.what = 5;
                    message.arg1 = enterTab;
                    message.obj = entranceId;
                    uiHandler.sendMessageDelayed(message, 25000);
                }
                UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct1, "j005", "0");
                // Yearly plan uses request code 10002, which maps to skuProduct1.
                launchPurchase(10002);
            } else if (monthRadio.isChecked()) {
                if (prefs != null && (Math.abs(System.currentTimeMillis() - prefs.getLong("tJSdkInitTime", System.currentTimeMillis())) > 30000)) {
                    UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000_bu", "1",
                            "2", enterTab + "", entranceId, null, null);
                } else {
                    uiHandler.removeMessages(6);
                    Message message = new Message();
                    message.what = 6;
                    message.arg1 = enterTab;
                    message.obj = entranceId;
                    uiHandler.sendMessageDelayed(message, 25000);
                }
                UploadstaticData.uploadDataForBase(activityContext, "524", skuProduct1, "j005", "0");
                // Monthly plan uses request code 10001, which maps to skuProduct0.
                launchPurchase(10001);
            }
        }
    }

    /**
     * The steps run in order: activityContext and packageName before initViews, views before
     * billing, and the IabHelper before startBillingSetup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        packageName = activityContext.getPackageName();
        int resId = getResources().getIdentifier("pay_nav_activity", "layout", packageName);
        // getIdentifier returns 0 when no layout has that name, in which case no content view is
        // set.
        if (resId > 0) {
            setContentView(resId);
        }
        if (getIntent() != null)
            defaultTargetActivity = getIntent().getStringExtra("targetActivity");
        initViews();

        iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // A cached SKU type starts billing at once; with none, loadConfig(2) fetches it on a
        // worker thread and then starts setup.
        String countryCode = SubscriptionLookup.getSkuType(activityContext);
        if (TextUtils.isEmpty(countryCode)) {
            loadConfig(2);
        } else {
            setSkuType(countryCode);
            startBillingSetup();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if setup succeeded, so it is unregistered only when set.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (iabHelper != null) {
            iabHelper.dispose();
            // Clearing the helper makes the listeners and handler messages that check it do
            // nothing after this point.
            iabHelper = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key follows the back button's rules, but starts the start or main screen without
        // the new-task flag; the event then still goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String className = getIntent().getStringExtra("targetActivity");
            if (className == null) className = defaultTargetActivity;
            if (className != null
                    && ("com.galtenor.kxqp.ui.StartActivity".equals(className)
                    || "com.galtenor.kxqp.ui.MainActivity".equals(className))) {
                try {
                    markProNavShown();
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName(activityContext.getPackageName(), className);
                    intent.setComponent(cn);
                    activityContext.startActivity(intent);
                } catch (Exception e) {
                } finally {
                    finish();
                }
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read on every resume, so statistics use the intent's current values.
        enterTab = getIntent().getIntExtra("enterTab", -1);
        entrance = getIntent().getIntExtra("entrance", -1);
        if (entrance == -1) {
            entranceId = null;
        } else {
            entranceId = entrance + "";
        }

        prefs = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        // Same 30-second rule as the pay button: upload the page view now, or queue message 4 to
        // send it 25 s later with enterTab and the entrance id.
        if (Math.abs(System.currentTimeMillis() - prefs.getLong("tJSdkInitTime", System.currentTimeMillis())) > 30000) {
            UploadstaticData.uploadDataForBase(activityContext, "460", null, "pay_page_c000", "1",
                    null, null, entranceId, null, null);
        } else {
            uiHandler.removeMessages(4);
            Message message = new Message();
            message.what = 4;
            message.arg1 = enterTab;
            message.obj = entranceId;
            uiHandler.sendMessageDelayed(message, 25000);
        }

    }

}
