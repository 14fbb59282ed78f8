/*
 * Tests AppActivity's in-app billing against a StandInBillingService bound to the billing intent:
 * product info, purchases, signature checks and the rule that one async operation runs at a time.
 * start wires the bind intent to the service, creates the activity and waits until the startup
 * query has recorded the premium sku; results then reach the engine as native calls on the GL
 * thread. AppActivity's static state outlives a test, so it is reset before each one.
 */
package com.belrelix.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.belrelix.NativeCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppActivityBillingTest {
    AppActivity activity;

    @Before
    public void asTheAppStarts() {
        // isPurchased and SKU_PREMIUM are static, so they are reset to keep tests from seeing each
        // other's results.
        AppActivity.isPurchased.clear();
        AppActivity.SKU_PREMIUM = "band_fullgame";
    }

    void start(StandInBillingService service) throws Exception {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "BillingService";
        // The resolve info lets the bind intent resolve; the mapping below hands the given service
        // to the bind call.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "BillingService"), service);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The startup query adds an entry for the premium sku whether or not it is owned, so its
        // presence marks setup as done.
        until(() -> AppActivity.isPurchased.containsKey("band_fullgame"));
        flushGl();
    }

    /**
     * Polls the main looper every 5 ms for up to five seconds, failing after that, since billing
     * results arrive from another thread.
     */
    static void until(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    // twice: a task on the GL thread may post the native callback as a further task
    void flushGl() throws Exception {
        for (int i = 0; i < 2; i++) {
            NativeCapture.drainGlThread(activity);
        }
    }

    /**
     * A service that reports the given sku as already owned.
     */
    static StandInBillingService owning(String sku) {
        StandInBillingService service = new StandInBillingService();
        service.markOwned(sku);
        return service;
    }

    @Test
    public void withoutBillingServiceNothingCanBePurchased() throws Exception {
        // No service is bound here, so the helper never becomes usable.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertFalse(AppActivity.canPurchase());
        assertFalse(AppActivity.isProductPurchased("band_fullgame"));
        String out = NativeCapture.of(() -> {
            AppActivity.purchaseProduct("band_fullgame");
            flushGl();
        });
        // A purchase without billing sends nothing to the engine.
        assertEquals("", out);
    }

    @Test
    public void productInfoReachesCallInfo() throws Exception {
        StandInBillingService service = new StandInBillingService();
        service.addProduct("band_fullgame", "Full game", "All the songs", "US$ 0.99");
        start(service);
        assertTrue(AppActivity.canPurchase());

        // det is cleared so the wait below sees only the new details.
        activity.det = null;
        String out = NativeCapture.of(() -> {
            AppActivity.requestProductInfo("band_fullgame");
            until(() -> activity.det != null);
            flushGl();
        });
        // callInfo's count is 5 for a known product, matching det's five fields; the last is the
        // number in the price, US$ 0.99 giving 0.99.
        assertTrue(out, out.contains("callInfo([5], )"));
        assertArrayEquals(new String[] {"inapp", "Full game", "All the songs", "US$ 0.99", "0.99"}, activity.det);

        out = NativeCapture.of(() -> {
            AppActivity.requestProductInfo("band_none");
            // An unknown sku still gets an entry in isPurchased, and callInfo reports 0.
            until(() -> AppActivity.isPurchased.containsKey("band_none"));
        });
        assertTrue(out, out.contains("callInfo([0], )"));
    }

    @Test
    public void purchaseEndsInErrorUnlessAlreadyOwned() throws Exception {
        start(owning("band_owned"));

        String out = NativeCapture.of(() -> {
            AppActivity.purchaseProduct("band_fullgame");
            flushGl();
        });
        // A product the service doesn't own ends in callError and stays unpurchased.
        assertTrue(out, out.contains("callError(band_fullgame)"));
        assertFalse(AppActivity.isProductPurchased("band_fullgame"));

        out = NativeCapture.of(() -> {
            AppActivity.purchaseProduct("band_owned");
            flushGl();
        });
        // An owned product succeeds at once and is recorded as purchased.
        assertTrue(out, out.contains("callSuccess(band_owned)"));
        assertTrue(AppActivity.isProductPurchased("band_owned"));
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyIsNotOwned() throws Exception {
        // the test's own service hands out a buy intent, so that a purchase flow is launched
        start(new StandInBillingService() {
            @Override
            public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
                Bundle b = new Bundle();
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                        RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }
        });
        AppActivity.purchaseProduct("band_fullgame");
        flushGl();
        // The buy intent is launched for a result under RC_REQUEST.
        assertEquals(AppActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"band_fullgame\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        // A result under RC_REQUEST + 1 is not handled by the helper.
        assertFalse(activity.helper_.handleActivityResult(AppActivity.RC_REQUEST + 1, Activity.RESULT_OK, data));
        String out = NativeCapture.of(() -> {
            activity.onActivityResult(AppActivity.RC_REQUEST, Activity.RESULT_OK, data);
            flushGl();
        });
        // The signature fails to verify, so the purchase reported as successful ends in callError
        // and is not owned.
        assertTrue(out, out.contains("callError(band_fullgame)"));
        assertFalse(AppActivity.isProductPurchased("band_fullgame"));
    }

    @Test
    public void secondAsyncOperationIsRefusedUntilFlagEndAsync() throws Exception {
        start(owning("band_owned"));

        String out = NativeCapture.of(() -> {
            AppActivity.requestProductInfo("band_fullgame"); // query still in progress: the looper is not idled
            AppActivity.purchaseProduct("band_owned");
            flushGl();
        });
        // The purchase is refused with callError while the query holds the async slot.
        assertTrue(out, out.contains("callError(band_owned)"));

        // flagEndAsync frees the slot, so the same purchase then goes through.
        activity.helper_.flagEndAsync();
        out = NativeCapture.of(() -> {
            AppActivity.purchaseProduct("band_owned");
            flushGl();
        });
        assertTrue(out, out.contains("callSuccess(band_owned)"));
    }
}
