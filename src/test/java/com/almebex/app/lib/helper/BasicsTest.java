/*
 * Exercises four helpers under Robolectric: SessionManager persistence keyed by preference name,
 * RSAUtility encryption checked against a key pair generated in the test, ToastManager's four
 * message kinds, and ProgressDialog's show and dismiss state. Each test builds its own objects
 * from the Robolectric application context or from an activity it builds itself.
 */
package com.almebex.app.lib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.almebex.app.lib.payment.ccavenue.Utility.RSAUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class BasicsTest {

    @Test
    public void sessionValuesAreSharedByNameAndUnsetKeysGiveDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Two managers opened with the same name must see each other's writes, which shows the
        // values live under that name and not in the instance.
        SessionManager first = new SessionManager(context, "com.test.store");
        first.setCartCount("3");
        first.setCategoryWithProducts(true);
        SessionManager second = new SessionManager(context, "com.test.store");
        assertEquals("3", second.getCartCount());
        assertTrue(second.isCategoryWithProducts());
        // isLoggedIn was never set, so this checks that its default is false; a manager under
        // another name likewise reports false for the flag set above.
        assertFalse(second.isLoggedIn());
        assertFalse(new SessionManager(context, "com.other.store").isCategoryWithProducts());
    }

    @Test
    public void rsaEncryptsForThePrivateHalfAndRefusesAMalformedKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key gives a 128-byte block, of which PKCS#1 v1.5 padding leaves up to 117
        // bytes for data, ample for the 25-character query string.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key is passed as Base64 of its X.509 encoding, the form RSAUtility.encrypt
        // takes as its second argument.
        String publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);

        String encrypted = RSAUtility.encrypt("amount=10.00&currency=INR", publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        // Decrypting with the private half and matching the original text shows that encrypt used
        // RSA with PKCS#1 padding and returned Base64 ciphertext.
        assertEquals("amount=10.00&currency=INR", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8"));

        // A key argument that does not parse as a key makes encrypt return null rather than throw.
        assertNull(RSAUtility.encrypt("amount=10.00", "bm90IGEga2V5"));
    }

    @Test
    public void eachToastTypeShowsItsMessage() {
        ToastManager toastManager = new ToastManager(RuntimeEnvironment.getApplication());
        toastManager.showErrorMessage("error shown");
        assertEquals("error shown", ShadowToast.getTextOfLatestToast());
        toastManager.showWarningMessage("warning shown");
        assertEquals("warning shown", ShadowToast.getTextOfLatestToast());
        toastManager.showInfoMessage("info shown");
        assertEquals("info shown", ShadowToast.getTextOfLatestToast());
        toastManager.showSuccessMessage("success shown");
        assertEquals("success shown", ShadowToast.getTextOfLatestToast());
        // Four calls must yield four toasts, so no method suppresses or merges a message.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void progressDialogShowsUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before the dialog is constructed from this activity, so the dialog is
        // created under AppCompat.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        // A new dialog is not showing until show() is called, and dismiss() hides it again.
        assertFalse(progressDialog.isShowing());
        progressDialog.show();
        assertTrue(progressDialog.isShowing());
        progressDialog.dismiss();
        assertFalse(progressDialog.isShowing());
    }
}
