package com.dorlera.cashfreesdk;

import java.util.Map;

/**
 * What a checkout screen implements to hear how a payment started through CFPaymentService ended.
 */
public interface CFClientInterface {

    /** The payment went through; params hold the outcome (txStatus SUCCESS, referenceId, ...). */
    void onSuccess(Map<String, String> params);

    /** The payment did not go through; params hold txStatus and txMsg. */
    void onFailure(Map<String, String> params);

    /** The payer left the payment screens. */
    void onNavigateBack();
}
