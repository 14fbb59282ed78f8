package com.belrelix.store;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (billing API version 3, one-time products):
 * binds the service, queries owned purchases and product details off the UI thread and
 * answers on it, launches a purchase and takes its activity result.
 * Every purchase's signature is verified with the public key the helper was given; a purchase
 * that fails verification is not owned. Only one asynchronous operation runs at a time.
 */
public class IabHelper {
	static final String TAG = "IabHelper";

	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BIND_PACKAGE = "com.android.vending";
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	// keys of the service's bundles and of the purchase activity's result
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String BUY_INTENT = "BUY_INTENT";
	static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	static final String DETAILS_LIST = "DETAILS_LIST";
	static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	// the helper's own response codes (the service's are 0..8)
	public static final int IABHELPER_NO_SERVICE = -101;
	public static final int IABHELPER_NOT_SET_UP = -102;
	public static final int IABHELPER_REMOTE_ERROR = -103;
	public static final int IABHELPER_BAD_RESPONSE = -104;
	public static final int IABHELPER_VERIFICATION_FAILED = -105;
	public static final int IABHELPER_SEND_INTENT_FAILED = -106;
	public static final int IABHELPER_PURCHASE_CANCELLED = -107;
	public static final int IABHELPER_BUSY = -108;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	Handler mHandler = new Handler(Looper.getMainLooper());

	IInAppBillingService mService;
	ServiceConnection mServiceConn;

	// the asynchronous operation in progress, null when none
	String mAsyncOperation;

	// the purchase flow waiting for its activity result
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param ctx the context (activity) the service is bound from
	 * @param base64PublicKey the app's public key (base64 X.509), which signs its purchases
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service and checks that it supports in-app products. The listener gets
	 * the result on the UI thread; at once when no billing service is there.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(BIND_PACKAGE);
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_NO_SERVICE, "No billing service on this device."));
			return;
		}

		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(binder);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_NO_SERVICE, "Billing service could not be reached."));
					return;
				}
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_ERROR, "Checking for billing support failed."));
					return;
				}
				if (response != 0) {
					listener.onIabSetupFinished(new IabResult(response, "Billing of in-app products not supported."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(IABHELPER_NO_SERVICE, "Billing service could not be bound."));
		}
	}

	/**
	 * Queries the owned purchases, and when querySkuDetails is set the details of those and of
	 * moreSkus, on a background thread; the listener gets the result on the UI thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
									final QueryInventoryFinishedListener listener) {
		if (!flagStartAsync("query inventory")) {
			listener.onQueryInventoryFinished(busyResult(), null);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryInventory(querySkuDetails, moreSkus, inventory);
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}, "IabHelper query").start();
	}

	IabResult queryInventory(boolean querySkuDetails, List<String> moreSkus, Inventory inventory) {
		IInAppBillingService service = mService;
		if (service == null) {
			return new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up.");
		}
		String packageName = mContext.getPackageName();
		try {
			String token = null;
			do {
				Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, token);
				int response = getResponseCode(owned);
				if (response != 0) {
					return new IabResult(response, "Querying owned items failed.");
				}
				ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
				if (data == null || signatures == null || data.size() != signatures.size()) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items came without their data.");
				}
				for (int i = 0; i < data.size(); i++) {
					if (verifyPurchase(data.get(i), signatures.get(i))) {
						inventory.addPurchase(new Purchase(data.get(i)));
					} else {
						logError("Purchase signature does not verify, not owned: " + data.get(i));
					}
				}
				token = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(token));

			if (querySkuDetails) {
				ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus());
				if (moreSkus != null) {
					for (String sku : moreSkus) {
						if (!skus.contains(sku)) skus.add(sku);
					}
				}
				if (!skus.isEmpty()) {
					Bundle query = new Bundle();
					query.putStringArrayList(ITEM_ID_LIST, skus);
					Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
					int response = getResponseCode(details);
					if (response != 0) {
						return new IabResult(response, "Querying product details failed.");
					}
					ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
					if (list == null) {
						return new IabResult(IABHELPER_BAD_RESPONSE, "Product details came without their list.");
					}
					for (String json : list) {
						inventory.addSkuDetails(new SkuDetails(json));
					}
				}
			}
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_ERROR, "Querying the billing service failed.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "The billing service's JSON could not be read.");
		}
		return new IabResult(0, "Inventory refreshed.");
	}

	/**
	 * Asks the service for the purchase of sku and starts its activity, whose result comes back
	 * through {@link #handleActivityResult} with requestCode. When the service does not answer 0,
	 * the flow ends at once and the listener gets that response.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
								   OnIabPurchaseFinishedListener listener, String extraData) {
		if (!flagStartAsync("purchase " + sku)) {
			listener.onIabPurchaseFinished(busyResult(), null);
			return;
		}
		IInAppBillingService service = mService;
		if (service == null) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "Billing is not set up."), null);
			return;
		}
		try {
			logDebug("Buy intent for " + sku);
			Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buy);
			if (response != 0) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Cannot buy " + sku + "."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
			if (pendingIntent == null) {
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent for " + sku + "."), null);
				return;
			}
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException e) {
			mPurchaseListener = null;
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_ERROR, "Asking for the buy intent failed."), null);
		} catch (IntentSender.SendIntentException e) {
			mPurchaseListener = null;
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "The purchase could not be started."), null);
		}
	}

	/**
	 * Takes the activity result of the purchase flow launched with requestCode.
	 *
	 * @return true when the result was the helper's, false when it belongs to someone else
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		flagEndAsync();

		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_PURCHASE_CANCELLED, "Purchase cancelled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase came back without data."), null);
			return true;
		}
		int response = data.getIntExtra(RESPONSE_CODE, 0);
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "The purchase failed."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
		String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
		if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "The purchase's signature does not verify."), null);
			return true;
		}
		Purchase purchase;
		try {
			purchase = new Purchase(purchaseData);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "The purchase's JSON could not be read."), null);
			return true;
		}
		listener.onIabPurchaseFinished(new IabResult(0, "Purchase successful."), purchase);
		return true;
	}

	/** Ends the asynchronous operation in progress, so that another can start. */
	public synchronized void flagEndAsync() {
		if (mAsyncOperation != null) logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = null;
	}

	synchronized boolean flagStartAsync(String operation) {
		if (mAsyncOperation != null) {
			logError("Cannot start " + operation + " while " + mAsyncOperation + " is in progress.");
			return false;
		}
		mAsyncOperation = operation;
		logDebug("Starting async operation: " + operation);
		return true;
	}

	IabResult busyResult() {
		return new IabResult(IABHELPER_BUSY, "Another billing operation is in progress.");
	}

	/** SHA1withRSA over the purchase JSON with the helper's public key; anything that does not decode fails. */
	boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
			return false;
		}
		try {
			byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logError("Signature check failed: " + e);
			return false;
		}
	}

	static int getResponseCode(Bundle b) {
		return b.getInt(RESPONSE_CODE, 0);
	}

	/** Describes a response code: the billing service's (0..8) and the helper's own (negative). */
	public static String getResponseDesc(int code) {
		switch (code) {
			case 0: return "OK";
			case 1: return "User cancelled";
			case 2: return "Service unavailable";
			case 3: return "Billing unavailable";
			case 4: return "Item unavailable";
			case 5: return "Developer error";
			case 6: return "Error";
			case 7: return "Item already owned";
			case 8: return "Item not owned";
			case IABHELPER_NO_SERVICE: return "No billing service";
			case IABHELPER_NOT_SET_UP: return "Billing not set up";
			case IABHELPER_REMOTE_ERROR: return "Billing service call failed";
			case IABHELPER_BAD_RESPONSE: return "Bad response from billing service";
			case IABHELPER_VERIFICATION_FAILED: return "Purchase signature verification failed";
			case IABHELPER_SEND_INTENT_FAILED: return "Purchase could not be started";
			case IABHELPER_PURCHASE_CANCELLED: return "Purchase cancelled";
			case IABHELPER_BUSY: return "Another operation in progress";
			default: return "Unknown response " + code;
		}
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(TAG, msg);
	}

	void logError(String msg) {
		Log.e(TAG, msg);
	}
}
