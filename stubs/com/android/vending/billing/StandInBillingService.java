package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the store app's billing service binder (not rebuilt here). It answers unpaid:
 * billing is supported; SKU details only for products added with addProduct; no purchases;
 * getBuyIntent answers 1 (user cancelled), or 7 (item already owned) for a SKU marked with
 * markOwned. Nothing but a test's own code makes one, adds products or marks them owned.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    final Map<String, String[]> products = new HashMap<String, String[]>();
    final Set<String> owned = new HashSet<String>();

    /** Adds a product whose details the service gives (price as the store shows it, with its currency). */
    public synchronized void addProduct(String sku, String title, String description, String price) {
        products.put(sku, new String[] {title, description, price});
    }

    /** Marks a SKU as already owned: getBuyIntent answers 7 for it. */
    public synchronized void markOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                String[] p = products.get(sku);
                if (p == null) continue;
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("title", p[0])
                            .put("description", p[1]).put("price", p[2]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, owned.contains(sku) ? 7 : 1);
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = new Bundle();
        b.putInt(RESPONSE_CODE, 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }
}
