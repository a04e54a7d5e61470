/*
 * Checks the product list screen against a StoreServer started fresh for each test.
 * ProductListActivity keeps its configuration, lists and sort dialog in static fields, so setUp
 * writes the session, URLs, store id, customer and category "4" into them, and the tests read
 * results from those statics. A screen is built first and the static getProductsList then fetches
 * the category into productList and filterGroupList, while the nested Products subclass supplies
 * the grid adapter. The tests cover the sort dialog, a filter round trip through FilterActivity
 * with intents parcelled as between activities, a refused query, two screens sharing the statics,
 * paging of 50 then 30 more, and adding to the cart from a card.
 */
package com.almebex.app.lib.activity;

import static com.almebex.app.lib.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.almebex.app.lib.Screens;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    /** The app's product list screen: the grid's adapter is the app's to make. */
    public static class Products extends ProductListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Built after super.onCreate from the statics setUp filled; the item click callback
            // does nothing.
            productAdapter = new GridProductAdapter(this, productList, session, mainUrl, domain, webUrl, storeId, token, customerId, (v, position) -> { }, false);
            productRecyclerView.setAdapter(productAdapter);
        }

    }

    private StoreServer store;
    private SessionManager session;
    private Products screen;

    @Before
    public void setUp() throws Exception {
        store = new StoreServer().start(0);
        Robolectric.setupContentProvider(PicassoProvider.class);
        session = new SessionManager(RuntimeEnvironment.getApplication(), "com.test.products");
        session.setConversionRate("1");
        // Session settings are written before any screen is built, so the screens read them when
        // they start.
        session.setDisplayAddInList(true);
        ProductListActivity.session = session;
        ProductListActivity.mainUrl = store.apiUrl();
        ProductListActivity.domain = "127.0.0.1";
        ProductListActivity.webUrl = store.webUrl();
        ProductListActivity.storeId = "2940";
        ProductListActivity.token = "stand-in-token";
        ProductListActivity.customerId = "1";
        // Category 4 holds 36 products in the store's data; two tests switch to "99" or "6".
        ProductListActivity.categoryId = "4";
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private void open() throws Exception {
        screen = Robolectric.buildActivity(Products.class).setup().get();
        // Static, so it fills the lists for whichever screen was built last.
        ProductListActivity.getProductsList();
        waitFor(() -> screen.productAdapter.getItemCount() > 0);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        Screens.waitFor(done);
        layOut(screen.getWindow().getDecorView());
    }

    /** The intent as another activity gets it: the system parcels it on the way. */
    private static Intent parcelled(Intent intent) {
        // Writing and reading back through a Parcel gives the extras the form another activity
        // receives.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without it createFromParcel would read from the end of the data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    private void scrollToEnd() {
        ViewGroup scroll = screen.findViewById(R.id.nestedScrollView);
        // Child height minus viewport height is the largest offset, which puts the bottom of the
        // grid in view.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
    }

    /** Opens the screen's sort dialog and picks Price (High - Low). */
    private void sortByPriceHighToLow() {
        // The dialog is held in the static dialogPlus once the sort button opens it.
        screen.btnSort.performClick();
        ListView options = (ListView) ProductListActivity.dialogPlus.findViewById(R.id.dialogplus_list);
        // Option 4 is Price (High - Low), the index sortList.get(4) marks selected; the header
        // count is added because the list's adapter counts header rows in its positions.
        options.getAdapter().getView(4 + options.getHeaderViewsCount(), null, options).performClick();
    }

    /**
     * Looks the product's brand up by id in the store's raw data; returns null when no entry has
     * that id.
     */
    private String brandOf(Product product) throws Exception {
        JSONArray products = store.data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(product.getId())) {
                return products.getJSONObject(i).getString("brand");
            }
        }
        return null;
    }

    /**
     * Collects only the badge layer's text, so an empty string means no count is drawn.
     */
    private String badge() {
        LayerDrawable icon = (LayerDrawable) screen.mToolbar.getMenu().findItem(R.id.action_cart).getIcon();
        StringBuilder drawn = new StringBuilder();
        icon.findDrawableByLayerId(R.id.ic_badge).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    @Test
    public void listsTheCategorysProducts() throws Exception {
        open();
        // All 36 products of category 4 arrive.
        assertEquals(36, ProductListActivity.productList.size());
        assertEquals("Denimco Shirt 1", ((TextView) screen.productRecyclerView.getChildAt(0).findViewById(R.id.txtProductName)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSortFilter).getVisibility());
        assertEquals(3, ProductListActivity.filterGroupList.size()); // brand, size, colour
    }

    @Test
    public void sortDialogChoiceFetchesThemInThatOrder() throws Exception {
        open();
        sortByPriceHighToLow();
        // The first product ceasing to be id "1" shows that the sorted reply, not the first load,
        // is in the list.
        waitFor(() -> ProductListActivity.sortList.get(4).isSelected() && ProductListActivity.productList.size() == 36
                && !ProductListActivity.productList.get(0).getId().equals("1"));

        for (int i = 1; i < ProductListActivity.productList.size(); i++) {
            // Each net price is at least the next one, so the order is non-increasing.
            assertTrue(Double.parseDouble(ProductListActivity.productList.get(i - 1).getNetprice())
                    >= Double.parseDouble(ProductListActivity.productList.get(i).getNetprice()));
        }
        // Picking an option also closes the dialog.
        assertTrue(!ProductListActivity.dialogPlus.isShowing());
    }

    @Test
    public void filterScreensResultFetchesOnlyTheMatchingProducts() throws Exception {
        open();
        screen.btnFilter.performClick();
        // The filter button starts FilterActivity, and that intent is parcelled before
        // FilterActivity is built from it.
        Intent toFilter = shadowOf(screen).getNextStartedActivity();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, parcelled(toFilter)).setup().get();
        ListView values = filter.valueListView; // the first group, Brand: Denimco, Urbanline
        // Position 1 selects Urbanline.
        values.performItemClick(values.getAdapter().getView(1, null, values), 1, 1);
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // Hands FilterActivity's result back to the list screen as a result for the intent it
        // started.
        shadowOf(screen).receiveResult(toFilter, Activity.RESULT_OK, parcelled(shadowOf(filter).getResultIntent()));
        // Urbanline has 18 of the 36 products, and brandOf checks each of them against the store's
        // data.
        waitFor(() -> ProductListActivity.productList.size() == 18);
        for (Product product : ProductListActivity.productList) {
            assertEquals("Urbanline", brandOf(product));
        }
        assertEquals("1", ProductListActivity.filterGroupList.get(0).getSelcetedCount());
    }

    @Test
    public void aQueryTheStoreRefusesEmptiesTheGrid() throws Exception {
        open();
        // The store refuses "99", and the refusal empties the grid that held 36 products.
        ProductListActivity.categoryId = "99";
        ProductListActivity.getProductsList();
        waitFor(() -> "Category not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.productAdapter.getItemCount());
    }

    @Test
    public void backFromASecondListTheFirstSortsItsOwnCategoryIntoItsOwnGrid() throws Exception {
        // Both screens share the static lists: the first loads category 4's 36 products, then the
        // second replaces them with category 6's 8.
        ActivityController<Products> first = Robolectric.buildActivity(Products.class).setup();
        ProductListActivity.getProductsList();
        Screens.waitFor(() -> ProductListActivity.productList.size() == 36);
        first.pause();
        ProductListActivity.categoryId = "6"; // the app opens another category's list
        screen = Robolectric.buildActivity(Products.class).setup().get();
        ProductListActivity.getProductsList();
        waitFor(() -> ProductListActivity.productList.size() == 8);
        first.resume(); // back: the second list closes
        screen.finish();

        // After the second closes, sorting on the first must fill the first's own adapter with
        // category 4 again, so shown is taken from that adapter, not from the statics.
        screen = first.get();
        sortByPriceHighToLow();
        List<Product> shown = ((GridProductAdapter) screen.productRecyclerView.getAdapter()).productList;
        waitFor(() -> shown.size() == 36 && shown.get(0).getId().equals("22")); // the category's dearest, 2499
    }

    @Test
    public void fiftyShowFirstThenThirtyMoreEachScrollToTheEnd() throws Exception {
        JSONArray products = store.data.getJSONArray("products");
        for (int i = 0; i < 50; i++) { // 86 products in "Men"
            // Copies of the first 36 products, cycling with i % 36, get new ids 100 to 149, making
            // 86.
            products.put(new JSONObject(products.getJSONObject(i % 36).toString()).put("id", String.valueOf(100 + i)));
        }
        open();
        assertEquals(86, ProductListActivity.productAllList.size());
        // Only the first 50 of the 86 held in productAllList are shown.
        assertEquals(50, screen.productAdapter.getItemCount());

        scrollToEnd();
        // Checked right after the scroll: 30 more come from productAllList, with no request.
        assertEquals(80, screen.productAdapter.getItemCount());
        // Only lays the grid out again, so its height includes the 30 new cards before the next
        // scroll.
        waitFor(() -> true);
        scrollToEnd();
        // Just 6 remain, bringing the count to 86.
        assertEquals(86, screen.productAdapter.getItemCount());
    }

    @Test
    public void addingFromTheGridFillsTheStoresCartAndTheBadge() throws Exception {
        open();
        View first = screen.productRecyclerView.getChildAt(0);
        first.findViewById(R.id.btnAddToCart).performClick();
        // Adding makes or reuses an order in the session, and its line in the store is product 1,
        // quantity 1.
        waitFor(() -> session.getCartCount().equals("1"));
        JSONObject line = store.state.carts.get(session.getCartOrderId()).getJSONObject(0);
        assertEquals("1", line.getString("product_id"));
        assertEquals(1, line.getInt("quantity"));
        assertEquals("1", badge());

        first.findViewById(R.id.imgRemove).performClick(); // at 1: removes the line
        waitFor(() -> session.getCartCount().equals("0"));
        assertEquals(0, store.state.carts.get(session.getCartOrderId()).length());
        assertEquals("", badge());

        // the last card's product is added, then a new order rebinds the cards, some to another product
        View last = screen.productRecyclerView.getChildAt(35);
        last.findViewById(R.id.btnAddToCart).performClick();
        waitFor(() -> session.getCartCount().equals("1"));
        String added = ProductListActivity.productList.get(35).getId();
        sortByPriceHighToLow();
        waitFor(() -> ProductListActivity.sortList.get(4).isSelected() && !ProductListActivity.productList.get(0).getId().equals("1"));
        // After the sort every card is rebound; any card now bound to a product other than the
        // added one must offer the add button again.
        for (int i = 0; i < screen.productRecyclerView.getChildCount(); i++) {
            View card = screen.productRecyclerView.getChildAt(i);
            // Maps each card to the product it now shows through its adapter position.
            if (!ProductListActivity.productList.get(screen.productRecyclerView.getChildAdapterPosition(card)).getId().equals(added)) {
                assertEquals(View.VISIBLE, card.findViewById(R.id.btnAddToCart).getVisibility());
            }
        }
    }
}
