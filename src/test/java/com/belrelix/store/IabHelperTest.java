/*
 * Builds a fresh RSA key pair and signs a purchase JSON with SHA1withRSA. It then checks that
 * IabHelper, given the Base64 public key, accepts that exact JSON only with that signature.
 */
package com.belrelix.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {

    @Test
    public void purchaseVerifiesOnlyWithItsKeysSignatureOverItsJson() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair keys = gen.generateKeyPair();
        String json = "{\"productId\":\"band_fullgame\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(json.getBytes("UTF-8"));
        // NO_WRAP keeps the signature on one line, the same encoding used for the public key
        // below.
        String sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(),
                Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        assertTrue(helper.verifyPurchase(json, sig));
        // Changing the product id changes the signed bytes, so the original signature must fail.
        assertFalse(helper.verifyPurchase(json.replace("band_fullgame", "band_other"), sig));
        // A well-formed Base64 string that is not a signature over the JSON must give false rather
        // than throw.
        assertFalse(helper.verifyPurchase(json, "c2lnbmF0dXJl"));
    }
}
