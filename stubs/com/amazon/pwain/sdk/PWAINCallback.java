/*
 * Stand-in for the Amazon Pay SDK's (com.amazon.pwain.sdk) payment callback, which no registry
 * serves: the callbacks this project implements.
 */
package com.amazon.pwain.sdk;

public interface PWAINCallback {

    void onPaymentSuccess(PWAINProcessPaymentResponse response);

    void onPaymentFailure(PWAINProcessPaymentResponse response, PWAINException e);

    void onMerchantBackendError(String errorMessage);

    void onMobileSDKError(String errorMessage);

    void onNetworkUnavailable();

    void onCancel();

    void onPaymentValidationFailure(PWAINProcessPaymentResponse response);
}
