/*
 * Part of the stand-in store server (see StoreServer): payments. It places a paid order when the
 * result screen reports a payment (AppConfig.PAYMENT_RESPONSE_URL; StoreCheckout places
 * cash-on-delivery orders the same way, unpaid), hands out the public half of
 * an RSA key it made for CCAvenue's form (GET_RSA_URL), shows the page CCAvenue returns to
 * (CCAVENUE_RESPONSE_URL, its status in the address) and PayPal's processing page
 * (PROCESSING_URL). It also plays PayPal's REST API for AppConfig's PayPal URLs when the
 * "paypal.api" property points them here: a token for the client id and secret in the Basic
 * header, a payment with approval_url and execute links, an approval page that returns to the
 * payment's return_url with a PayerID, and an execute that answers not approved (billing
 * stand-in) unless a test's own call to approvePayPal(true) says the buyer paid.
 */
package stubstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorePayments {

    private static final KeyPair RSA_KEYS = makeKeys();
    private static volatile boolean payPalApproves;

    private StorePayments() {
    }

    /** The private half of the key GET_RSA_URL hands out: what CCAvenue would decrypt enc_val with. */
    public static PrivateKey rsaPrivateKey() {
        return RSA_KEYS.getPrivate();
    }

    /** Whether PayPal's execute answers approved: only a test's own call makes it so. */
    public static void approvePayPal(boolean approves) {
        payPalApproves = approves;
    }

    static void register(StoreServer s) {
        s.on("app/payment_response", f -> placePaidOrder(s, f));
        s.onPage("app/get_rsa", "text/plain", f -> {
            if (f.getOrDefault("access_code", "").isEmpty() || f.getOrDefault("order_id", "").isEmpty()) {
                return "ERROR: access_code and order_id are required";
            }
            return Base64.getEncoder().encodeToString(RSA_KEYS.getPublic().getEncoded());
        });
        s.onPage("app/ccavenue_response", "text/html", f -> page("Payment " + f.getOrDefault("order_status", "status unknown"),
                "Order " + f.getOrDefault("order_id", "") + ", reference " + f.getOrDefault("tracking_id", "")));
        s.onPage("app/processing", "text/html", f -> page("Processing your payment", "Please wait."));

        Map<String, String> tokens = new ConcurrentHashMap<>();
        Map<String, JSONObject> payments = new ConcurrentHashMap<>();
        s.on("v1/oauth2/token", f -> {
            String basic = f.getOrDefault("authorization", "");
            String[] client = basic.startsWith("Basic ")
                    ? new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
            // Any non-empty client id and secret get a token here, whereas PayPal answers
            // invalid_client for credentials it did not issue.
            if (client.length < 2 || client[0].isEmpty() || client[1].isEmpty() || !"client_credentials".equals(f.get("grant_type"))) {
                throw new IllegalArgumentException("invalid_client");
            }
            String token = "A21" + s.state.newId();
            tokens.put(token, client[0]);
            return new JSONObject().put("scope", "https://uri.paypal.com/services/payments/payment").put("access_token", token)
                    .put("token_type", "Bearer").put("app_id", "APP-" + client[0]).put("expires_in", 32400).toString();
        });
        s.on("v1/payments/payment", f -> {
            bearer(tokens, f);
            // The payment body is stored as sent, unchecked, whereas PayPal rejects one that lacks
            // intent, payer or transactions.
            JSONObject payment = new JSONObject(f.get("json"));
            String id = "PAYID-" + s.state.newId();
            String base = "http://127.0.0.1:" + s.port() + "/";
            payment.put("id", id).put("state", "created").put("payer_id", "PAYER" + id.hashCode())
                    .put("links", new JSONArray()
                            .put(link(base + "v1/payments/payment?id=" + id, "self", "GET"))
                            .put(link(base + "paypal/checkoutnow?token=EC-" + id, "approval_url", "REDIRECT"))
                            .put(link(base + "v1/payments/payment/execute?id=" + id, "execute", "POST")));
            payments.put(id, payment);
            return payment.toString();
        });
        s.onPage("paypal/checkoutnow", "text/html", f -> {
            JSONObject payment = payments.get(f.getOrDefault("token", "").replaceFirst("^EC-", ""));
            if (payment == null) {
                return page("Payment not found", "");
            }
            String back = payment.getJSONObject("redirect_urls").getString("return_url") + "&paymentId=" + payment.getString("id")
                    + "&token=EC-" + payment.getString("id") + "&PayerID=" + payment.getString("payer_id");
            return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back + "\"></head><body>Returning to the store</body></html>";
        });
        s.on("v1/payments/payment/execute", f -> {
            bearer(tokens, f);
            JSONObject payment = payments.get(f.getOrDefault("id", ""));
            if (payment == null || !payment.getString("payer_id").equals(new JSONObject(f.get("json")).optString("payer_id"))) {
                throw new IllegalArgumentException("INVALID_RESOURCE_ID");
            }
            if (!payPalApproves) {
                return new JSONObject(payment.toString()).put("state", "failed").put("failure_reason", "PAYER_ACTION_REQUIRED").toString();
            }
            JSONObject transaction = payment.getJSONArray("transactions").getJSONObject(0);
            transaction.put("related_resources", new JSONArray().put(new JSONObject().put("sale", new JSONObject()
                    .put("id", "SALE-" + s.state.newId()).put("state", "completed")
                    .put("amount", transaction.getJSONObject("amount")).put("parent_payment", payment.getString("id")))));
            return payment.put("state", "approved").toString();
        });
    }

    /** Moves the order's cart into a placed, paid order, as the store does when a payment is reported. */
    private static String placePaidOrder(StoreServer s, Map<String, String> f) throws JSONException {
        String orderId = f.getOrDefault("order_id", ""), transactionId = f.getOrDefault("transaction_id", "");
        if (orderId.isEmpty() || transactionId.isEmpty()) {
            return Replies.web(false, "Payment details are missing", null);
        }
        JSONObject placed = s.state.orders.get(orderId);
        JSONObject made = placeOrder(s, orderId, f, transactionId, "Paid");
        if (made == null && (placed == null || !transactionId.equals(placed.getString("transaction_id")))) {
            // an order is placed once; the same payment reported again (or a cash-on-delivery order's) gets the same answer
            return Replies.web(false, "Order " + orderId + " was not found", null);
        }
        return Replies.web(true, "Thank you, your order has been placed", made != null ? made : placed);
    }

    /** Moves the order's cart into a placed order, with what its checkout chose (StoreCheckout.orderFields); null when no cart has that id. */
    static JSONObject placeOrder(StoreServer s, String orderId, Map<String, String> f, String transactionId, String paymentStatus) throws JSONException {
        if (!s.state.carts.containsKey(orderId)) {
            return null;
        }
        JSONObject placed = StoreCheckout.orderFields(s, orderId).put("order_id", orderId).put("customer_id", f.getOrDefault("customer_id", ""))
                .put("products", s.state.carts.remove(orderId)).put("amount", f.getOrDefault("amount", "")).put("payment_mode", f.getOrDefault("payment_mode", ""))
                .put("transaction_id", transactionId).put("description", f.getOrDefault("description", ""))
                .put("payment_status", paymentStatus).put("order_status", "Placed");
        s.state.orders.put(orderId, placed);
        return placed;
    }

    private static void bearer(Map<String, String> tokens, Map<String, String> f) {
        String auth = f.getOrDefault("authorization", "");
        // A token stays valid for as long as the server runs, though expires_in says 32400
        // seconds; PayPal rejects a token once that time has passed.
        if (!auth.startsWith("Bearer ") || !tokens.containsKey(auth.substring(7))) {
            throw new IllegalArgumentException("invalid_token");
        }
    }

    private static JSONObject link(String href, String rel, String method) throws JSONException {
        return new JSONObject().put("href", href).put("rel", rel).put("method", method);
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
    }

    private static KeyPair makeKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
