/*
 * Hosts HomeFragment in a bare AppCompatActivity, sets its public fields and adapters the way the
 * embedding app does, and asks a local StoreServer for the home page through getHomeData. Each
 * test then inspects sections, lists and dialogs once the data has been drawn. The waitFor wrapper
 * also lays out the window, so RecyclerView rows exist for getChildAt. Taps on slides are recorded
 * into the tapped list through the listener showHome installs.
 */
package com.almebex.app.lib.fragment;

import static com.almebex.app.lib.Screens.layOut;
import static com.almebex.app.lib.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.almebex.app.lib.Screens;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.AddProductReviewActivity;
import com.almebex.app.lib.adapter.CategoryProductAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private StoreServer store;
    private AppCompatActivity activity;
    private SessionManager session;
    private HomeFragment home;
    /**
     * Each entry holds a tapped slide's category id, product id, page slug and has-child flag,
     * joined by "/".
     */
    private final List<String> tapped = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        store = new StoreServer().start(0);
        Robolectric.setupContentProvider(PicassoProvider.class); // an app's merged manifest installs it
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        session = new SessionManager(activity, "com.test.store");
        // Currency INR at rate 1 makes prices display exactly as the server sends them, e.g. 1299
        // becomes "INR 1299.00".
        session.setCurrencyCode("INR");
        session.setConversionRate("1");
        session.setDisplayAddInList(true);
    }

    @After
    public void tearDown() {
        store.stop();
    }

    /** Hosts the fragment as the app does and asks the stand-in store for the home page. */
    private void showHome(String token) throws Exception {
        home = new HomeFragment();
        home.session = session;
        home.customerId = "1";
        // The listener reads imagesList by position, so it must only be invoked after getHomeData
        // has filled that list.
        home.listener = (v, position) -> { // the app routes a slide tap by the slide's target
            Masters slide = home.imagesList.get(position);
            tapped.add(slide.getCategoryId() + "/" + slide.getProductId() + "/" + slide.getPageSlug() + "/" + slide.isHasChild());
        };
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // The adapters are built on the fragment's own productList and categoryProductList, so
        // whatever getHomeData puts in those lists shows through them.
        home.productAdapter = new GridProductAdapter(activity, home.productList, session, store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", token, "1", home.listener, false);
        // the app's product list and details screens; no test here opens them
        home.categoryProductAdapter = new CategoryProductAdapter(activity, home.categoryProductList, session, store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", token, "1", null, null);
        home.productRecyclerView.setAdapter(home.productAdapter);
        home.categoryProductRecyclerView.setAdapter(home.categoryProductAdapter);
        home.getHomeData(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", token);
        // The wait ends either when data shows or when a toast appears, so the error case returns
        // as well instead of waiting forever.
        waitFor(() -> visible(R.id.dataLayout) || ShadowToast.getTextOfLatestToast() != null);
    }

    /**
     * After the condition holds, the decor view is laid out so RecyclerView and ViewPager children
     * exist for getChildAt.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        Screens.waitFor(done);
        layOut(activity.getWindow().getDecorView());
    }

    private boolean visible(int id) {
        return home.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void homePayloadFillsEachSectionAndHidesEmptyOnes() throws Exception {
        showHome("stand-in-token");

        // The pager adapter wraps three slides with an extra page at each end for looping, 3 + 2 =
        // 5.
        assertEquals(3 + 2, home.sliderViewPager.getAdapter().getCount()); // three slides and the two loop ends
        for (int i = 0; i < home.sliderViewPager.getChildCount(); i++) {
            home.sliderViewPager.getChildAt(i).performClick();
        }
        // The taps are compared as sets, so repeated or reordered taps on the pager's children
        // still match the three distinct slide targets.
        assertEquals(new HashSet<>(Arrays.asList("1/0//true", "0/8//false", "0/0/about-us/false")), new HashSet<>(tapped));
        assertEquals(3, home.bannerRecyclerView.getAdapter().getItemCount());
        assertEquals("\u25B6 YouTube M7lc1UVf-VE", text(home.bannerRecyclerView.getChildAt(1), R.id.youtube_player_view));
        assertEquals(3, home.categoryRecyclerView.getAdapter().getItemCount());
        assertEquals("Clothing", text(home.categoryRecyclerView.getChildAt(0), R.id.txtCategoryName));
        assertEquals("Featured Products", home.txtProductHeading.getText().toString());
        assertEquals("INR 1299.00", text(home.productRecyclerView.getChildAt(0), R.id.txtNetAmount));
        assertFalse(visible(R.id.categoryProductLayout));
        assertEquals("WELCOME10", text(home.getView(), R.id.txtCouponCode));
        assertTrue(text(home.getView(), R.id.txtTimer).endsWith("days left"));
        assertTrue(shadowOf((android.webkit.WebView) home.getView().findViewById(R.id.htmlHomePage)).getLastLoadDataWithBaseURL().data.contains("Free shipping"));
        assertTrue(visible(R.id.welcomehtmlLayout));
        // Showing the popup clears the session flag, which is why the next line expects false.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the popup image, once
        assertFalse(session.isShowPopUpImage());

        assertTrue(visible(R.id.bottomProductReviewLayout));
        assertEquals("Denimco Jacket 3", text(home.getView().findViewById(R.id.bottomProductReviewLayout), R.id.txtProductName)); // the customer's unrated purchase
        home.getView().findViewById(R.id.btnSubmitReview).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddProductReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("1", review.getStringExtra("customerId"));
        AddProductReviewActivity form = Robolectric.buildActivity(AddProductReviewActivity.class, review).setup().get();
        assertEquals("Write a Review", form.getSupportActionBar().getTitle());

        // JSONObject.put returns the object, so the three sections are emptied in one chain.
        // Clearing orders also removes the review prompt's unrated purchase.
        store.data.put("sliders", new JSONArray()).put("banners", new JSONArray()).put("coupons", new JSONArray());
        store.state.orders.clear();
        home.getHomeData(store.apiUrl(), "127.0.0.1", store.webUrl(), "2940", "stand-in-token");
        // The slider hiding is taken as the sign that the second response has been applied.
        waitFor(() -> !visible(R.id.sliderLayout));
        for (int id : new int[]{R.id.sliderLayout, R.id.bannerLayout, R.id.couponLayout, R.id.bottomProductReviewLayout}) {
            assertFalse(visible(id));
        }
        assertTrue(visible(R.id.productLayout));
    }

    @Test
    public void categoryWithProductsFlagShowsCategoryRowsInsteadOfTheGrids() throws Exception {
        session.setCategoryWithProducts(true);
        showHome("stand-in-token");

        assertTrue(visible(R.id.categoryProductLayout));
        assertFalse(visible(R.id.categoryLayout));
        assertFalse(visible(R.id.productLayout));
        View firstRow = home.categoryProductRecyclerView.getChildAt(0);
        assertEquals("Clothing", text(firstRow, R.id.txtCategoryName));
        // The first category row carries its own nested product list with ten items.
        assertEquals(10, ((RecyclerView) firstRow.findViewById(R.id.productRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void moreThanFiftyProductsShowFiftyThenTheRestAfterScrollingToTheEnd() throws Exception {
        showHome("stand-in-token");
        // All 61 products are held in the list, but the adapter reports only the first 50 until
        // the end of the page is reached.
        assertEquals(61, home.productList.size());
        assertEquals(50, home.productAdapter.getItemCount());

        // Scrolling the NestedScrollView to its end reveals the remaining 11, bringing the count
        // to 61.
        home.getView().findViewById(R.id.nestedScrollView).scrollTo(0, Integer.MAX_VALUE);
        assertEquals(61, home.productAdapter.getItemCount());
    }

    @Test
    public void statusOtherThanOneShowsTheServersErrorMessage() throws Exception {
        // The server rejects this token and returns its message, which becomes the toast while the
        // data layout stays hidden.
        showHome("wrong-token");
        assertEquals("Invalid store id or app token", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(R.id.dataLayout));
    }

    @Test
    public void couponDialogOpensWithTheCouponsFieldsAndCopiesTheCode() throws Exception {
        // A validity of 5 h 30 s from now gives under a day, so the timer shows hours, minutes and
        // seconds, starting "5h:0m:" for the first 30 seconds.
        store.data.getJSONArray("coupons").getJSONObject(0).put("valid_until", Instant.now().plusSeconds(5 * 3600 + 30).toString());
        showHome("stand-in-token");
        assertTrue(text(home.getView(), R.id.txtTimer), text(home.getView(), R.id.txtTimer).startsWith("5h:0m:")); // under a day left
        home.getView().findViewById(R.id.couponLayout).performClick();
        // The idle lets the coupon dialog finish showing before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        View dialog = activity.getWindow().getDecorView();
        assertEquals("Take 10% off any order above 999.", text(dialog, R.id.txtCouponDescription));
        assertEquals("One use per customer. Not valid on gift cards.", text(dialog, R.id.txtTermsCondition).trim());
        dialog.findViewById(R.id.btnClickToCopy).performClick();
        assertEquals("Coupon Copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WELCOME10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
