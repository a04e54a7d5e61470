/*
 * Stand-in for the Google Pay in-app client's PaymentsClient, which no registry serves: only the
 * members this project calls. A billing stand-in: there is no wallet app here, so it is not ready
 * to pay and a payment comes back to the activity as RESULT_CANCELED, unless a test's own call to
 * payNext made the next one come back RESULT_OK with that payment data.
 */
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

public class PaymentsClient {

    private static String paidData;

    /** For tests only: the next payment comes back paid with this payment data. */
    public static synchronized void payNext(String paymentData) {
        paidData = paymentData;
    }

    public Task<Boolean> isReadyToPay(Activity activity, String isReadyToPayRequest) {
        synchronized (PaymentsClient.class) {
            return Tasks.forResult(paidData != null);
        }
    }

    /** Delivers the wallet's result to the activity's onActivityResult with the given request code. */
    public void loadPaymentData(Activity activity, String paymentPayload, int requestCode) throws NoSuchAlgorithmException {
        String paid = takePaid();
        Intent data = new Intent().putExtra(WalletUtils.EXTRA_PAYMENT_DATA, paid);
        int resultCode = paid == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static synchronized String takePaid() {
        String paid = paidData;
        paidData = null;
        return paid;
    }
}
