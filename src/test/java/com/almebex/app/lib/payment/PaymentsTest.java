/*
 * Drives the payment screens under Robolectric against a local StoreServer that is started on PORT
 * before each test and stopped after it. caller builds the extras every screen shares, easebuzz
 * and paypal add each gateway's fields, and payWithEasebuzz and payWithPayPal walk a checkout
 * through to the point where the screen decides. Tests check the toast and finishing on missing
 * parameters, the extras each gateway hands to PaymentGatewayResponseActivity, and that the result
 * screen places the order, empties the cart and session counters and returns home. The WebView
 * shadow records posted forms so the CCAvenue request can be decoded and decrypted.
 */
package com.almebex.app.lib.payment;

import static com.almebex.app.lib.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.ccavenue.CCAvenueActivity;
import com.almebex.app.lib.payment.ccavenue.Utility.Constants;
import com.almebex.app.lib.payment.easebuzz.EasebuzzPaymentActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;
import com.easebuzz.payment.kit.PWECouponsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import stubstore.StorePayments;
import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentsTest.PostRecordingWebView.class)
public class PaymentsTest {

    /**
     * Given to every screen as prefName, so tests read and seed the same SessionManager values the
     * screens use.
     */
    private static final String PREF = "com.test.payments";
    /**
     * AppConfig reads its PayPal URLs once, from "paypal.api", when PayPal's screen first loads it:
     * point them at a port of this machine, on which every test here starts the store.
     */
    private static final int PORT;

    static {
        // A value already set from outside is kept; otherwise binding port 0 lets the OS pick a
        // free port, and the socket is closed at once so the store can bind it in startStore.
        if (System.getProperty("paypal.api") == null) {
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("paypal.api", "http://127.0.0.1:" + free.getLocalPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        PORT = URI.create(System.getProperty("paypal.api")).getPort();
    }

    /** The caller's home screen. */
    public static class Home extends Activity {
    }

    /** Robolectric's WebView keeps no record of postUrl: this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Both stay null until the screen posts; tests poll postedUrl to learn the post has
         * happened.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    /**
     * Replaced before each test; tests seed and inspect its carts and orders maps directly.
     */
    private StoreServer store;

    @Before
    public void startStore() throws Exception {
        // Binds the port paypal.api names, so requests to the PayPal URLs that AppConfig reads
        // reach this store.
        store = new StoreServer().start(PORT);
    }

    @After
    public void stopStore() {
        store.stop();
        // These static flags are reset to false so a test that turned one on cannot change the
        // outcome of the next.
        PWECouponsActivity.setPaid(false);
        StorePayments.approvePayPal(false);
    }

    private Intent caller(Class<?> screen, String... extras) {
        // Every screen gets the home activity to return to, the store's base URL, customer 7 and
        // the test preference name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("homeActivity", Home.class.getName()).putExtra("webUrl", store.webUrl())
                .putExtra("customerId", "7").putExtra("prefName", PREF);
        // Extras come as name/value pairs; an odd count would read past the array's end and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    @Test
    public void resultScreenPlacesThePaidOrderEmptiesTheCartAndGoesHome() throws Exception {
        // Cart 1001 holds two of product 2, so the placed order can be checked to carry the cart's
        // quantity.
        store.state.carts.put("1001", new JSONArray().put(new JSONObject().put("product_id", "2").put("quantity", 2)));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication(), PREF);
        session.setCartOrderId("1001");
        session.setCartCount("2");

        Activity screen = Robolectric.buildActivity(PaymentGatewayResponseActivity.class, caller(PaymentGatewayResponseActivity.class,
                "orderId", "1001", "amount", "3198.00", "mode", "PayPal", "transactionId", "SALE-9", "desc", "Paid")).setup().get();
        TextView status = screen.findViewById(R.id.txtStatus);
        // The status text is filled in only after the store answers, so the test waits for it to
        // be non-empty before asserting.
        waitFor(() -> status.getText().length() > 0);

        assertEquals("Payment Successful", status.getText().toString());
        JSONObject order = store.state.orders.get("1001");
        assertEquals("Paid", order.getString("payment_status"));
        assertEquals("SALE-9", order.getString("transaction_id"));
        assertEquals(2, order.getJSONArray("products").getJSONObject(0).getInt("quantity"));
        // After success the cart is gone from the store and both session counters read "0".
        assertFalse(store.state.carts.containsKey("1001"));
        assertEquals("0", session.getCartOrderId());
        assertEquals("0", session.getCartCount());

        screen.findViewById(R.id.btnContinue).performClick();
        // Continue starts the activity named by homeActivity and finishes the result screen.
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resultScreenForAnUnknownOrderKeepsTheSessionsCart() throws Exception {
        // The store has no order 555, so the screen must report failure and leave the session's
        // cart order id as it was.
        new SessionManager(RuntimeEnvironment.getApplication(), PREF).setCartOrderId("555");
        Activity screen = Robolectric.buildActivity(PaymentGatewayResponseActivity.class, caller(PaymentGatewayResponseActivity.class,
                "orderId", "555", "amount", "10.00", "mode", "PayPal", "transactionId", "SALE-1")).setup().get();
        TextView status = screen.findViewById(R.id.txtStatus);
        waitFor(() -> status.getText().length() > 0);

        assertEquals("Order not placed", status.getText().toString());
        assertEquals("Order 555 was not found", ((TextView) screen.findViewById(R.id.txtMessage)).getText().toString());
        assertEquals("555", new SessionManager(RuntimeEnvironment.getApplication(), PREF).getCartOrderId());
    }

    private Intent easebuzz(String transactionId, String amount) {
        Intent intent = caller(EasebuzzPaymentActivity.class, "transactionId", transactionId, "transactionAmount", amount);
        for (String name : new String[]{"customerName", "customerEmail", "customerPhone", "merchantKey", "customerAddress",
                "customerCity", "customerState", "customerCountry", "customerZip", "transactionSalt", "payMode", "subMerchantId"}) {
            // An empty amount blanks every field, customerId included; otherwise each field gets
            // "x" except customerEmail, which gets a well-formed address.
            intent.putExtra(name, amount.isEmpty() ? "" : name.equals("customerEmail") ? "buyer@example.com" : "x");
        }
        return intent.putExtra("customerId", amount.isEmpty() ? "" : "7");
    }

    /** Runs the Easebuzz screen through the checkout stand-in and hands the checkout's answer back. */
    private Activity payWithEasebuzz(String transactionId) {
        Activity screen = Robolectric.buildActivity(EasebuzzPaymentActivity.class, easebuzz(transactionId, "499.00")).setup().get();
        // The screen starts the checkout for a result; that request is run as its own activity,
        // and its result code and intent are fed back through receiveResult as the system would.
        Intent checkout = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity kit = Robolectric.buildActivity(PWECouponsActivity.class, checkout).setup().get();
        // Passing the checkout's own result intent lets the screen read whatever status and
        // transaction fields the checkout set.
        shadowOf(screen).receiveResult(checkout, shadowOf(kit).getResultCode(), shadowOf(kit).getResultIntent());
        return screen;
    }

    @Test
    public void easebuzzUnpaidOrBackedOutOfEndsCancelled() {
        Activity screen = payWithEasebuzz("1001");
        // With the paid flag off the checkout answers unpaid, which shows Payment Cancelled and
        // finishes the screen.
        assertEquals("Payment Cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(EasebuzzPaymentActivity.class, easebuzz("1002", "499.00")).setup().get();
        // A bare RESULT_CANCELED with no data is treated as backing out, giving Order Cancelled
        // rather than Payment Cancelled.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Order Cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void easebuzzPaidOpensTheResultScreenWithTheGatewaysTxnid() {
        // With the flag on the checkout reports success, and the result screen receives the
        // gateway's transaction id EZ1001, not the order id 1001.
        PWECouponsActivity.setPaid(true);
        Activity screen = payWithEasebuzz("1001");
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(PaymentGatewayResponseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("EZ1001", result.getStringExtra("transactionId"));
        assertEquals("1001", result.getStringExtra("orderId"));
        assertEquals("Easebuzz", result.getStringExtra("mode"));
    }

    @Test
    public void easebuzzWithEveryFieldEmptyOrOneMissingCloses() {
        // Three cases: every field empty, only transactionAmount emptied, and only
        // transactionAmount given with every Easebuzz field absent; each must close with the same
        // toast.
        for (Intent intent : new Intent[]{easebuzz("", ""), easebuzz("1001", "499.00").putExtra("transactionAmount", ""),
                caller(EasebuzzPaymentActivity.class, "transactionAmount", "499.00")}) {
            // Clearing toasts each round makes the assertion see this screen's toast, not one left
            // by a previous case.
            ShadowToast.reset();
            Activity screen = Robolectric.buildActivity(EasebuzzPaymentActivity.class, intent).setup().get();
            assertEquals("Parameters are missing, please try after sometime", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void ccavenueWithoutItsParametersCloses() {
        // Only accessCode is given; merchantId, orderId, currencyCode and amount are all absent.
        Activity screen = Robolectric.buildActivity(CCAvenueActivity.class, caller(CCAvenueActivity.class, "accessCode", "AC1")).setup().get();
        assertEquals("Required parameters are missing", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void ccavenuePostsTheEncryptedFormAndASuccessEndsOnTheResultScreen() throws Exception {
        Activity start = Robolectric.buildActivity(CCAvenueActivity.class, caller(CCAvenueActivity.class, "accessCode", "AC1",
                "merchantId", "M1", "orderId", "1001", "currencyCode", "INR", "amount", "499.00")).setup().get();
        // CCAvenueActivity hands off to WebViewActivity, which is built here from the intent it
        // started.
        Activity web = Robolectric.buildActivity(com.almebex.app.lib.payment.ccavenue.WebViewActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        PostRecordingWebView shadow = Shadow.extract(webView);
        // The form is posted after the screen sets up, so the test waits until the shadow has
        // recorded it.
        waitFor(() -> shadow.postedUrl != null);

        // The form goes to the gateway's transaction URL constant, not to the store.
        assertEquals(Constants.TRANS_URL, shadow.postedUrl);
        Map<String, String> form = new HashMap<>();
        // Each pair is split at its first '=' and its value URL-decoded, so characters encoded in
        // enc_val and redirect_url come back intact.
        for (String pair : new String(shadow.postedData, "UTF-8").split("&")) {
            form.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        // The redirect is the webUrl extra followed by the fixed CCAvenue response path.
        String redirectUrl = store.webUrl() + AppConfig.CCAVENUE_RESPONSE_URL;
        assertEquals(redirectUrl, form.get("redirect_url"));
        assertEquals("1001", form.get("order_id"));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, StorePayments.rsaPrivateKey());
        // enc_val must be the amount and currency, encrypted with the public key matching
        // StorePayments' private key and Base64-encoded.
        assertEquals("amount=499.00&currency=INR", new String(cipher.doFinal(Base64.decode(form.get("enc_val"), Base64.DEFAULT)), "UTF-8"));

        // A finished load of the redirect URL with order_status=Success ends the web flow, and
        // tracking_id 31000 becomes the transactionId passed on.
        shadow.getWebViewClient().onPageFinished(webView, redirectUrl + "?order_id=1001&order_status=Success&tracking_id=31000");
        Intent result = shadowOf(web).getNextStartedActivity();
        assertEquals(PaymentGatewayResponseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("31000", result.getStringExtra("transactionId"));
        assertEquals("499.00", result.getStringExtra("amount"));
    }

    private Intent paypal(String secretKey) {
        // An empty secretKey gives the missing-secret case while every other field stays valid.
        return caller(PaypalAPIPaymentActivity.class, "clientId", "CLIENT1", "secretKey", secretKey, "orderId", "1001",
                "currencyCode", "USD", "amount", "25.00", "customerFirstName", "Asha", "customerEmail", "buyer@example.com");
    }

    /** Runs PayPal's screen to the approval page, follows it back to the store's processing page and lets execute answer. */
    private Activity payWithPayPal() throws Exception {
        Activity screen = Robolectric.buildActivity(PaypalAPIPaymentActivity.class, paypal("SECRET1")).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        // Waits until the screen, after its calls to the paypal.api endpoints, has loaded the
        // approval page.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl().contains("paypal/checkoutnow"));
        try (InputStream page = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            // The approval page names its return address after url= up to the next double quote;
            // reporting that URL as finished plays the browser's return to the processing page.
            Matcher back = Pattern.compile("url=([^\"]+)").matcher(new String(page.readAllBytes(), "UTF-8"));
            assertTrue(back.find());
            shadowOf(webView).getWebViewClient().onPageFinished(webView, back.group(1));
        }
        // The execute call answers asynchronously, and the screen finishes whether the payment was
        // approved or not.
        waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void paypalWithoutTheSecretOrTheClientIdCloses() {
        // Cases: an empty secret, and no clientId or secret at all; both must close with the same
        // toast.
        for (Intent intent : new Intent[]{paypal(""), caller(PaypalAPIPaymentActivity.class, "orderId", "1001", "amount", "25.00")}) {
            ShadowToast.reset();
            Activity screen = Robolectric.buildActivity(PaypalAPIPaymentActivity.class, intent).setup().get();
            assertEquals("Please select another payment method to proceed", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void paypalApprovedEndsOnTheResultScreenWithTheSaleId() throws Exception {
        StorePayments.approvePayPal(true);
        Intent result = shadowOf(payWithPayPal()).getNextStartedActivity();
        assertEquals(PaymentGatewayResponseActivity.class.getName(), result.getComponent().getClassName());
        // The sale id comes from the store, so only its SALE- prefix is checked.
        assertTrue(result.getStringExtra("transactionId").startsWith("SALE-"));
        assertEquals("1001", result.getStringExtra("orderId"));
    }

    @Test
    public void paypalUnapprovedIsNotPlaced() throws Exception {
        // Without approvePayPal(true) the execute step does not approve the payment, which the
        // screen reports with this toast.
        payWithPayPal();
        assertEquals("Order not placed, Try again later", ShadowToast.getTextOfLatestToast());
    }
}
