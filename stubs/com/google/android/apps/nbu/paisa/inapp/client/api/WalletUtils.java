/*
 * Stand-in for the Google Pay in-app client's WalletUtils, which no registry serves: only the
 * members this project calls. Reads the payment data the PaymentsClient stand-in put in its result.
 */
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.content.Intent;

public final class WalletUtils {

    static final String EXTRA_PAYMENT_DATA = "paymentData";

    private WalletUtils() {
    }

    public static String getPaymentDataFromIntent(Intent data) {
        return data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
    }
}
