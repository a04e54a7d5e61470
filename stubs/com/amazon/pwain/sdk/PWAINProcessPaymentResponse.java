/*
 * Stand-in for the Amazon Pay SDK's (com.amazon.pwain.sdk) payment response, which no registry
 * serves: the fields this project reads, made by the PayWithAmazon stand-in. It is not signed.
 */
package com.amazon.pwain.sdk;

import org.json.JSONObject;

public class PWAINProcessPaymentResponse {

    private final String status;
    private final String reasonCode;
    private final String description;
    private final String amazonOrderId;
    private final String sellerOrderId;
    private final String amount;
    private final String currencyCode;
    private final String customInformation;
    private final String transactionDate;
    private final String requestId;

    PWAINProcessPaymentResponse(JSONObject payload, String status, String amazonOrderId, String requestId) {
        this.status = status;
        this.reasonCode = "SUCCESS".equals(status) ? "001" : "PENDING".equals(status) ? "002" : "003";
        this.description = "Txn " + status.toLowerCase();
        this.amazonOrderId = amazonOrderId;
        this.sellerOrderId = payload.optString("sellerOrderId");
        this.amount = payload.optString("orderTotalAmount");
        this.currencyCode = payload.optString("orderTotalCurrencyCode");
        this.customInformation = payload.optString("customInformation");
        this.transactionDate = String.valueOf(System.currentTimeMillis() / 1000);
        this.requestId = requestId;
    }

    public String getStatus() {
        return status;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public String getDescription() {
        return description;
    }

    public String getAmazonOrderId() {
        return amazonOrderId;
    }

    public String getSellerOrderId() {
        return sellerOrderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCustomInformation() {
        return customInformation;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Empty in this stub, whereas the Amazon Pay SDK response carries a signature that the
     * merchant verifies.
     */
    public String getSignature() {
        return "";
    }
}
