/*
 * Drives the wishlist fragment and the cart screen under Robolectric against a StoreServer started
 * fresh for each test and seeded with order 900, which holds two lines: product 3, quantity 2 at
 * 319, and product 5, quantity 1 at 639. The static store and session are shared with the nested
 * Cart activity, which reads them in onCreate, so setUp must run before any screen is built.
 * Replies arrive off the main thread, so every check first polls with Screens.waitFor and then
 * lays the window out, so rows exist before they are read. A change made from a row restarts the
 * screen, and tap follows the started intent into a fresh Cart. Totals are compared with
 * StoreCheckout.summary, which is worked out from the store's own state.
 */
package com.almebex.app.lib.activity;

import static com.almebex.app.lib.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.almebex.app.lib.Screens;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.fragment.ShortlistFragment;
import com.almebex.app.lib.helper.SessionManager;
import com.squareup.picasso.PicassoProvider;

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

import java.util.function.BooleanSupplier;

import stubstore.StoreCheckout;
import stubstore.StoreServer;

/** The wishlist and the cart as the embedding app drives them, against the stand-in store (customer 1). */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * Static because Cart is built by Robolectric and has no other way to reach the server chosen
     * by setUp.
     */
    static StoreServer store;
    /**
     * Copied into each Cart in onCreate, and read by the tests for the cart count that removals
     * update.
     */
    static SessionManager session;

    /** The app's cart screen: it makes the adapter, restarted by it after each change, and loads the cart. */
    public static class Cart extends CartListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The base onCreate runs first, so customerId, session and the adapter are assigned
            // afterwards and override whatever it set, and cartRecyclerView is there to take the
            // adapter.
            super.onCreate(savedInstanceState);
            session = CartTest.session;
            customerId = "1";
            // Cart.class is the screen the adapter restarts after a quantity change or removal,
            // which is why tap expects a started activity and a finishing old one.
            cartAdapter = new CartAdapter(this, productList, session, store.apiUrl(), "shop.test", store.webUrl(), "2940", "token", "1", Cart.class);
            cartRecyclerView.setAdapter(cartAdapter);
            // The reply fills productList asynchronously and shows either contentLayout or
            // emptyLayout, which is the signal open waits for.
            getCartList(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        }

        /**
         * Leaves taps on the screen's own views without effect, so only the row controls change
         * the cart.
         */
        @Override
        public void onClick(View v) {
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps carts and wishlists from leaking between tests; tearDown
        // stops it.
        store = new StoreServer().start(0);
        // Registers Picasso's provider so the adapters' image loads have a context under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        session = new SessionManager(RuntimeEnvironment.getApplication(), "com.test.cart");
        // The currency code is the prefix of every shown amount, for example "INR 319.00", and of
        // total().
        session.setCurrencyCode("INR");
        store.state.carts.put("900", new JSONArray()
                .put(new JSONObject().put("id", "901").put("product_id", "3").put("variant_id", "3-5").put("quantity", 2).put("price", 319))
                .put(new JSONObject().put("id", "902").put("product_id", "5").put("variant_id", "").put("quantity", 1).put("price", 639)));
        // Points the cart screen at order 900; emptyCartShowsTheEmptyView replaces it with "0".
        session.setCartOrderId("900");
    }

    @After
    public void tearDown() {
        store.stop();
    }

    /**
     * Layout after the wait is what makes the RecyclerView bind children for the new data; without
     * it getChildAt would return stale or missing rows.
     */
    private static void waitFor(View root, BooleanSupplier done) throws InterruptedException {
        Screens.waitFor(done);
        layOut(root);
    }

    /**
     * row is a child index, so it matches an adapter position only while every row is laid out
     * from the top.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * intent is null for a first open; a restart passes the intent the old screen started. Either
     * visible layout means the load has finished, whether or not it found lines.
     */
    private Cart open(Intent intent) throws Exception {
        Cart cart = Robolectric.buildActivity(Cart.class, intent).setup().get();
        waitFor(cart.getWindow().getDecorView(), () -> cart.contentLayout.getVisibility() == View.VISIBLE || cart.emptyLayout.getVisibility() == View.VISIBLE);
        return cart;
    }

    /** Taps a row's control; the adapter restarts the screen, which reloads the cart from the store. */
    private Cart tap(Cart cart, int row, int id) throws Exception {
        // Waits for the restart the adapter requests and checks that the old screen finishes, then
        // opens the started intent as a new Cart that reloads from the store.
        cart.cartRecyclerView.getChildAt(row).findViewById(id).performClick();
        waitFor(cart.getWindow().getDecorView(), () -> shadowOf(cart).peekNextStartedActivity() != null);
        assertTrue(cart.isFinishing());
        return open(shadowOf(cart).getNextStartedActivity());
    }

    private static String total() throws Exception {
        // Asks the store for order 900's payable total and formats it as the screen does, so the
        // expected figure follows any price change without hard-coded sums.
        return "INR " + StoreCheckout.summary(store, "900", null).getString("total_payable_amount");
    }

    @Test
    public void wishlistListsWhatWasAddedAndRemovingTakesTheRowAway() throws Exception {
        // Customer 1's wishlist holds products 3 and 5.
        store.state.wishlists.put("1", new JSONArray().put("3").put("5"));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ShortlistFragment wishlist = new ShortlistFragment();
        // commitNow creates the fragment's views at once, so productRecyclerView exists when the
        // fields below are wired by hand.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, wishlist).commitNow();
        wishlist.session = session;
        wishlist.customerId = "1";
        // The last argument is null here, where Cart passes its own class for restarting.
        wishlist.cartAdapter = new CartAdapter(activity, wishlist.productList, session, store.apiUrl(), "shop.test", store.webUrl(), "2940", "token", "1", null);
        wishlist.productRecyclerView.setAdapter(wishlist.cartAdapter);
        wishlist.getWishlist(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        View root = activity.getWindow().getDecorView();
        // Two items mean the reply has been shown, for products 3 and 5.
        waitFor(root, () -> wishlist.productList.size() == 2);

        RecyclerView rows = wishlist.productRecyclerView;
        assertEquals("Denimco Jacket 3", text(rows, 0, R.id.txtProductName));
        assertEquals("Save INR 80 (20% Off)", text(rows, 0, R.id.txtDiscount)); // 399, now 319
        // Wishlist rows hide the quantity controls that cart rows show.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.addQtyLayout).getVisibility());

        rows.getChildAt(0).findViewById(R.id.imgRemoveItem).performClick();
        waitFor(root, () -> wishlist.productList.size() == 1);
        assertEquals(1, rows.getChildCount());
        assertEquals("Denimco Chinos 5", text(rows, 0, R.id.txtProductName));
        // The removal reached the store as well as the list: only "5" is left.
        assertEquals("[\"5\"]", store.state.wishlists.get("1").toString());

        // The store now holds 5, 7 and 9, and the reload shows three rows.
        store.state.wishlists.get("1").put("7").put("9");
        wishlist.getWishlist(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        waitFor(root, () -> wishlist.productList.size() == 3);
        // Row 0 removes 5, leaving ["7","9"] in the store; row 2 still shows 9 because the first
        // reply has not been drawn, and removing it leaves ["7"]. The inner loop waits up to 1000
        // × 10 ms for the store's length to drop to 2, then to 1.
        for (int row = 0; row <= 2; row += 2) { // 5, then 9 before the first reply is shown
            rows.getChildAt(row).findViewById(R.id.imgRemoveItem).performClick();
            for (int n = 0; store.state.wishlists.get("1").length() > 2 - row / 2 && n < 1000; n++) Thread.sleep(10);
        }
        // Only after both replies does the list settle on product 7.
        waitFor(root, () -> wishlist.productList.size() == 1);
        assertEquals("Denimco Jeans 7", text(rows, 0, R.id.txtProductName));

        wishlist.customerId = "0"; // signed out: the store answers success false
        wishlist.getWishlist(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        waitFor(root, () -> "Please sign in to see your wishlist".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal clears the rows as well as showing the message.
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void cartShowsItsLinesAndTheStoresTotal() throws Exception {
        Cart cart = open(null);
        assertEquals(View.VISIBLE, cart.contentLayout.getVisibility());
        assertEquals(2, cart.cartRecyclerView.getChildCount());
        assertEquals("Denimco Jacket 3", text(cart.cartRecyclerView, 0, R.id.txtProductName));
        // The variant line is built from the options of variant 3-5.
        assertEquals("Size: M, Colour: Blue", text(cart.cartRecyclerView, 0, R.id.txtVariantCount));
        assertEquals("2", text(cart.cartRecyclerView, 0, R.id.txtQty));
        // The row shows the line price, 319, not quantity times price, 638.
        assertEquals("INR 319.00", text(cart.cartRecyclerView, 0, R.id.txtNetAmount));
        assertEquals(total(), cart.txtTotalAmount.getText().toString());
    }

    @Test
    public void twoLinesRemovedInQuickSuccessionBothLeaveTheCart() throws Exception {
        Cart cart = open(null);
        for (int row = 0; row < 2; row++) { // the second before the first reply is shown
            cart.cartRecyclerView.getChildAt(row).findViewById(R.id.imgRemoveItem).performClick();
            // Waits until the store holds 1 line after the first click and 0 after the second, so
            // both requests were made before the list caught up.
            for (int n = 0; store.state.carts.get("900").length() > 1 - row && n < 1000; n++) Thread.sleep(10);
        }
        waitFor(cart.getWindow().getDecorView(), () -> cart.productList.isEmpty());
        // The session's cart count follows the store down to zero.
        assertEquals("0", session.getCartCount());
    }

    @Test
    public void emptyCartShowsTheEmptyView() throws Exception {
        // Order "0" makes the load end on the empty view.
        session.setCartOrderId("0");
        Cart cart = open(null);
        assertEquals(View.VISIBLE, cart.emptyLayout.getVisibility());
        assertEquals(View.GONE, cart.contentLayout.getVisibility());
    }

    @Test
    public void raisingAQuantityAndRemovingALineChangeTheCartAndItsTotal() throws Exception {
        Cart cart = open(null);
        // Kept to show that the total changes once the quantity goes up.
        String before = cart.txtTotalAmount.getText().toString();

        cart = tap(cart, 0, R.id.imgAdd);
        assertEquals(3, store.state.carts.get("900").getJSONObject(0).getInt("quantity"));
        assertEquals("3", text(cart.cartRecyclerView, 0, R.id.txtQty));
        assertEquals(total(), cart.txtTotalAmount.getText().toString());
        assertNotEquals(before, total());

        // Removes product 5. The cart count becomes "1" even though the remaining line has
        // quantity 3, so the count is of lines, not units.
        cart = tap(cart, 1, R.id.imgRemoveItem);
        assertEquals(1, store.state.carts.get("900").length());
        assertEquals(1, cart.cartRecyclerView.getChildCount());
        assertEquals(total(), cart.txtTotalAmount.getText().toString());
        assertEquals("1", session.getCartCount());
    }
}
