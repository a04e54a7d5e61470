/*
 * Robolectric tests that start the Cashfree, Google Pay and Amazon Pay checkout screens through
 * CFPaymentService and check what each screen ends with. An anonymous CFClientInterface records
 * the outcome in two shared fields: the name of the callback and a merged map of its parameters.
 * Each wallet test runs through payOnTheStore, which starts a local StoreServer on port 8089,
 * idles the main looper until a callback arrives, and stops the server. The payNext and answerNext
 * calls choose whether the next payment is paid, and each choice is used up by one payment.
 */
package com.dorlera.cashfreesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.almebex.app.lib.payment.cashfree.CashfreePaymentActivity;
import com.amazon.pwain.sdk.PayWithAmazon;
import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import stubcheckout.WebCheckout;
import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class CashfreeCheckoutTest {

    /**
     * Stays null until the client hears an outcome, and payOnTheStore polls it. JUnit builds a new
     * instance for each test, so every test starts with null and an empty map.
     */
    private String callback;
    private final Map<String, String> outcome = new HashMap<>();
    private final CFClientInterface client = new CFClientInterface() {
        public void onSuccess(Map<String, String> params) {
            callback = "success";
            // putAll merges into the map, so keys from an earlier payment stay unless cleared, as
            // the Google Pay test does before its second payment.
            outcome.putAll(params);
        }

        public void onFailure(Map<String, String> params) {
            callback = "failure";
            outcome.putAll(params);
        }

        public void onNavigateBack() {
            callback = "back";
        }
    };

    /** The payment service's own https hosts (the token URL, PROD and Amazon Pay TEST endpoints) are refused here. */
    @Before
    public void refuseOutsideHosts() {
        // HTTPS connections are sent to a proxy on port 1 of the loopback address, so they fail
        // fast. Plain http to the store on 8089 reads no https.proxy setting and still gets
        // through.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
    }

    @After
    public void allowOutsideHosts() {
        // Cleared so later tests in the same JVM reach https hosts directly again.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    private static Map<String, String> order() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "app-1");
        params.put("orderId", "ORD-7");
        params.put("orderAmount", "499");
        params.put("orderNote", "Shop order");
        params.put("customerName", "Asha");
        params.put("customerPhone", "9800000000");
        params.put("customerEmail", "asha@example.com");
        return params;
    }

    /**
     * The extras are read as key and value pairs. For example, checkout("currencyCode", "INR")
     * adds one extra, while an odd count would throw at extras[i + 1].
     */
    private static Intent checkout(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashfreePaymentActivity.class);
        for (Map.Entry<String, String> entry : order().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void cashfreeWithoutSecretKeyClosesWithItsMessage() {
        // No secretKey extra is given, so the screen must show its toast and finish during setup.
        CashfreePaymentActivity activity = Robolectric.buildActivity(CashfreePaymentActivity.class, checkout("currencyCode", "INR")).setup().get();
        assertEquals("Parameters are missing, please try after sometime", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void paidCheckoutOpensTheResultScreenWithTheReferenceId() {
        CashfreePaymentActivity activity = Robolectric.buildActivity(CashfreePaymentActivity.class, checkout("currencyCode", "INR",
                "secretKey", "secret", "homeActivity", "com.shop.Home", "webUrl", "http://127.0.0.1:1/", "customerId", "5")).setup().get();
        // The token comes from Cashfree's own host; the payment goes on as triggerPayment starts it.
        WebCheckout.payNext("CF-REF-42");
        // doPayment is called directly on the PROD stage, with the activity as both context and
        // client. The paid answer chosen above must then open the result screen.
        CFPaymentService.getCFPaymentServiceInstance().doPayment(activity, order(), "cf-token", activity, "PROD");

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentGatewayResponseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("CF-REF-42", result.getStringExtra("transactionId"));
        assertEquals("ORD-7", result.getStringExtra("orderId"));
        assertEquals("com.shop.Home", result.getStringExtra("homeActivity"));
    }

    @Test
    public void googlePayOnTheTestStageIsUnpaidUnlessTheWalletPaid() throws Exception {
        // payNext was not called, so the wallet answers RESULT_CANCELED. The store has still
        // recorded the UPI order, which stays PENDING.
        StoreServer store = payWithGoogle(order());
        assertEquals("failure", callback);
        assertEquals("FAILED", outcome.get("txStatus"));
        assertEquals("PENDING", store.state.upiOrders.values().iterator().next().getString("txStatus"));

        callback = null;
        outcome.clear();
        // This paid wallet payment posts its reference to the store's reportUrl and answers
        // RESULT_OK only once the store accepts it.
        PaymentsClient.payNext("UPI-REF-9");
        payWithGoogle(order());
        assertEquals("success", callback);
        assertEquals("SUCCESS", outcome.get("txStatus"));
        assertEquals("ORD-7", outcome.get("orderId"));
        // The order sends "499", and the reported amount comes back with two decimals.
        assertEquals("499.00", outcome.get("orderAmount"));
        assertEquals("UPI-REF-9", outcome.get("referenceId"));
    }

    @Test
    public void googlePayOrderWithoutItsAmountEndsWithTheStoresMessage() throws Exception {
        Map<String, String> order = order();
        // Without orderAmount the store refuses the order, so it records no UPI order and its
        // message reaches the client.
        order.remove("orderAmount");
        StoreServer store = payWithGoogle(order);
        assertEquals("failure", callback);
        assertEquals("FAILED", outcome.get("txStatus"));
        assertEquals("orderAmount is missing", outcome.get("txMsg"));
        assertTrue(store.state.upiOrders.isEmpty());
    }

    @Test
    public void googlePayClientErrorEndsFailedWithoutACrash() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CFPaymentService.getCFPaymentServiceInstance().gPayPayment(host, order(), "cf-token", client, "TEST");
        GooglePayActivity pay = Robolectric.buildActivity(GooglePayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Result code 1 is RESULT_FIRST_USER, neither RESULT_OK (-1) nor RESULT_CANCELED (0). It
        // must still end as a failure with the generic message.
        pay.onActivityResult(0, 1, new Intent());
        assertEquals("failure", callback);
        assertEquals("Unable to process this request", outcome.get("txMsg"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void amazonPayOnTheLocalStageReportsTheVerifiedStatus() throws Exception {
        JSONObject order = payWithAmazon("SUCCESS");
        assertEquals("success", callback);
        assertEquals("SUCCESS", outcome.get("txStatus"));
        assertEquals("499.00", outcome.get("orderAmount"));
        // The prefix comes from the Amazon Pay order ids, "S04-" followed by a counter.
        assertTrue(outcome.get("referenceId").startsWith("S04-"));
        assertEquals("SUCCESS", order.getString("txStatus"));
        assertEquals(1, order.getInt("verifications"));
    }

    @Test
    public void pendingVerificationIsAskedAgainUntilItsLastTry() throws Exception {
        JSONObject order = payWithAmazon("PENDING");
        assertEquals("failure", callback);
        assertEquals("PENDING", outcome.get("txStatus"));
        // A PENDING wallet status is verified again and again, and after its seventh verification
        // it is reported as a failure that keeps the PENDING status.
        assertEquals(7, order.getInt("verifications"));
    }

    /** Pays the order through GooglePayActivity on the TEST stage; returns the store. */
    private StoreServer payWithGoogle(Map<String, String> order) throws Exception {
        return payOnTheStore(GooglePayActivity.class, host -> CFPaymentService.getCFPaymentServiceInstance().gPayPayment(host, order, "cf-token", client, "TEST"));
    }

    /** Pays the order through AmazonPayActivity on the LOCAL stage with the wallet ending in the given status; returns the store's order. */
    private JSONObject payWithAmazon(String walletStatus) throws Exception {
        // Set before the payment, since the status is taken and cleared when the payment runs.
        PayWithAmazon.answerNext(walletStatus);
        StoreServer store = payOnTheStore(AmazonPayActivity.class, host -> CFPaymentService.getCFPaymentServiceInstance().amazonPayment(host, order(), "cf-token", client, "LOCAL"));
        // Exactly one Amazon Pay order must exist, so the one returned is the order this payment
        // made.
        assertEquals(1, store.state.amazonPayOrders.size());
        return store.state.amazonPayOrders.values().iterator().next();
    }

    /**
     * Starts a wallet payment from a host activity and runs its screen until the client hears the
     * outcome, against the stand-in store on its default port, which the Amazon Pay LOCAL and the UPI
     * test endpoints name; returns the store, stopped, with its state.
     */
    private StoreServer payOnTheStore(Class<? extends Activity> screen, Consumer<Activity> startPayment) throws Exception {
        // Fixed port, because the Amazon Pay LOCAL and UPI test endpoints point at 8089.
        StoreServer store = new StoreServer().start(8089);
        try {
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            startPayment.accept(host);
            // The screen is built from the intent that the payment call started on the host.
            Activity pay = Robolectric.buildActivity(screen, shadowOf(host).getNextStartedActivity()).setup().get();
            // Up to 20 seconds of real time. Each pass advances the main looper by one second so
            // posted and delayed callbacks run, and sleeps 10 ms so background threads such as the
            // wallet report can progress.
            long deadline = System.currentTimeMillis() + 20000;
            while (callback == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(10);
            }
            assertTrue(pay.isFinishing());
            return store;
        } finally {
            // Stopped even when an assertion fails. Its state can still be read after it stops.
            store.stop();
        }
    }
}
