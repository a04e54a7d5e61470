/*
 * Hosts DetailsFragment in ProductScreen, a subclass of the app's product details activity, and
 * loads products from a local StoreServer through getProductDetails. The load uses proId, or the
 * static ProductDetailsActivity.pageSlug when that is set. The fragment's connection and customer
 * fields are set directly before it is added, and tearDown resets pageSlug so the next test loads
 * by id. The tests cover options and variants, cart adds including gift cards, add-ons and
 * swatches, the wishlist, pincode checks, the gallery, the size chart and the review list, all
 * checked against what the server records in store.state.
 */
package com.almebex.app.lib.fragment.product;

import static com.almebex.app.lib.Screens.row;
import static com.almebex.app.lib.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.PhotoGalleryActivity;
import com.almebex.app.lib.activity.ProductDetailsActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.adapter.ReviewAdapter;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Review;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import stubstore.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    /** The app's product screen. */
    public static class ProductScreen extends ProductDetailsActivity {
    }

    /** The app's cart screen. */
    public static class CartScreen extends Activity {
    }

    private StoreServer store;
    private ProductScreen activity;
    /**
     * Set anew by show() in each test, and read by the helpers text() and choose().
     */
    private DetailsFragment details;

    @Before
    public void setUp() throws Exception {
        store = new StoreServer().start(0);
        Robolectric.setupContentProvider(PicassoProvider.class); // an app's merged manifest installs it
        activity = Robolectric.buildActivity(ProductScreen.class).setup().get();
    }

    @After
    public void tearDown() {
        store.stop();
        // pageSlug is static, so it would otherwise carry a slug into later tests and make them
        // load by slug instead of id.
        ProductDetailsActivity.pageSlug = "";
    }

    /** Hosts the fragment as the app does and loads a product by id, or by seo URL when slug is not empty. */
    private void show(String productId, String slug) throws Exception {
        SessionManager session = new SessionManager(activity, "com.test.details");
        session.setCurrencyCode("INR");
        session.setConversionRate("1");
        details = new DetailsFragment();
        details.session = session;
        details.mainUrl = store.apiUrl();
        details.domain = "127.0.0.1";
        details.webUrl = store.webUrl();
        details.storeId = "2940";
        details.token = "stand-in-token";
        // Customer "7" is the key the server keeps this customer's wishlist under.
        details.customerId = "7";
        details.proId = productId;
        // Static, so Go to cart in the confirm dialog opens CartScreen instead of the app's own
        // cart.
        DetailsFragment.cartListActivity = CartScreen.class;
        ProductDetailsActivity.pageSlug = slug;
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, details).commitNow();
        details.getProductDetails();
        // The product name fills only once the response has been applied, so every check that
        // follows waits on it.
        waitFor(() -> details.txtProductName.getText().length() > 0);
    }

    private String text(int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    /** Picks a row of the option list the picker opened. */
    private void choose(int picker, int row) {
        details.getView().findViewById(picker).performClick();
        // The picker's option list is shown as a dialog. Pending fragment transactions run and the
        // looper idles first, so the dialog exists before ShadowDialog is asked for it.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        // The list row is clicked with its position used as both position and id.
        list.performItemClick(null, row, row);
    }

    @Test
    public void detailsFillFromIdAndFromSeoUrl() throws Exception {
        show("1", "");
        assertEquals("Denimco Shirt 1", text(R.id.txtProductName));
        assertEquals("INR 1299.00", text(R.id.txtNetAmount));
        assertEquals("12 in Stock", text(R.id.txtStockCount));
        assertEquals("SKU: SKU-0001-S-RED", text(R.id.txtSKU));
        assertEquals("9 Variants", text(R.id.txtVariantCount));
        assertEquals("Men", text(R.id.txtCategoryName));
        assertEquals("3.5", text(R.id.txtRating));
        assertEquals("2 reviews", text(R.id.txtReviews));
        assertEquals("Size", text(R.id.txtVariantOneName));
        // The size spinner shows the first option, S, which matches the default variant's SKU
        // suffix.
        assertEquals("S", text(R.id.spinnerVariantOne));
        assertEquals(5, details.colorsList.size());
        assertTrue(details.colorsList.get(0).isSelected());
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.layoutSizeChart).getVisibility());
        details.colorsRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick(); // black: the brand's jacket, in this screen
        Intent colour = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductScreen.class.getName(), colour.getComponent().getClassName());
        assertEquals("3", colour.getStringExtra("productId"));

        ProductDetailsActivity.pageSlug = "jeans-2";
        // A non-empty pageSlug makes this load go by seo URL, and the loaded product's id replaces
        // proId, as the assertion on "2" shows.
        details.getProductDetails();
        waitFor(() -> text(R.id.txtProductName).equals("Denimco Jeans 2"));
        assertEquals("2", details.proId);
        assertEquals("INR 1599.00", text(R.id.txtNetAmount));
        assertEquals("1999", text(R.id.txtAmount));
    }

    @Test
    public void choosingOptionValuesFetchesThatVariant() throws Exception {
        show("1", "");
        choose(R.id.spinnerVariantOne, 1); // size M: 50 more, the 4th variant
        waitFor(() -> text(R.id.txtStockCount).equals("3 in Stock"));
        assertEquals("M", text(R.id.spinnerVariantOne));
        // Size M adds 50 to the base price, 1299 + 50 = 1349.
        assertEquals("INR 1349.00", text(R.id.txtNetAmount));
        assertEquals("Add to Cart", details.btnAddToCart.getText().toString());

        choose(R.id.spinnerVariantTwo, 2); // M in Black, the 6th variant: none left
        waitFor(() -> text(R.id.txtStockCount).equals("0 in Stock"));
        assertEquals("SKU: SKU-0001-M-BLACK", text(R.id.txtSKU));
        assertEquals("Sold Out", details.btnAddToCart.getText().toString());
        // At zero stock the button refuses with a toast and makes no cart request.
        details.btnAddToCart.performClick();
        assertEquals("Product is not available right now, Please try later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToCartPutsTheQuantityInTheCartAndShowsTheConfirmDialog() throws Exception {
        show("1", "");
        details.getView().findViewById(R.id.imgAdd).performClick();
        details.getView().findViewById(R.id.imgAdd).performClick();
        // Two taps on the plus button raise the quantity from 1 to 3 before the default variant
        // "1-1" is added.
        details.btnAddToCart.performClick();
        waitFor(() -> activity.findViewById(R.id.btnGoToCart) != null);
        JSONObject line = store.state.carts.get(details.session.getCartOrderId()).getJSONObject(0);
        assertEquals(3, line.getInt("quantity"));
        assertEquals("1-1", line.getString("variant_id"));
        assertEquals("Product added to cart", ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        activity.findViewById(R.id.btnGoToCart).performClick();
        assertEquals(CartScreen.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftCardGoesToTheCartOnlyWithItsFields() throws Exception {
        show("69", "");
        assertEquals(View.VISIBLE, details.getView().findViewById(R.id.layoutGiftInfo).getVisibility());
        // A gift card hides the delivery check and must have its recipient fields filled before it
        // can be added.
        assertEquals(View.GONE, details.checkDeliveryLayout.getVisibility());
        details.btnAddToCart.performClick();
        assertEquals("Please enter Recipient's Full Name", ShadowToast.getTextOfLatestToast());

        ((EditText) details.getView().findViewById(R.id.inputRecipientName)).setText("Asha");
        ((EditText) details.getView().findViewById(R.id.inputRecipientEmail)).setText("asha@example.com");
        ((EditText) details.getView().findViewById(R.id.inputGiftMessage)).setText("Happy birthday");
        details.getView().findViewById(R.id.inputDeliveryDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 3);
        // The date is set three days ahead, which the picker accepts for delivery.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        details.btnAddToCart.performClick();
        waitFor(() -> store.state.carts.containsKey(details.session.getCartOrderId()));
        JSONObject gift = store.state.carts.get(details.session.getCartOrderId()).getJSONObject(0).getJSONObject("gift");
        assertEquals("Asha", gift.getString("recipient_name"));
        // Calendar months are zero-based, so one is added. The server gets an unpadded
        // month/day/year, e.g. 3/9/2025.
        assertEquals((day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH) + "/" + day.get(Calendar.YEAR), gift.getString("delivery_date"));
    }

    @Test
    public void addOnsChosenAfterAddToCartAreRecordedOnTheLine() throws Exception {
        show("47", "");
        // Product 47 answers Add to Cart with an add-on dialog.
        details.btnAddToCart.performClick();
        waitFor(() -> activity.findViewById(R.id.spinnerAddOn) != null);
        tickScreenGuard();
        // Closing with Continue Shopping discards the ticked add-on without sending it.
        activity.findViewById(R.id.btnContinueShopping).performClick(); // closed with nothing sent
        waitFor(() -> activity.findViewById(R.id.spinnerAddOn) == null);

        details.btnAddToCart.performClick(); // again: a new add-on dialog, nothing ticked in it
        waitFor(() -> activity.findViewById(R.id.spinnerAddOn) != null);
        // Clearing the toasts makes the next assertion read the toast from this click and not an
        // earlier one.
        ShadowToast.reset();
        activity.findViewById(R.id.btnAdd).performClick();
        assertEquals("Please select an Addon.", ShadowToast.getTextOfLatestToast());
        tickScreenGuard();
        activity.findViewById(R.id.btnAdd).performClick();
        // The line is fetched once, and the wait polls that same object until the add-ons are
        // recorded on it.
        JSONObject line = store.state.carts.get(details.session.getCartOrderId()).getJSONObject(0);
        waitFor(() -> line.has("addons"));
        JSONArray addons = line.optJSONArray("addons");
        assertEquals(1, addons.length());
        assertEquals("2", addons.getJSONObject(0).getString("id"));
    }

    /**
     * Ticks row 1 of the multi-choice add-on list, confirms it, and checks that the spinner then
     * shows that add-on and its price.
     */
    private void tickScreenGuard() {
        activity.findViewById(R.id.spinnerAddOn).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = choices.findViewById(android.R.id.list);
        list.performItemClick(null, 1, 1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Screen guard @ 99.00", ((Spinner) activity.findViewById(R.id.spinnerAddOn)).getSelectedItem());
    }

    @Test
    public void heartAddsToAndRemovesFromWishlist() throws Exception {
        show("1", "");
        details.fabFavourite.performClick();
        // The first tap adds the product, the flag flips, and the server lists id "1" for customer
        // 7. The second tap reverses both.
        waitFor(() -> details.isWishList);
        assertEquals("1", store.state.wishlists.get("7").getString(0));
        assertEquals("Product added to your wishlist", ShadowToast.getTextOfLatestToast());

        details.fabFavourite.performClick();
        waitFor(() -> !details.isWishList);
        assertEquals(0, store.state.wishlists.get("7").length());
        assertEquals("Product removed from your wishlist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pincodeCheckGivesServiceableAndUnserviceableMessages() throws Exception {
        show("1", "");
        details.inputPincode.setText("560001");
        details.btnCheckPinCode.performClick();
        waitFor(() -> details.txtPincodeResult.getVisibility() == View.VISIBLE);
        assertEquals("Delivery to 560001 (Bengaluru) in 4 days. Cash on Delivery available.", details.txtPincodeResult.getText().toString());

        details.inputPincode.setText("999999");
        details.btnCheckPinCode.performClick();
        // An unserviceable pincode reports by toast only, and the earlier result text is hidden.
        waitFor(() -> "Sorry, we do not deliver to 999999 yet.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, details.txtPincodeResult.getVisibility());
    }

    @Test
    public void tappingAnImageOpensTheGalleryAtThatPosition() throws Exception {
        show("1", "");
        // The idle lets the image slider create its page views before child 1 is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        details.sliderViewPager.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(details.gallaryList, intent.getStringArrayListExtra("imageList"));

        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        // The gallery receives the same list as the slider, two images, and opens at the tapped
        // position 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void sizeChartOpensTheStoresChartPage() throws Exception {
        show("1", "");
        details.getView().findViewById(R.id.layoutSizeChart).performClick();
        Intent chart = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("Size Chart", chart.getStringExtra("title"));
        // The chart HTML comes from the product data and is passed as content to the web view
        // screen, titled Size Chart.
        assertTrue(chart.getStringExtra("content").startsWith("<table><tr><th>Size</th>"));
    }

    @Test
    public void checkedSwatchGoesToTheCartFromItsAttributeRow() throws Exception {
        show("61", "");
        View attribute = row(details.swatchesRecyclerView, 0);
        assertEquals("Complete the look", ((TextView) attribute.findViewById(R.id.txtTitleName)).getText().toString());
        // Row 1 of the attribute's nested list is the second suggested product.
        View cushion = row((RecyclerView) attribute.findViewById(R.id.recycler_view), 1);
        assertEquals("Nordly Cushion 3", ((TextView) cushion.findViewById(R.id.txtName)).getText().toString());
        // Tapping the image opens that product's screen, identified by its title.
        cushion.findViewById(R.id.image).performClick();
        assertEquals("Nordly Cushion 3", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
        ((CheckBox) cushion.findViewById(R.id.checkbox)).setChecked(true);
        // The attribute row's button adds only the ticked items, so the cart gets a single line
        // for product 63.
        attribute.findViewById(R.id.btnAddToCart).performClick();
        waitFor(() -> activity.findViewById(R.id.btnGoToCart) != null);
        assertEquals("Product added to cart", ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString());
        JSONArray cart = store.state.carts.get(details.session.getCartOrderId());
        assertEquals(1, cart.length());
        assertEquals("63", cart.getJSONObject(0).getString("product_id"));

        details.swtachesAttributeAdapter.notifyDataSetChanged(); // the row bound again, as when the list scrolls
        attribute = row(details.swatchesRecyclerView, 0);
        // After the row is bound again it still has one item decoration, not a second one added by
        // the rebind.
        assertEquals(1, ((RecyclerView) attribute.findViewById(R.id.recycler_view)).getItemDecorationCount());
    }

    @Test
    public void reviewsShowTheirTextAndAnImageTapOpensTheGallery() throws Exception {
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(store.webUrl() + "images/p1-1.png", store.webUrl() + "images/p1-2.png"));
        RecyclerView reviews = new RecyclerView(activity);
        reviews.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built directly from hand-made reviews: with photos and verified, without
        // photos and unverified, and verified with an empty entry before a photo.
        reviews.setAdapter(new ReviewAdapter(activity, Arrays.asList(review("4", "Asha", true, photos), review("3", "Ravi", false, new ArrayList<>()),
                review("5", "Meera", true, new ArrayList<>(Arrays.asList("", photos.get(0)))))));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(reviews);
        View first = row(reviews, 0);
        assertEquals("4", ((TextView) first.findViewById(R.id.txtRating)).getText().toString());
        assertEquals("Asha's subject", ((TextView) first.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("Asha's comment", ((TextView) first.findViewById(R.id.txtComment)).getText().toString());
        assertEquals("by Asha on 12-03-2024", ((TextView) first.findViewById(R.id.txtUserInfo)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.rightLayout).getVisibility());
        View second = row(reviews, 1);
        assertEquals(View.GONE, second.findViewById(R.id.rightLayout).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.imageRecyclerView).getVisibility());
        RecyclerView empty = row(reviews, 2).findViewById(R.id.imageRecyclerView); // an empty entry among the photos
        // An empty image entry still gets a slot, but its view is hidden.
        assertEquals(View.GONE, empty.findViewHolderForAdapterPosition(0).itemView.getVisibility());

        for (int bind = 0; bind < 2; bind++) { // and once more after the rows are bound again
            RecyclerView strip = row(reviews, 0).findViewById(R.id.imageRecyclerView);
            View image = strip.findViewHolderForAdapterPosition(1).itemView;
            long now = SystemClock.uptimeMillis();
            float x = image.getLeft() + 5, y = image.getTop() + 5;
            // The tap is dispatched as real DOWN and UP touch events on the strip, so the strip's
            // own touch handling picks the image.
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
            Intent gallery = shadowOf(activity).getNextStartedActivity();
            assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
            assertEquals(photos, gallery.getStringArrayListExtra("imageList"));
            // Position 1 is the second photo, and the gallery receives the review's full photo
            // list.
            assertEquals(1, gallery.getIntExtra("position", -1));
            assertEquals(null, shadowOf(activity).getNextStartedActivity()); // one tap, one gallery
            // Rebinding the rows before the second pass checks that a fresh bind still starts
            // exactly one gallery per tap.
            reviews.getAdapter().notifyDataSetChanged();
        }
    }

    /** A review as the app fills it for its list. */
    private static Review review(String rating, String name, boolean verified, ArrayList<String> images) {
        // Each field is derived from the name, which is what the row assertions compare against,
        // e.g. "'s subject".
        Review review = new Review();
        review.setRating(rating);
        review.setSubject(name + "'s subject");
        review.setComment(name + "'s comment");
        review.setCustomerName(name);
        review.setDate("12-03-2024");
        review.setVerified(verified);
        review.setImageList(images);
        return review;
    }
}
