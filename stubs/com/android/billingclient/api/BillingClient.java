// Stand-in for Google Play Billing (com.android.billingclient.api): an offline store that lists every product and only sells what a test has recorded.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** Response codes. */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    /** Product types. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    // The store's unconsumed purchases, shared by every client in the process.
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, and every client shares the one static purchase list.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Only tests call this: the next purchase flow for sku is paid, and the purchase is owned until consumed. */
    public static void recordPurchaseForTest(String sku) {
        synchronized (purchases) {
            purchases.add(new Purchase(sku, "token-" + UUID.randomUUID()));
        }
    }

    /** Only tests call this: forgets every recorded purchase. */
    public static void resetForTest() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    /**
     * Connects at once and calls back synchronously with OK, so onBillingServiceDisconnected is
     * never called, whereas the library connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers synchronously with one entry for every requested id, whereas the library lists only
     * products set up in the Play Console.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(notReady(), null);
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            details.add(new SkuDetails(sku, params.getType()));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return notReady();
        }
        SkuDetails details = params.getSkuDetails();
        if (details == null) {
            return result(BillingResponseCode.ERROR, "No SkuDetails given");
        }
        // A recorded purchase is delivered again with OK, whereas the library answers
        // ITEM_ALREADY_OWNED for an unconsumed one-time product.
        Purchase paid = findBySku(details.getSku());
        if (listener != null) {
            if (paid != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                        new ArrayList<>(Collections.singletonList(paid)));
            } else {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        }
        return result(BillingResponseCode.OK, "");
    }

    /**
     * The skuType is ignored, so every recorded purchase is returned whatever its type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_UNAVAILABLE, null);
        }
        synchronized (purchases) {
            return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<>(purchases));
        }
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            responseListener.onConsumeResponse(notReady(), token);
            return;
        }
        boolean removed = false;
        synchronized (purchases) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getPurchaseToken().equals(token)) {
                    purchases.remove(i);
                    removed = true;
                    break;
                }
            }
        }
        if (removed) {
            responseListener.onConsumeResponse(result(BillingResponseCode.OK, ""), token);
        } else {
            responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), token);
        }
    }

    private static Purchase findBySku(String sku) {
        synchronized (purchases) {
            for (Purchase p : purchases) {
                if (p.getSku().equals(sku)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static BillingResult notReady() {
        return result(BillingResponseCode.SERVICE_UNAVAILABLE, "Client not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the library's build() throws unless pending purchases were
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
