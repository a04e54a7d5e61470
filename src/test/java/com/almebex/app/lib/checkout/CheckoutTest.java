/*
 * Drives the checkout screens with Robolectric against a local StoreServer, in the order the app
 * uses: delivery type, then address or pickup store, then payment, then the result screen. Setup
 * writes the logged-in customer into the app's SQLite file and the cart id into its preferences,
 * and fills that cart on the server. Every screen gets the same intent extras from checkout(),
 * which is how it finds those prefs, that database and the server's URLs. Each test reads back
 * what the server recorded in store.state (checkouts, addresses, orders and carts, keyed by the
 * cart or customer id) to check what the screens sent.
 */
package com.almebex.app.lib.checkout;

import static com.almebex.app.lib.Screens.text;
import static com.almebex.app.lib.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.almebex.app.lib.Screens;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import stubstore.StoreServer;

/** Checkout as the embedding app starts it from its cart, against the stand-in store (customer 1, cart 7001). */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The screens open these preference and database names from the intent extras, so they must
     * match what setup writes or the screens find no customer and no cart.
     */
    private static final String PREF = "com.test.checkout", DB = "checkout_test.db";
    private StoreServer store;

    @Before
    public void startStoreAndLogIn() throws Exception {
        // Port 0 is passed instead of a fixed port, so every URL handed to the screens is read
        // back through apiUrl() and webUrl().
        store = new StoreServer().start(0);
        Context context = RuntimeEnvironment.getApplication();
        // the app's login writes the customer; its cart holds one pair of jeans and two jackets
        SQLiteHandler login = new SQLiteHandler(context, DB);
        // Customer id "1" is the key the server keeps this customer's addresses under, and it is
        // the customerId the PayPal intent must carry later.
        login.getWritableDatabase().execSQL("INSERT INTO user (customerId, customerEmail) VALUES (?, ?)", new Object[]{"1", "asha@example.com"});
        login.close();
        // "7001" ties the session to the server's cart; store.state.checkouts and
        // store.state.orders are read back under the same key.
        new SessionManager(context, PREF).setCartOrderId("7001");
        store.state.carts.put("7001", new JSONArray()
                .put(new JSONObject("{id:'8001', product_id:'2', variant_id:'2-5', quantity:1, price:1599}"))
                .put(new JSONObject("{id:'8002', product_id:'3', variant_id:'3-2', quantity:2, price:319}")));
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /**
     * Every checkout screen reads this same set of extras, so a test that starts a screen directly
     * passes it through here and then adds that screen's own extras.
     */
    private Intent checkout(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("homeActivity", "com.test.Home")
                .putExtra("prefName", PREF).putExtra("dbName", DB).putExtra("mainUrl", store.apiUrl()).putExtra("domain", "shop.test")
                .putExtra("webUrl", store.webUrl()).putExtra("storeId", "2940").putExtra("token", "stand-in-token");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next start in
     * order. The lambda stores that intent in a one-slot array because a lambda cannot assign a
     * local variable.
     */
    private static Intent started(Activity screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lays a list out at phone size so its rows are bound, and returns row i. */
    private static View row(Activity screen, int list, int i) {
        return Screens.row(screen.findViewById(list), i);
    }

    /**
     * This counts the adapter's items rather than the laid-out child views, so it works before any
     * row is bound.
     */
    private static int count(Activity screen, int list) {
        return ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount();
    }

    @Test
    public void typeScreenShowsTheStoresSummaryAndOpensOnlyTheModesItOffers() throws Exception {
        // The store is narrowed to its first delivery mode only, which leaves the pickup button
        // with nothing to open.
        store.data.put("store_delivery_modes", new JSONArray().put(store.data.getJSONArray("store_delivery_modes").get(0)));
        Activity screen = Robolectric.buildActivity(CheckoutTypeActivity.class, checkout(CheckoutTypeActivity.class)).setup().get();
        View page = screen.findViewById(android.R.id.content);
        // An empty total means the summary request has not come back yet.
        waitFor(() -> !text(page, R.id.txtAmount).isEmpty());
        // 1599 + 2 x 319, 10% off for three items, 5% tax, standard delivery free over 999
        assertEquals("INR 2237.00", text(page, R.id.txtSubTotal));
        assertEquals("INR 223.70", text(page, R.id.txtBundleDiscount));
        assertEquals("INR 100.67", text(page, R.id.txtTax));
        assertEquals("Standard Delivery FREE", text(page, R.id.txtShippingName) + " " + text(page, R.id.txtShipping));
        assertEquals("INR 2113.97", text(page, R.id.txtAmount));
        assertEquals("Home Delivery", text(page, R.id.txtDelivery));

        screen.findViewById(R.id.btnStorePickUp).performClick();
        // Pickup is not among the offered modes, so the click starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
        screen.findViewById(R.id.btnHomeDelivery).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckoutAddressActivity.class.getName(), next.getComponent().getClassName());
        // The remaining mode's id travels on to the address screen, which later sends it to the
        // server.
        assertEquals("11", next.getStringExtra("deliveryModeId"));

        // The cart line is changed in place on the server. Only a screen built after this change
        // loads the new quantity.
        store.state.carts.get("7001").getJSONObject(0).put("quantity", 99); // more jeans than the store holds: no checkout
        Activity refused = Robolectric.buildActivity(CheckoutTypeActivity.class, checkout(CheckoutTypeActivity.class)).setup().get();
        waitFor(() -> !text(refused.findViewById(android.R.id.content), R.id.txtAmount).isEmpty());
        refused.findViewById(R.id.btnHomeDelivery).performClick();
        // The refusal surfaces as a toast and no next screen is started.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals("Sorry, your cart cannot be checked out right now", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickupSearchesTheStoresAndSubmitsTheChosenOneThenOpensPaymentWithThePayableAmount() throws Exception {
        Activity screen = Robolectric.buildActivity(CheckoutPickupActivity.class,
                checkout(CheckoutPickupActivity.class).putExtra("deliveryModeId", "12")).setup().get();
        // All three pickup stores load before the search is typed, so the later count of 1 shows
        // the search filtering the list rather than a list that was still loading.
        waitFor(() -> count(screen, R.id.addressRecyclerView) == 3);
        ((EditText) screen.findViewById(R.id.inputSearch)).setText("kothrud");
        waitFor(() -> count(screen, R.id.addressRecyclerView) == 1);
        View kothrud = row(screen, R.id.addressRecyclerView, 0);
        assertEquals("7 Paud Road, Kothrud, Pune, Maharashtra, India - 411038", text(kothrud, R.id.txtStoreAddress));
        kothrud.performClick();

        // Continue first submits the chosen store to the server, and only then starts payment.
        // That is why started() waits for the intent instead of reading it at once.
        screen.findViewById(R.id.btnContinue).performClick();
        Intent payment = started(screen);
        assertEquals(CheckoutPaymentActivity.class.getName(), payment.getComponent().getClassName());
        // The payable amount is the same 2113.97 as on the type screen, because pickup adds no
        // shipping.
        assertEquals("INR 2113.97", payment.getStringExtra("payAmount"));
        JSONObject recorded = store.state.checkouts.get("7001");
        assertEquals("32", recorded.getString("store_pickup_address_id"));
        assertEquals("Pune", recorded.getJSONObject("billing_address").getString("shipping_city"));

        Activity again = Robolectric.buildActivity(CheckoutPickupActivity.class,
                checkout(CheckoutPickupActivity.class).putExtra("deliveryModeId", "12")).setup().get();
        waitFor(() -> count(again, R.id.addressRecyclerView) == 3);
        // A new screen re-reads the recorded checkout and checks the matching row, which is row 1
        // of the three.
        assertTrue(((RadioButton) row(again, R.id.addressRecyclerView, 1).findViewById(R.id.radio)).isChecked()); // the recorded store, Kothrud

        // a later visit: the store lists one pickup point now, flagged default by none
        store.data.put("pickup_stores", new JSONArray().put(store.data.getJSONArray("pickup_stores").get(0)));
        Activity later = Robolectric.buildActivity(CheckoutPickupActivity.class,
                checkout(CheckoutPickupActivity.class).putExtra("deliveryModeId", "12")).setup().get();
        // With one store left and none ticked, continue still submits that store, id "31", as the
        // next assertion shows.
        waitFor(() -> count(later, R.id.addressRecyclerView) == 1);
        later.findViewById(R.id.btnContinue).performClick();
        assertEquals(CheckoutPaymentActivity.class.getName(), started(later).getComponent().getClassName());
        assertEquals("31", store.state.checkouts.get("7001").getString("store_pickup_address_id"));
    }

    /** Home delivery to the customer's address in the given row; returns the payment step it opens. */
    private Intent deliverTo(int address) throws Exception {
        // The first intent started from this screen is the address editor opened by the row's edit
        // button, and started() consumes it. The second intent is the payment step, which is
        // returned.
        Activity screen = Robolectric.buildActivity(CheckoutAddressActivity.class,
                checkout(CheckoutAddressActivity.class).putExtra("deliveryModeId", "11")).setup().get();
        // The customer has two saved addresses on the server.
        waitFor(() -> count(screen, R.id.addressRecyclerView) == 2);
        // The row is clicked first to select it, so the edit button and Continue both act on this
        // address.
        row(screen, R.id.addressRecyclerView, address).performClick();
        row(screen, R.id.addressRecyclerView, address).findViewById(R.id.btnEdit).performClick();
        assertEquals(store.state.addresses.get("1").getJSONObject(address).getString("id"), started(screen).getStringExtra("addressId"));
        screen.findViewById(R.id.btnContinue).performClick();
        return started(screen);
    }

    @Test
    public void deliveryContinuesWithTheChosenAddress() throws Exception {
        Intent payment = deliverTo(1);
        assertEquals(CheckoutPaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("INR 2113.97", payment.getStringExtra("payAmount"));
        JSONObject recorded = store.state.checkouts.get("7001");
        // Row 1 is the address with id "202", so that is what the checkout records as the shipping
        // address.
        assertEquals("202", recorded.getString("customer_address_id"));
        assertEquals("Mumbai", recorded.getJSONObject("shipping_address").getString("shipping_city"));
    }

    @Test
    public void addressFormRefusesAnEmptyRequiredFieldAndSavesAFilledOneOrAnEdit() throws Exception {
        Activity form = Robolectric.buildActivity(CheckoutAddAddressActivity.class, checkout(CheckoutAddAddressActivity.class)).setup().get();
        String[] values = {"Meera", "Rao", "9000000001", "22 Baner Rd", "Pune", "Maharashtra", "India"};
        int[] inputs = {R.id.inputFirstName, R.id.inputLastName, R.id.inputPhone, R.id.inputAddress, R.id.inputCity, R.id.inputState, R.id.inputCountry};
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) form.findViewById(inputs[i])).setText(values[i]);
        }
        EditText zip = form.findViewById(R.id.inputZip);
        // The zip field is left empty here, so saving must stop at the field error.
        form.findViewById(R.id.btnSave).performClick();
        assertNotNull(zip.getError());
        // The sleep and looper idle let any request that was sent land before the count is
        // checked. Two addresses means nothing was saved.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, store.state.addresses.get("1").length());

        zip.setText("411045");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);
        assertEquals("Address saved", ShadowToast.getTextOfLatestToast());
        // The new address is appended after the customer's two existing ones, at index 2.
        JSONObject added = store.state.addresses.get("1").getJSONObject(2);
        assertEquals("22 Baner Rd, Pune, 411045, 99", added.getString("shipping_address") + ", " + added.getString("shipping_city")
                + ", " + added.getString("shipping_postal_code") + ", " + added.getString("shipping_country_id"));

        Activity edit = Robolectric.buildActivity(CheckoutUpdateAddressActivity.class,
                checkout(CheckoutUpdateAddressActivity.class).putExtra("addressId", added.getString("id"))).setup().get();
        EditText city = edit.findViewById(R.id.inputCity);
        // The test waits until the form has been filled from the server before typing, so the
        // loaded value cannot replace the typed city.
        waitFor(() -> city.getText().toString().equals("Pune"));
        city.setText("Pimpri");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Pimpri", store.state.addresses.get("1").getJSONObject(2).getString("shipping_city"));
    }

    @Test
    public void paymentStepShowsTheStoresOptionsAndOpensTheChosenGatewayOrPlacesCashOnDelivery() throws Exception {
        // deliverTo(1) returns the payment intent with its extras, so this screen starts exactly
        // as Continue would have started it.
        Activity screen = Robolectric.buildActivity(CheckoutPaymentActivity.class, deliverTo(1)).setup().get();
        // Two shipping options and five payment methods must both be bound before any row is read.
        waitFor(() -> count(screen, R.id.shippingRecyclerView) == 2 && count(screen, R.id.paymentRecyclerView) == 5);
        assertEquals("INR 150.00 - Next day", text(row(screen, R.id.shippingRecyclerView, 1), R.id.txtTitle2));
        StringBuilder methods = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            methods.append(text(row(screen, R.id.paymentRecyclerView, i), R.id.txtTitle)).append(';');
        }
        assertEquals("Cash on Delivery;Easebuzz;PayPal;Cashfree;CCAvenue;", methods.toString());

        // Row 1 is the 150.00 next-day option, and row 2 of the payment list is PayPal.
        row(screen, R.id.shippingRecyclerView, 1).performClick();
        row(screen, R.id.paymentRecyclerView, 2).performClick();
        screen.findViewById(R.id.btnPay).performClick();
        Intent paypal = started(screen);
        assertEquals(PaypalAPIPaymentActivity.class.getName(), paypal.getComponent().getClassName());
        // The amount is the 2113.97 total plus 150.00 next-day shipping, which gives 2263.97.
        assertEquals("stand-in-client 7001 INR 2263.97 Asha Mumbai IN", paypal.getStringExtra("clientId") + " " + paypal.getStringExtra("orderId") + " "
                + paypal.getStringExtra("currencyCode") + " " + paypal.getStringExtra("amount") + " " + paypal.getStringExtra("customerFirstName") + " "
                + paypal.getStringExtra("customerCity") + " " + paypal.getStringExtra("countryCode"));
        assertEquals("com.test.Home " + store.webUrl() + " " + PREF + " 1", paypal.getStringExtra("homeActivity") + " "
                + paypal.getStringExtra("webUrl") + " " + paypal.getStringExtra("prefName") + " " + paypal.getStringExtra("customerId"));

        // Cash on Delivery is row 0. It opens no gateway and goes straight to the result screen.
        row(screen, R.id.paymentRecyclerView, 0).performClick();
        screen.findViewById(R.id.btnPay).performClick();
        Intent result = started(screen);
        assertEquals(PaymentGatewayResponseActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("COD-7001", result.getStringExtra("transactionId"));
        JSONObject order = store.state.orders.get("7001");
        // Placing the order records it as pending with the chosen shipping charge. It also removes
        // the cart from the server, as the next line checks.
        assertEquals("Cash on Delivery Pending 150.0", order.getString("payment_mode") + " " + order.getString("payment_status") + " " + order.get("shipping"));
        assertNull(store.state.carts.get("7001"));
        // the result screen's report finds the order placed and the session's cart starts again
        Activity done = Robolectric.buildActivity(PaymentGatewayResponseActivity.class, result).setup().get();
        // The result screen resets the session's cart id to "0" once it finds the order placed.
        waitFor(() -> "0".equals(new SessionManager(done, PREF).getCartOrderId()));
        assertEquals("Thank you, your order has been placed", text(done.findViewById(android.R.id.content), R.id.txtMessage));
    }
}
