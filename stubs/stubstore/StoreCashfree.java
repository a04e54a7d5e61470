/*
 * Part of the stand-in store server (see StoreServer): a plain stand-in of the payment backend's
 * two Amazon Pay calls that the SDK's LOCAL endpoints name (endpoint_amazon_*_local: this server
 * on its default port). The order call checks the order, keeps it, and returns a bearer token and
 * the payment request for PayWithAmazon as Base64 of JSON (what ResponseProcessor reads); the
 * verify call checks the token and that Amazon's answer is for that order and amount, and reports
 * Amazon's status as txStatus SUCCESS, FAILURE or PENDING.
 */
package stubstore;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class StoreCashfree {

    public static final String ORDER = "api/v2/amazonpay/order";
    public static final String VERIFY = "api/v2/amazonpay/verify";

    private StoreCashfree() {
    }

    static void register(StoreServer s) {
        s.on(ORDER, fields -> order(s, fields));
        s.on(VERIFY, fields -> verify(s, fields));
    }

    private static String order(StoreServer s, Map<String, String> f) throws JSONException {
        for (String key : new String[]{"appId", "orderId", "orderAmount", "tokenData"}) {
            if (f.getOrDefault(key, "").isEmpty()) {
                return new JSONObject().put("status", "ERROR").put("message", key + " is missing").toString();
            }
        }
        BigDecimal amount = amount(f.get("orderAmount"));
        if (amount == null || amount.signum() <= 0) {
            return new JSONObject().put("status", "ERROR").put("message", "orderAmount is not valid").toString();
        }
        String transactionId = s.state.newId();
        JSONObject order = new JSONObject()
                .put("orderId", f.get("orderId"))
                .put("orderAmount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("appId", f.get("appId"))
                .put("jwtToken", UUID.randomUUID().toString())
                .put("txStatus", "PENDING")
                .put("verifications", 0);
        s.state.amazonPayOrders.put(transactionId, order);
        JSONObject request = new JSONObject()
                .put("sellerOrderId", order.getString("orderId"))
                .put("orderTotalAmount", order.getString("orderAmount"))
                .put("orderTotalCurrencyCode", f.getOrDefault("orderCurrency", "INR"))
                .put("customInformation", f.getOrDefault("orderNote", ""));
        return new JSONObject()
                .put("status", "OK")
                .put("jwtToken", order.getString("jwtToken"))
                .put("orderId", order.getString("orderId"))
                .put("transactionId", transactionId)
                .put("orderAmount", order.getString("orderAmount"))
                .put("encryptedPayload", Base64.getEncoder().encodeToString(request.toString().getBytes(StandardCharsets.UTF_8)))
                .toString();
    }

    private static String verify(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.state.amazonPayOrders.get(f.getOrDefault("transactionId", ""));
        JSONObject reply = new JSONObject().put("orderId", f.getOrDefault("orderId", ""));
        if (order == null || !("Bearer " + order.getString("jwtToken")).equals(f.get("authorization"))
                || !order.getString("appId").equals(f.get("appId"))) {
            return reply.put("txStatus", "FAILURE").put("txMsg", "Unknown transaction").toString();
        }
        synchronized (order) {
            order.put("verifications", order.getInt("verifications") + 1);
            BigDecimal paid = amount(f.get("orderAmount"));
            String txStatus;
            String txMsg;
            if (!order.getString("orderId").equals(f.get("sellerOrderId")) || paid == null
                    || paid.compareTo(new BigDecimal(order.getString("orderAmount"))) != 0) {
                txStatus = "FAILURE";
                txMsg = "Payment does not match the order";
            } else if ("SUCCESS".equals(f.get("status")) || "FAILURE".equals(f.get("status"))) {
                txStatus = f.get("status");
                txMsg = f.getOrDefault("description", "");
            } else {
                txStatus = "PENDING";
                txMsg = "Payment is being processed";
            }
            order.put("txStatus", txStatus);
            return reply.put("orderAmount", order.getString("orderAmount"))
                    .put("referenceId", f.getOrDefault("amazonOrderId", ""))
                    .put("paymentMode", "AMAZON_PAY")
                    .put("txStatus", txStatus)
                    .put("txMsg", txMsg)
                    .toString();
        }
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
