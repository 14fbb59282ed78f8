package com.belrelix.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrelix.cocos2dx.Cocos2dxActivityExt;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.belrelix.store.IabHelper;
import com.belrelix.store.IabResult;
import com.belrelix.store.Inventory;
import com.belrelix.store.Purchase;
import com.belrelix.store.SkuDetails;
import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {


    static final String TAG = "AppActivity";
    static final int RC_REQUEST = 10001;
    static String SKU_PREMIUM = "band_fullgame";
    static AppActivity instance = null;
    IabHelper helper_;
    Cocos2dxActivityExt ext_ = new Cocos2dxActivityExt();
    static Map <String, Boolean> isPurchased = new HashMap<String, Boolean>();
    String det[];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ext_.create(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        this.instance = this;
        Log.d(TAG, "Creating IAB helper.");
        // compute your public key and store it in base64EncodedPublicKey
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        helper_ = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        helper_.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    helper_ = null;
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (helper_ == null) return;

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");

                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add("band_fullgame");
                additionalSkuList.add("band_fullgame_v2");
                helper_.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener); // true to also query item details
            }
        });
    }

    @Override
    public  void onResume() {
        super.onResume();
        Localytics.openSession();
        Localytics.upload();
    }

    @Override
    protected  void onPause() {
        super.onPause();
        Localytics.closeSession();
        Localytics.upload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ext_.onDestroy();
    }

    @Override
    public void onBackPressed() {
        ext_.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (helper_ == null) {
            super.onActivityResult(requestCode, resultCode, data);
            ext_.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!helper_.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
            ext_.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }


    void complain(String message) {
        Log.e(TAG, "**** AppActivity Error: " + message);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");


            // Have we been disposed of in the meantime? If so, quit.
            if (helper_ == null) return;

            // 7: item already owned
            if (result.getResponse() == 7){
                isPurchased.put(SKU_PREMIUM, true);
                runOnGLThread (new Runnable() {
                    public void run() {
                        callSuccess(SKU_PREMIUM);
                    }
                });
            } else if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            } else {
                Log.d(TAG, "Query inventory was successful.");

                // Do we own the product?
                Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
                if (inventory.hasDetails(SKU_PREMIUM)){
                    SkuDetails detail = inventory.getSkuDetails(SKU_PREMIUM);

                    det = new String[5];


                    Log.d(TAG, "Query inventory has details.");
                    Log.d(TAG, detail.getPrice());

                    det[0] = detail.getType();
                    det[1] = detail.getTitle();
                    det[2] = detail.getDescription();
                    det[3] = detail.getPrice();
                    det[4] = detail.getPriceWithoutCurr();
                    runOnGLThread(new Runnable() {
                        public void run() {
                            callInfo(det, "");
                        }
                    });
                } else {
                    Log.d(TAG, "Query inventory no details.");
                    String[] no = new String[0];
                    callInfo(no, "");
                }

                if (premiumPurchase != null && premiumPurchase.getPurchaseState() == 0) {
                    isPurchased.put(SKU_PREMIUM, true);
                }else {
                    isPurchased.put(SKU_PREMIUM, false);
                }

                Log.d(TAG, "Initial inventory query finished; state: " + isPurchased.get(SKU_PREMIUM));
            }
        }
    };

    public static boolean canPurchase() {
        if(instance != null) {
            Log.d(TAG, "canPurchase ");
            return (instance.helper_ != null ? true : false);
        }

        return false;
    }

    public static boolean isProductPurchased(final String sku){
        Log.d(TAG, "isProductPurchased " + sku);
        if (instance != null ){
            SKU_PREMIUM = sku;
            return (isPurchased.get(SKU_PREMIUM) != null ? instance.isPurchased.get(SKU_PREMIUM) : false);
        }
        return false;
    }

    public static void purchaseProduct(final String sku) {
        if(instance != null) {
            Log.d(TAG, "purchaseProduct " + sku);
            SKU_PREMIUM = sku;
            instance.purchasePro(sku);
        }
    }

    // implemented in native code
    native void callSuccess(String sku);
    native void callError(String sku);
    native void callInfo(String[] details, String sku);

    public static void requestProductInfo(final String sku) {
        Log.d(TAG, "requestProductInfo " + sku);
        SKU_PREMIUM = sku;
        instance.requestPro(sku);
    }

    public void requestPro(final String sku) { //get products details
        if (helper_ != null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<String> additionaSkuList = new ArrayList<String>();
                    additionaSkuList.add(SKU_PREMIUM);
                    helper_.flagEndAsync(); // end any async operation still flagged as in progress
                    helper_.queryInventoryAsync(true, additionaSkuList, mGotInventoryListener); // true for queryskudetails

                }
            });
        }
    }

    public void purchasePro(final String sku){
        if (helper_ != null) {
            runOnGLThread(new Runnable() {
                public void run() {
                    helper_.launchPurchaseFlow(AppActivity.this, SKU_PREMIUM, RC_REQUEST,
                            mPurchaseFinishedListener, "");
                }
            });
        }

    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (helper_ == null) return;

            // 7: item already owned
            if (result.getResponse() == 7){
                isPurchased.put(SKU_PREMIUM, true);
                runOnGLThread(new Runnable() {
                    public void run() {
                        callSuccess(SKU_PREMIUM); //should have check sku
                    }
                });
            }
            else if (result.isFailure()) {
                complain("Error purchasing: " + result);
                runOnGLThread(new Runnable() {
                    public void run() {
                        callError(SKU_PREMIUM); //could have check error message
                    }
                });
                return;
            }

            else {
                Log.d(TAG, "Purchase successful.");

                if (purchase.getSku().equals(SKU_PREMIUM)) {
                    // bought the premium upgrade!
                    Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                    isPurchased.put(SKU_PREMIUM, true);
                    runOnGLThread(new Runnable() {
                        public void run() {
                            callSuccess(SKU_PREMIUM); //should have check sku
                        }
                    });

                }

            }
        }
    };

}
