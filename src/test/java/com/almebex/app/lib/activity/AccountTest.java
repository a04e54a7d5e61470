/*
 * Robolectric tests that drive the account screens against a StoreServer, started with port 0
 * before each test and stopped after it. The tests read and change the store's state fields
 * directly, both to set up data and to check what the screens sent. Nested subclasses supply what
 * the screens leave to the app: customer id, adapters and store addresses. Empty activities act as
 * the targets those screens open. Each test uses Screens.waitFor to run the main looper until a
 * network reply has been applied, then checks views, started intents, toasts and store state.
 */
package com.almebex.app.lib.activity;

import static com.almebex.app.lib.Screens.row;
import static com.almebex.app.lib.Screens.text;
import static com.almebex.app.lib.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.returns.ReturnItemStage1Activity;
import com.almebex.app.lib.adapter.AddressAdapter;
import com.almebex.app.lib.adapter.OrderAdapter;
import com.almebex.app.lib.adapter.RewardPointsLedgerAdapter;
import com.almebex.app.lib.fragment.AccountFragment;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.RewardPoint;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stubstore.StoreServer;

/** The account area as the embedding app drives it, against the stand-in store (customer 1). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The preferences file and database name the screens are told to use, so a test can open the
     * same session and user table afterwards.
     */
    private static final String PREF = "com.test.account", DB = "account_test.db";
    /**
     * Static so the nested screen subclasses, which Robolectric creates itself, can reach the
     * running store.
     */
    static StoreServer store;

    /** The app's screens: the abstract ones subclassed as the app does, and the ones it opens. */
    public static class Addresses extends AddressesActivity {
        /**
         * Fills the fields the activity leaves to the app after super.onCreate. Customer "1"
         * matches the address book the store keeps under key "1".
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            customerId = "1";
            addressAdapter = new AddressAdapter(this, addressList, store.apiUrl(), "shop.test", store.webUrl(), "2940", "token", "1", UpdateAddress.class);
            mRecyclerView.setAdapter(addressAdapter);
            // Loads the list asynchronously; tests wait on addressList's size before reading rows.
            getAddressList(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        }
    }

    public static class Orders extends OrderHistoryActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            customerId = "1";
            // The adapter's repeat-order path writes the cart through this session and database,
            // then opens Cart.
            orderAdapter = new OrderAdapter(this, orderList, new SessionManager(this, PREF), store.apiUrl(), "shop.test", store.webUrl(),
                    "2940", "token", customerId, Cart.class, DB, PREF);
            itemRecyclerView.setAdapter(orderAdapter);
            getOrders(store.apiUrl(), "shop.test", store.webUrl(), "2940", "token");
        }

        /**
         * Does nothing, so a click that reaches the screen's own onClick has no effect in these
         * tests.
         */
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Records the id of the clicked view instead of navigating, so a test can tell which row was
     * tapped.
     */
    public static class Account extends AccountFragment {
        int clicked;

        @Override
        public void onClick(View v) {
            clicked = v.getId();
        }
    }

    /**
     * An empty activity; started intents that name it are recorded but not acted on.
     */
    public static class UpdateAddress extends Activity {
    }

    public static class Cart extends Activity {
    }

    /**
     * A plain host activity, needed only to attach the account fragment.
     */
    public static class Host extends AppCompatActivity {
    }

    @Before
    public void startStore() throws Exception {
        store = new StoreServer().start(0);
        Robolectric.setupContentProvider(PicassoProvider.class); // an app's merged manifest installs it
    }

    @After
    public void stopStore() {
        store.stop();
    }

    /**
     * Gives "" when no toast has been shown, so equals and startsWith in the waitFor lambdas never
     * meet null.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void accountRowsGoToTheAppAndTheLedgerListsItsEntries() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Account account = new Account();
        // commitNow runs the transaction at once, so the fragment's views, btnAddressBook among
        // them, exist on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();
        account.btnAddressBook.performClick();
        assertEquals(R.id.btnAddressBook, account.clicked);

        RecyclerView ledger = new RecyclerView(host);
        ledger.setLayoutManager(new LinearLayoutManager(host));
        RewardPoint point = new RewardPoint();
        point.setParticulars("Order ORD-5001");
        point.setCredit("43");
        ledger.setAdapter(new RewardPointsLedgerAdapter(host, Collections.singletonList(point)));
        ((ViewGroup) account.getView()).addView(ledger);
        View entry = row(ledger, 0);
        assertEquals("Order ORD-5001", text(entry, R.id.txtParticulars));
        assertEquals("43", text(entry, R.id.txtCredit));
    }

    @Test
    public void addressesListWithTheirCountAndOneIsDeletedAtTheStoreOrEdited() throws Exception {
        Addresses screen = Robolectric.buildActivity(Addresses.class).setup().get();
        waitFor(() -> AddressesActivity.addressList.size() == 2);
        assertEquals("2 Saved Address", AddressesActivity.txtAddresCount.getText().toString());
        // Row 1 is the office address, whose id 202 is what the Edit item must send.
        View office = row(screen.mRecyclerView, 1);
        assertEquals("4th Floor, Tower B, Mumbai, Maharashtra, India - 400001", text(office, R.id.txtShippingAddress));

        office.findViewById(R.id.imgMore).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow hands back the popup's own listener, which is called with the Edit item just
        // as a menu tap would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_edit));
        assertEquals("202", shadowOf(screen).getNextStartedActivity().getStringExtra("addressId"));

        // The same popup's Remove item. After the reply, the store holds one address for customer
        // 1 and the list keeps only 201.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove));
        waitFor(() -> "1 Saved Address".equals(AddressesActivity.txtAddresCount.getText().toString()));
        assertEquals("Address deleted", toast());
        assertEquals(1, store.state.addresses.get("1").length());
        assertEquals("201", AddressesActivity.addressList.get(0).getId());
    }

    @Test
    public void twoAddressesRemovedInQuickSuccessionLeaveTheOthers() throws Exception {
        JSONArray book = store.state.addresses.get("1");
        // Copies the second entry under id 204, so customer 1 starts with three addresses.
        book.put(new JSONObject(book.getJSONObject(1).toString()).put("id", "204"));
        Addresses screen = Robolectric.buildActivity(Addresses.class).setup().get();
        waitFor(() -> AddressesActivity.addressList.size() == 3);
        for (int i = 1; i <= 2; i++) { // the second is removed before the first reply is shown
            row(screen.mRecyclerView, i).findViewById(R.id.imgMore).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_remove));
            // Sleeps the test thread, not the looper, until the store has dropped this entry: the
            // book falls to 2 after the first pass and 1 after the second, waiting at most 1000 ×
            // 10 ms. Because the looper is not idled, the first reply is still pending when the
            // next row is removed.
            for (int n = 0; book.length() > 3 - i && n < 1000; n++) Thread.sleep(10);
        }
        waitFor(() -> "1 Saved Address".equals(AddressesActivity.txtAddresCount.getText().toString()));
        // Only 201 remains, so each removal deleted its own row and not one shifted by the other
        // removal.
        assertEquals("201", AddressesActivity.addressList.get(0).getId());
    }

    @Test
    public void ordersListNewestFirstAndOneIsRepeatedIntoTheCart() throws Exception {
        Orders screen = Robolectric.buildActivity(Orders.class).setup().get();
        // Two orders for customer 1. Index 0 must be the newer ORD-5002.
        waitFor(() -> screen.orderList.size() == 2);
        assertEquals("ORD-5002", screen.orderList.get(0).getOrderNo());
        assertEquals("INR 1556.42", screen.orderList.get(0).getAmount());
        assertEquals("[1 x Denimco Jacket 3, 2 x Nexa Charger 4]", screen.orderList.get(1).getItemList().toString());

        View older = row(screen.itemRecyclerView, 1);
        // View Details sends the order id 5001, not the order number ORD-5001.
        older.findViewById(R.id.btnViewDetails).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("5001", details.getStringExtra("orderId"));

        // Repeating is asynchronous: the cart is filled at the store before Cart is started, so
        // the test waits for the started intent.
        older.findViewById(R.id.btnRepeatOrder).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Cart.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        SessionManager session = new SessionManager(screen, PREF);
        JSONArray cart = store.state.carts.get(session.getCartOrderId());
        // "2" counts cart lines, not units. The older order holds 1 jacket and 2 chargers, which
        // is 2 lines but 3 units.
        assertEquals("2", session.getCartCount());
        assertEquals("50-1", cart.getJSONObject(1).getString("variant_id"));
        assertEquals(2, cart.getJSONObject(1).getInt("quantity"));
    }

    @Test
    public void orderDetailsWaitForTheNetworkThenShowTheOrderAndOpenAReturn() throws Exception {
        ContentValues user = new ContentValues();
        user.put("customerId", "1");
        // Writes a user row with customer 1 into the screens' database, and the return intent
        // later carries that id.
        new SQLiteHandler(RuntimeEnvironment.getApplication(), DB).getWritableDatabase().insert(SQLiteHandler.TABLE_USER, null, user);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the screen opens its offline dialog first. The saved network is
        // restored before the positive button is pressed, so the retry goes through.
        shadowOf(cm).setActiveNetworkInfo(null);
        // With tax removed, the details screen hides viewTax.
        store.state.orders.get("5001").remove("tax"); // an order that holds no tax: the store sends it blank

        OrderDetailsActivity screen = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent()
                .putExtra("webUrl", store.webUrl()).putExtra("orderId", "5001").putExtra("orderNo", "ORD-5001")
                .putExtra("dbName", DB).putExtra("prefName", PREF)).setup().get();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.network_title), shadowOf(offline).getTitle().toString());
        shadowOf(cm).setActiveNetworkInfo(network);
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The net amount is empty until the order reply is applied, so a non-empty value means the
        // screen is filled.
        waitFor(() -> text(screen.getWindow().getDecorView(), R.id.txtNetAmount).length() > 0);
        View root = screen.getWindow().getDecorView();
        assertEquals("INR 4367.00", text(root, R.id.txtNetAmount));
        assertEquals("12 Main Rd, Pune, Maharashtra, India - 411001", text(root, R.id.txtBillingAddress));
        assertEquals("Delivered", text(root, R.id.txtOrderStatus));
        assertEquals(View.GONE, root.findViewById(R.id.viewTax).getVisibility());
        View jacket = row((RecyclerView) root.findViewById(R.id.recycler_view), 0);
        assertEquals("Size: S, Colour: Blue", text(jacket, R.id.txtVariant));

        jacket.findViewById(R.id.btnReturn).performClick();
        Intent ret = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReturnItemStage1Activity.class.getName(), ret.getComponent().getClassName());
        assertEquals("9001", ret.getStringExtra("orderProductId"));
        assertEquals("1", ret.getStringExtra("customerId"));
    }

    @Test
    public void returnNeedsAReasonIsRecordedOnTheLineAndNotAboveTheQuantityBought() throws Exception {
        ReturnItemStage1Activity screen = Robolectric.buildActivity(ReturnItemStage1Activity.class, new Intent()
                .putExtra("webUrl", store.webUrl()).putExtra("orderId", "5001").putExtra("customerId", "1")
                .putExtra("orderProductId", "9002")).setup().get();
        View root = screen.getWindow().getDecorView();
        RecyclerView reasons = root.findViewById(R.id.itemRecyclerView);
        // The reasons list is filled from the store; four rows mean the reply has arrived.
        waitFor(() -> reasons.getAdapter().getItemCount() == 4);
        assertEquals("2 x 1999.00", text(root, R.id.txtQtyRate));

        // Submitting with no reason selected only shows the toast, and nothing is recorded on the
        // line.
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please select a reason first", toast());
        assertFalse(store.state.orders.get("5001").getJSONArray("products").getJSONObject(1).has("returns"));

        View damaged = row(reasons, 1);
        assertEquals("Damaged or defective", text(damaged, R.id.txtName));
        // Selects the second reason with an ACTION_DOWN followed 10 ms later by an ACTION_UP, 5 px
        // inside the row, dispatched to the list as a tap would be.
        long now = SystemClock.uptimeMillis();
        float x = damaged.getLeft() + 5, y = damaged.getTop() + 5;
        reasons.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reasons.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        root.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> toast().startsWith("Your return request"));
        assertTrue(screen.isFinishing()); // the sent form leaves the back stack
        JSONObject recorded = store.state.orders.get("5001").getJSONArray("products").getJSONObject(1).getJSONArray("returns").getJSONObject(0);
        // Reason id 2 and the full quantity of 2 are recorded on the order line.
        assertEquals("2", recorded.getString("reason_id"));
        assertEquals(2, recorded.getInt("quantity"));

        // A second submit asks for the same line again. Both units are already returned, so the
        // toast reports 0 left.
        root.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> toast().equals("Only 0 of this item can be returned"));
    }

    @Test
    public void pageShowsByItsSlugOrAsGivenAndAnUnknownSlugShowsTheError() throws Exception {
        // The page is fetched by slug and its title goes to the action bar. The image src is made
        // absolute with webUrl, while the script src stays relative.
        WebViewActivity about = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("webUrl", store.webUrl()).putExtra("pageSlug", "about-us")).setup().get();
        WebView web = about.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("About Us", about.getSupportActionBar().getTitle().toString());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<img src=\"" + store.webUrl() + "images/about.png\"><br/><h3>Who we are</h3>"));
        assertTrue(html.contains("src=\"js/jquery.min.js\""));

        // Title and content come from the intent, so nothing is fetched and no wait is needed.
        WebViewActivity given = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("title", "Offer").putExtra("content", "<p>Half price</p>")).setup().get();
        assertTrue(shadowOf((WebView) given.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("<p>Half price</p>"));

        // A slug the store does not know ends in the error toast.
        Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("webUrl", store.webUrl()).putExtra("pageSlug", "no-such-page")).setup();
        waitFor(() -> toast().equals("The page you asked for does not exist"));
    }
}
