// Stand-in for the in-app billing helper (IabHelper). The store's billing service is not rebuilt:
// setup succeeds, the inventory is what this helper owns (nothing at first), and a purchase ends
// unpaid at once since there is no store to pay in.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(boolean success);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(boolean success, List<String> ownedSkus);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean success, String sku);
    }

    private final List<String> ownedSkus = new ArrayList<>();
    private final List<Integer> purchaseRequestCodes = new ArrayList<>();
    private OnIabPurchaseFinishedListener purchaseListener;

    /** No store is reached, so the context is not needed. */
    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(true);
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(true, new ArrayList<>(ownedSkus));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        purchaseRequestCodes.add(requestCode);
        purchaseListener = listener;
        // Fails at once; the real helper opens the store's purchase screen and reports afterwards.
        listener.onIabPurchaseFinished(false, sku);
    }

    /** true for the request code of a purchase flow this helper launched; it has nothing more to deliver. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaseRequestCodes.contains(requestCode);
    }

    /**
     * For a test's own call only (no store calls it): the sku becomes owned, and the listener of the
     * last purchase flow, if any, is told it was bought.
     */
    public void reportPurchase(String sku) {
        if (!ownedSkus.contains(sku)) {
            ownedSkus.add(sku);
        }
        if (purchaseListener != null) {
            purchaseListener.onIabPurchaseFinished(true, sku);
        }
    }
}
