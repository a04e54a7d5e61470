/*
 * Encrypts text with an RSA public key: the Base64 key is decoded into an X.509 public key, the
 * UTF-8 bytes are encrypted with PKCS#1 v1.5 padding, and the ciphertext returns as Base64, or
 * null if any step throws.
 */
package com.almebex.app.lib.payment.ccavenue.Utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtility {
    public static String encrypt(String cleartext, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            // PKCS#1 padding caps the input at the key size in bytes minus 11, so a 2048-bit key
            // takes at most 245 bytes; longer text throws and yields null.
            byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
            // Base64.DEFAULT wraps output lines, so the result can contain newlines.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
