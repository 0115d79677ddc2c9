/*
 * verifyPurchase rejects empty input, builds an RSA public key from the Base64 X.509 key constant
 * and passes it to verify. verify decodes the signature and checks it with SHA1withRSA over the
 * bytes of the data. A malformed key or Base64 surfaces as IllegalArgumentException and is logged
 * and reported as false. A missing algorithm is rethrown unchecked rather than reported as false.
 */
package com.ixvivik.flashpaint.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies Google Play purchases against the app's public key from the Play Console.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * The app's Base64-encoded RSA public key from the Play Console. A placeholder until the
     * release key is put here, so no purchase verifies with it.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the app's key.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        // isEmpty treats null and "" alike, so if either argument is missing the method returns
        // false before any key work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is rebuilt on every call; nothing is cached between calls.
            PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
            return verify(key, signedData, signature);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Invalid key or signature: " + e.getMessage());
            return false;
        }
    }

    private static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            // Rewrapped as IllegalArgumentException so that the single catch in verifyPurchase
            // turns a bad key into false.
            throw new IllegalArgumentException("Invalid key specification: " + e);
        }
    }

    private static boolean verify(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        try {
            Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
            signatureAlgorithm.initVerify(publicKey);
            // getBytes uses the platform default charset, which on Android is UTF-8; these bytes
            // must match exactly the bytes that were signed.
            signatureAlgorithm.update(signedData.getBytes());
            return signatureAlgorithm.verify(signatureBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            Log.e(TAG, "Signature verification failed: " + e.getMessage());
            return false;
        }
    }
}
