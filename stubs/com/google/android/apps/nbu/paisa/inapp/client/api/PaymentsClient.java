/*
 * Stand-in for the Google Pay in-app client's PaymentsClient, which no registry serves: only the
 * members this project calls. A billing stand-in: there is no wallet app here, so it is not ready
 * to pay and a payment comes back to the activity as RESULT_CANCELED, unless a test's own call to
 * payNext made the next one paid. A paid payment is reported (transactionId, amount, referenceId)
 * to the reportUrl the payment payload names, and comes back RESULT_OK once that report is taken.
 */
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

public class PaymentsClient {

    private static String paidReference;

    /** For tests only: the next payment is paid, with this wallet reference as its payment data. */
    public static synchronized void payNext(String referenceId) {
        paidReference = referenceId;
    }

    public Task<Boolean> isReadyToPay(Activity activity, String isReadyToPayRequest) {
        synchronized (PaymentsClient.class) {
            return Tasks.forResult(paidReference != null);
        }
    }

    /** Delivers the wallet's result to the activity's onActivityResult with the given request code. */
    public void loadPaymentData(Activity activity, String paymentPayload, int requestCode) throws NoSuchAlgorithmException {
        String paid = takePaid();
        if (paid == null) {
            deliver(activity, requestCode, Activity.RESULT_CANCELED, paid);
            return;
        }
        // The library instead starts the Google Pay app and gets its answer back through the
        // activity's result. Here a paid payment is first reported on its own thread, so
        // onActivityResult runs later on the main looper.
        new Thread(() -> deliver(activity, requestCode, report(paymentPayload, paid) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid)).start();
    }

    /** Tells the payload's reportUrl that its transaction was paid in full; true when it was taken. */
    private static boolean report(String paymentPayload, String referenceId) {
        try {
            JSONObject payload = new JSONObject(paymentPayload);
            String form = "transactionId=" + URLEncoder.encode(payload.getString("transactionId"), "UTF-8")
                    + "&amount=" + URLEncoder.encode(payload.getString("amount"), "UTF-8")
                    + "&referenceId=" + URLEncoder.encode(referenceId, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(payload.getString("reportUrl")).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return "OK".equals(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optString("status"));
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static void deliver(Activity activity, int requestCode, int resultCode, String paid) {
        Intent data = new Intent().putExtra(WalletUtils.EXTRA_PAYMENT_DATA, paid);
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
        String paid = paidReference;
        paidReference = null;
        return paid;
    }
}
