/*
 * Part of the stand-in store server (see StoreServer): a plain stand-in of the payment backend's
 * calls that the SDK's endpoints name on this machine at the store's default port: the Amazon Pay
 * pair (endpoint_amazon_*_local) and the Google Pay UPI pair (endpoint_upi_*_test).
 * Amazon Pay: the order call checks the order, keeps it, and returns a bearer token and the payment
 * request for PayWithAmazon as Base64 of JSON (what ResponseProcessor reads); the verify call checks
 * the token and that Amazon's answer is for that order and amount, and reports Amazon's status as
 * txStatus SUCCESS, FAILURE or PENDING.
 * Google Pay UPI: the order call checks the order the same way, keeps the transaction pending and
 * returns a bearer token and the wallet's payment request ("gpay"), which names the URL where the
 * wallet reports a payment (UPI_PAID); the verify call checks the token and answers SUCCESS only for
 * a transaction the wallet reported paid in full, FAILURE for any other.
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
    public static final String UPI_ORDER = "api/v2/upi/gpay/order";
    public static final String UPI_VERIFY = "api/v2/upi/gpay/verify";
    /** Where the wallet reports a payment it made: transactionId, amount and its referenceId. */
    public static final String UPI_PAID = "api/v2/upi/gpay/paid";

    private StoreCashfree() {
    }

    static void register(StoreServer s) {
        s.on(ORDER, fields -> order(s, fields));
        s.on(VERIFY, fields -> verify(s, fields));
        s.on(UPI_ORDER, fields -> upiOrder(s, fields));
        s.on(UPI_PAID, fields -> upiPaid(s, fields));
        s.on(UPI_VERIFY, fields -> upiVerify(s, fields));
    }

    /** The order fields both wallets' order calls take, checked: an ERROR reply, or null when they are good. */
    private static String refusal(Map<String, String> f) throws JSONException {
        for (String key : new String[]{"appId", "orderId", "orderAmount", "tokenData"}) {
            if (f.getOrDefault(key, "").isEmpty()) {
                return new JSONObject().put("status", "ERROR").put("message", key + " is missing").toString();
            }
        }
        BigDecimal amount = amount(f.get("orderAmount"));
        if (amount == null || amount.signum() <= 0) {
            return new JSONObject().put("status", "ERROR").put("message", "orderAmount is not valid").toString();
        }
        return null;
    }

    /** A checked order as the backend keeps it until it is verified: pending, with its bearer token. */
    private static JSONObject pending(Map<String, String> f) throws JSONException {
        return new JSONObject()
                .put("orderId", f.get("orderId"))
                .put("orderAmount", amount(f.get("orderAmount")).setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("appId", f.get("appId"))
                .put("jwtToken", UUID.randomUUID().toString())
                .put("txStatus", "PENDING");
    }

    /** The kept order a verify call names by its transactionId, if its bearer token and appId match. */
    private static JSONObject authorized(Map<String, JSONObject> orders, Map<String, String> f) throws JSONException {
        JSONObject order = orders.get(f.getOrDefault("transactionId", ""));
        if (order == null || !("Bearer " + order.getString("jwtToken")).equals(f.get("authorization"))
                || !order.getString("appId").equals(f.get("appId"))) {
            return null;
        }
        return order;
    }

    private static String order(StoreServer s, Map<String, String> f) throws JSONException {
        String refusal = refusal(f);
        if (refusal != null) {
            return refusal;
        }
        String transactionId = s.state.newId();
        JSONObject order = pending(f).put("verifications", 0);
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
        JSONObject order = authorized(s.state.amazonPayOrders, f);
        JSONObject reply = new JSONObject().put("orderId", f.getOrDefault("orderId", ""));
        if (order == null) {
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

    private static String upiOrder(StoreServer s, Map<String, String> f) throws JSONException {
        String refusal = refusal(f);
        if (refusal != null) {
            return refusal;
        }
        String transactionId = s.state.newId();
        JSONObject order = pending(f);
        s.state.upiOrders.put(transactionId, order);
        JSONObject gpay = new JSONObject()
                .put("orderId", order.getString("orderId"))
                .put("amount", order.getString("orderAmount"))
                .put("currency", f.getOrDefault("orderCurrency", "INR"))
                .put("transactionId", transactionId)
                .put("reportUrl", "http://127.0.0.1:" + s.port() + "/" + UPI_PAID);
        return new JSONObject()
                .put("status", "OK")
                .put("jwtToken", order.getString("jwtToken"))
                .put("transactionId", transactionId)
                .put("gpay", gpay)
                .toString();
    }

    /** The wallet's report: a pending transaction paid in full becomes SUCCESS with the wallet's reference. */
    private static String upiPaid(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = s.state.upiOrders.get(f.getOrDefault("transactionId", ""));
        BigDecimal paid = amount(f.get("amount"));
        if (order == null || paid == null || paid.compareTo(new BigDecimal(order.getString("orderAmount"))) != 0) {
            return new JSONObject().put("status", "ERROR").put("message", "No pending transaction for this payment").toString();
        }
        order.put("txStatus", "SUCCESS").put("referenceId", f.getOrDefault("referenceId", ""));
        return new JSONObject().put("status", "OK").toString();
    }

    private static String upiVerify(StoreServer s, Map<String, String> f) throws JSONException {
        JSONObject order = authorized(s.state.upiOrders, f);
        JSONObject reply = new JSONObject().put("orderId", f.getOrDefault("orderId", ""));
        if (order == null) {
            return reply.put("txStatus", "FAILURE").put("txMsg", "Unknown transaction").toString();
        }
        if (!"SUCCESS".equals(order.getString("txStatus"))) {
            return reply.put("txStatus", "FAILURE").put("txMsg", "No payment received for this transaction").toString();
        }
        return reply.put("orderId", order.getString("orderId"))
                .put("orderAmount", order.getString("orderAmount"))
                .put("referenceId", order.getString("referenceId"))
                .put("paymentMode", "UPI")
                .put("txStatus", "SUCCESS")
                .put("txMsg", "Payment received")
                .toString();
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }
}
