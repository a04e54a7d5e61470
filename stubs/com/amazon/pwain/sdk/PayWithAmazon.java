/*
 * Stand-in for the Amazon Pay SDK's (com.amazon.pwain.sdk) PayWithAmazon, which no registry
 * serves: only the members this project calls. A billing stand-in: no Amazon page is shown; it
 * reads the payment request (JSON: sellerOrderId, orderTotalAmount, orderTotalCurrencyCode,
 * customInformation) and answers on the main looper, unpaid (onPaymentFailure, status FAILURE),
 * unless a test's own call to answerNext chose the next payment's status (SUCCESS or PENDING,
 * which come through onPaymentSuccess).
 */
package com.amazon.pwain.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public final class PayWithAmazon {

    private static final AtomicInteger nextOrder = new AtomicInteger(1);
    private static String nextStatus;

    private PayWithAmazon() {
    }

    /** For tests only: the status the next payment ends in. */
    public static synchronized void answerNext(String status) {
        nextStatus = status;
    }

    public static void processPayment(String payload, Activity activity, PWAINCallback callback, Intent intent) {
        Handler main = new Handler(Looper.getMainLooper());
        JSONObject request;
        try {
            request = new JSONObject(payload);
        } catch (JSONException e) {
            main.post(() -> callback.onMobileSDKError("Invalid payment request"));
            return;
        }
        String status = takeStatus();
        PWAINProcessPaymentResponse response = new PWAINProcessPaymentResponse(request, status,
                "S04-" + nextOrder.getAndIncrement(), UUID.randomUUID().toString());
        if ("FAILURE".equals(status)) {
            main.post(() -> callback.onPaymentFailure(response, new PWAINException("Payment not completed")));
        } else {
            main.post(() -> callback.onPaymentSuccess(response));
        }
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? "FAILURE" : nextStatus;
        nextStatus = null;
        return status;
    }
}
