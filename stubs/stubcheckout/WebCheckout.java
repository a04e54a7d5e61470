/*
 * Stand-in for the payment SDK's own web checkout (the hosted payment page behind
 * CFPaymentService.doPayment), which is not part of this project: a billing stand-in. No page is
 * shown; it answers at once, unpaid (txStatus CANCELLED), unless a test's own call to payNext made
 * the next checkout answer paid.
 */
package stubcheckout;

import java.util.HashMap;
import java.util.Map;

public final class WebCheckout {

    private static String paidReferenceId;

    private WebCheckout() {
    }

    /** For tests only: the next checkout answers paid with this reference id. */
    public static synchronized void payNext(String referenceId) {
        paidReferenceId = referenceId;
    }

    /** The checkout's answer for the order, in the keys the SDK hands to its client. */
    public static synchronized Map<String, String> pay(Map<String, String> params, String token) {
        Map<String, String> answer = new HashMap<>();
        answer.put("orderId", params.get("orderId"));
        answer.put("orderAmount", params.get("orderAmount"));
        answer.put("paymentMode", "WEB_CHECKOUT");
        if (paidReferenceId != null && token != null && !token.isEmpty()) {
            answer.put("txStatus", "SUCCESS");
            answer.put("referenceId", paidReferenceId);
            answer.put("txMsg", "Transaction successful");
            paidReferenceId = null;
        } else {
            answer.put("txStatus", "CANCELLED");
            answer.put("txMsg", "Payment not completed");
        }
        return answer;
    }
}
