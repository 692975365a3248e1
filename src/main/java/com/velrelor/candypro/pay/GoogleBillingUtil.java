/*
 * Wraps one static BillingClient behind a singleton and passes its results to listeners registered
 * per activity class. setSkus must come before build for its SKUs to be queried at setup. build
 * creates the client once, connects, and on success reports setup and queries both SKU lists. A
 * purchase queries the single SKU, remembers the buying activity in purchasingTag and launches the
 * flow. onPurchasesUpdated then reports to all listeners, marking that activity's as self, and
 * acknowledges unless a listener refuses. Failures reach listeners through onFail with the step's
 * tag.
 */
package com.velrelor.candypro.pay;

import static com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.OK;
import static com.android.billingclient.api.BillingClient.SkuType.INAPP;
import static com.android.billingclient.api.BillingClient.SkuType.SUBS;

import android.app.Activity;

import com.android.billingclient.api.*;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/** Singleton over the billing client; listeners kept per activity (tag = activity class name). */
public class GoogleBillingUtil {
    /**
     * Names the step that a failure or error belongs to when it is passed to onFail or onError.
     */
    public enum GoogleBillingListenerTag { QUERY, PURCHASE, SETUP, COMSUME, AcKnowledgePurchase, HISTORY }

    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    /**
     * Static and copied from the caller's arrays, so later changes to those arrays have no effect;
     * null becomes an empty array.
     */
    private static String[] inAppSkus = {}, subsSkus = {};
    private static boolean autoAcknowledge = true;
    private static BillingClient client;

    /**
     * Entries rather than a map, so one activity may register several listeners, kept in
     * registration order.
     */
    private final List<Map.Entry<String, OnGoogleBillingListener>> listeners = new ArrayList<>();
    private String purchasingTag; // activity whose billing flow runs: purchase results are its own

    private GoogleBillingUtil() {}

    public static GoogleBillingUtil getInstance() { return INSTANCE; }

    public static void setSkus(String[] inApp, String[] subs) {
        inAppSkus = inApp == null ? new String[0] : inApp.clone();
        subsSkus = subs == null ? new String[0] : subs.clone();
    }

    public static void setIsAutoAcknowledgePurchase(boolean auto) { autoAcknowledge = auto; }

    private static String tagOf(Activity a) { return a == null ? "" : a.getClass().getName(); }

    private static boolean isReady() { return client != null && client.isReady(); }

    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener listener) {
        listeners.add(new SimpleEntry<>(tagOf(activity), listener));
        return this;
    }

    public void onDestroy(Activity activity) {
        String tag = tagOf(activity);
        // Removes every listener registered under this class name, whichever instance added it.
        listeners.removeIf(e -> e.getKey().equals(tag));
    }

    /** Sends an event to every listener; isSelf is true for those registered by {@code tag}'s activity. */
    private void dispatch(String tag, BiConsumer<OnGoogleBillingListener, Boolean> event) {
        // Iterates a copy, so a listener may register or remove listeners during the callback
        // without breaking the loop.
        for (Map.Entry<String, OnGoogleBillingListener> e : new ArrayList<>(listeners)) {
            event.accept(e.getValue(), e.getKey().equals(tag));
        }
    }

    private void fail(String tag, GoogleBillingListenerTag what, int code) {
        dispatch(tag, (l, self) -> l.onFail(what, code, self));
    }

    private static void querySkus(List<String> skus, String type, SkuDetailsResponseListener l) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), l);
    }

    /** Creates the client once and connects; once set up, notifies setup and queries both SKU types. */
    public GoogleBillingUtil build(Activity activity) {
        String tag = tagOf(activity);
        if (client == null) {
            // Built from the application context with onPurchasesUpdated as its listener; created
            // only when no client exists.
            client = BillingClient.newBuilder(activity == null ? null : activity.getApplicationContext())
                    .setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        }
        // An already connected client is reused: setup is not reported again and no SKU query
        // runs.
        if (client.isReady()) return this;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != OK) {
                    fail(tag, GoogleBillingListenerTag.SETUP, result.getResponseCode());
                    return;
                }
                dispatch(tag, OnGoogleBillingListener::onSetupSuccess);
                for (String type : new String[]{INAPP, SUBS}) {
                    String[] skus = INAPP.equals(type) ? inAppSkus : subsSkus;
                    // A type with no SKUs is skipped, and readiness is checked again before each
                    // query.
                    if (skus.length > 0 && isReady()) querySkus(Arrays.asList(skus), type, (r, list) -> {
                        if (r.getResponseCode() == OK && list != null) {
                            dispatch(tag, (l, self) -> l.onQuerySuccess(type, list, self));
                        } else {
                            fail(tag, GoogleBillingListenerTag.QUERY, r.getResponseCode());
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                dispatch(tag, (l, self) -> l.onBillingServiceDisconnected());
            }
        });
        return this;
    }

    public void purchaseInApp(Activity activity, String skuId) { purchase(activity, skuId, INAPP); }

    public void purchaseSubs(Activity activity, String skuId) { purchase(activity, skuId, SUBS); }

    private void purchase(Activity activity, String skuId, String type) {
        String tag = tagOf(activity);
        if (!isReady()) {
            dispatch(tag, (l, self) -> l.onError(GoogleBillingListenerTag.PURCHASE, self));
            return;
        }
        // The flow needs SkuDetails, so the single SKU is queried first and the entry with the
        // same id is picked from the answer.
        querySkus(Arrays.asList(skuId), type, (result, list) -> {
            SkuDetails details = null;
            if (list != null) for (SkuDetails d : list) if (d.getSku().equals(skuId)) details = d;
            int code = result.getResponseCode();
            if (code == OK && details != null && isReady()) {
                // Set just before launching, so onPurchasesUpdated can mark this activity's
                // listeners as self.
                purchasingTag = tag;
                code = client.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(details).build()).getResponseCode();
            } else if (code == OK) {
                code = ERROR;
            }
            if (code != OK) fail(tag, GoogleBillingListenerTag.PURCHASE, code);
        });
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Read and cleared at once, so an update that arrives with no launched flow has a null tag
        // and every listener gets isSelf false.
        String tag = purchasingTag;
        purchasingTag = null;
        if (result.getResponseCode() != OK) {
            fail(tag, GoogleBillingListenerTag.PURCHASE, result.getResponseCode());
            return;
        }
        if (purchases == null) return;
        for (Purchase p : purchases) {
            // Starts at autoAcknowledge and is ANDed with each listener's answer. With auto true
            // and listeners returning true then false, the purchase is not acknowledged; with auto
            // false, no purchase is acknowledged.
            boolean[] ack = {autoAcknowledge};
            dispatch(tag, (l, self) -> ack[0] &= l.onPurchaseSuccess(p, self));
            // Purchases already acknowledged, or not in the PURCHASED state such as pending ones,
            // are left alone.
            if (!ack[0] || !isReady() || p.isAcknowledged() || p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            String token = p.getPurchaseToken();
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build(), r -> {
                if (r.getResponseCode() == OK) {
                    dispatch(tag, (l, self) -> l.onAcknowledgePurchaseSuccess(self));
                } else {
                    fail(tag, GoogleBillingListenerTag.AcKnowledgePurchase, r.getResponseCode());
                }
            });
        }
    }

    /** Held subscriptions (empty if none or not connected). */
    public List<Purchase> queryPurchasesSubs(Activity activity) {
        // Synchronous query; a client that is not ready and a null list both give an empty list.
        List<Purchase> list = isReady() ? client.queryPurchases(SUBS).getPurchasesList() : null;
        return list == null ? new ArrayList<>() : list;
    }

    /** Number of held subscriptions, or -1 when the client isn't ready. */
    public int getPurchasesSizeSubs(Activity activity) {
        return isReady() ? queryPurchasesSubs(activity).size() : -1;
    }

    public String getSkuType(String sku) {
        // In-app is checked first, so a SKU in both arrays reports INAPP; one in neither gives
        // null.
        if (Arrays.asList(inAppSkus).contains(sku)) return INAPP;
        return Arrays.asList(subsSkus).contains(sku) ? SUBS : null;
    }

    /** Ends the client's connection; the next build() creates a new client. */
    public static void endConnection() {
        if (isReady()) client.endConnection();
        // Cleared even when not ready, so the next build always makes a new client.
        client = null;
    }
}
