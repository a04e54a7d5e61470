/*
 * Builds a store's home screen from one POST request: an image slider, banners, either a category
 * grid with a paged product grid or rows of products per category, two optional HTML blocks, a
 * coupon with a countdown, a prompt to review an ordered product and a one-time popup image.
 * onCreate makes the progress dialog and toast helper, and onCreateView finds the views and binds
 * adapters to the list fields. getHomeData then sends the request, and its response handler
 * refills those same lists, notifies the adapters and shows or hides each section. The product
 * grid starts at 50 items and grows by 50 each time the scroll view reaches its end. The slider's
 * auto-scroll follows onResume and onPause, and the coupon countdown is cancelled in onDestroy.
 */
package com.almebex.app.lib.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.AddProductReviewActivity;
import com.almebex.app.lib.adapter.BannerAdapter;
import com.almebex.app.lib.adapter.CategoryProductAdapter;
import com.almebex.app.lib.adapter.GridCategoryAdapter;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.adapter.ImageViewPagerAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ImagePopup;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.view.LoopingViewPager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several public fields, among them listener, session, productAdapter and categoryProductAdapter,
 * are read here but never assigned in this class. Whoever creates the fragment must set them
 * before the callbacks that use them run.
 */
public class HomeFragment extends Fragment {

    /**
     * Log tag taken from the class name, used for the raw response and error log lines.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * The hosting activity, captured in onCreate. Helpers, adapters and dpToPx all use it, and the
     * review button casts it to Activity to apply the slide transition.
     */
    public Context mContext;
    /**
     * A single progress dialog reused by every request; showDialog and hideDialog check isShowing,
     * so repeated calls neither show it twice nor dismiss it twice.
     */
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    /**
     * Receives slider taps, because the slider adapter's click callback forwards position and view
     * here; it must be non-null before a slide is tapped.
     */
    public CustomItemClickListener listener;
    private BannerAdapter bannerAdapter;
    private GridCategoryAdapter categoryAdapter;
    /**
     * Notified after the category rows are parsed into categoryProductList, so it must be non-null
     * whenever the session selects the category-with-products mode.
     */
    public CategoryProductAdapter categoryProductAdapter;
    public ImageViewPagerAdapter imageViewPagerAdapter;
    /**
     * Receives either all of productList or a leading part of it; onScrolledToBottom treats its
     * item count as the number of products already on screen.
     */
    public GridProductAdapter productAdapter;

    private NestedScrollView nestedScrollView;
    private LinearLayout dataLayout,sliderLayout,productLayout,bannerLayout,categoryLayout,categoryProductLayout;
    public LoopingViewPager sliderViewPager;
    public RecyclerView bannerRecyclerView,categoryRecyclerView,productRecyclerView,categoryProductRecyclerView;
    public TextView txtProductHeading;

    /**
     * These lists are created once and never reassigned. The adapters built in onCreateView hold
     * these same objects, so the response handler clears and refills them in place and then
     * notifies.
     */
    public ArrayList<Masters> imagesList = new ArrayList<>();
    public ArrayList<Masters> bannerList = new ArrayList<>();
    public ArrayList<Category> categoryList = new ArrayList<>();
    public ArrayList<Product> productList = new ArrayList<>();
    public ArrayList<Category> categoryProductList = new ArrayList<>();
    /**
     * session supplies the cart session, currency and conversion values for the request and the
     * review screen, selects the home layout mode and guards the popup image.
     */
    public SQLiteHandler db;
    public SessionManager session;

    private AdvancedWebView htmlHomePage,welcomehtmlHomePage;
    private LinearLayout htmlLayout, welcomehtmlLayout, couponLayout;
    private TextView txtTimer, txtCouponTitle, txtCouponShortDescription, txtProductName, txtCouponCode;
    private RelativeLayout bottomProductReviewLayout, btnSubmitReview;
    private ImageView imgProduct, imgClose;
    /**
     * At most one coupon countdown runs: setTimeMiliseconds cancels the old timer before creating
     * a new one, and onDestroy cancels the last one.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Coupon fields from the latest successful response, kept so the coupon dialog can show them
     * when the coupon strip is tapped.
     */
    private String couponTitle, couponDescription, couponCode, couponTerms;
    /**
     * Sent as customer_id with the home request and passed to the review screen; "0" is what goes
     * out while nothing else has been assigned.
     */
    public String customerId = "0";
    /**
     * Refilled from unrated_orders on each load; its first entry also fills the bottom review
     * panel.
     */
    private ArrayList<Product> ratProductsList = new ArrayList<>();

    /**
     * Store website URL saved by getHomeData and later handed to the review screen and the popup
     * image.
     */
    private String webUrl = "";

    /**
     * Empty public constructor, which the Fragment framework needs to recreate the fragment after
     * a configuration change or a process restore.
     */
    public HomeFragment()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached during onCreate, so getActivity returns the host here. The
        // helpers below must exist before onCreateView or getHomeData use them.
        mContext = getActivity();
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view= inflater.inflate(R.layout.fragment_home, container, false);

        dataLayout = view.findViewById(R.id.dataLayout);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        sliderLayout = view.findViewById(R.id.sliderLayout);
        bannerLayout = view.findViewById(R.id.bannerLayout);
        categoryLayout = view.findViewById(R.id.categoryLayout);
        productLayout = view.findViewById(R.id.productLayout);
        categoryProductLayout = view.findViewById(R.id.categoryProductLayout);
        sliderViewPager = view.findViewById(R.id.sliderViewPager);
        // Lets neighbouring pages draw into the padding, so the side padding set in getHomeData
        // reveals the edges of the previous and next slides.
        sliderViewPager.setClipToPadding(false);
        bannerRecyclerView = view.findViewById(R.id.bannerRecyclerView);

        // The banner adapter holds bannerList itself, so later loads only need to refill the list
        // and notify.
        bannerAdapter = new BannerAdapter(mContext,bannerList);
        bannerRecyclerView.setHasFixedSize(false);
        // A one-column grid gives a vertical list that uses the same spacing decoration as the
        // other grids, with 8dp gaps converted to pixels.
        RecyclerView.LayoutManager bannerLayoutManager = new GridLayoutManager(mContext,1);
        bannerRecyclerView.setLayoutManager(bannerLayoutManager);
        bannerRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        bannerRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off on every list here, so the outer NestedScrollView handles all
        // scrolling and the bottom check below sees the whole page.
        bannerRecyclerView.setNestedScrollingEnabled(false);

        // Fades items in over 500 ms; setFirstOnly(true) limits the fade to each item's first
        // appearance, so items scrolled back into view do not fade again.
        AlphaInAnimationAdapter alphaAdapter2 = new AlphaInAnimationAdapter(bannerAdapter);
        alphaAdapter2.setDuration(500);
        alphaAdapter2.setFirstOnly(true);
        bannerRecyclerView.setAdapter(alphaAdapter2);

        // Rows of products per category, one per line, spaced like the banners. This list is only
        // shown when the session selects the category-with-products mode.
        categoryProductRecyclerView = view.findViewById(R.id.categoryProductRecyclerView);
        categoryProductRecyclerView.setHasFixedSize(false);
        RecyclerView.LayoutManager categoryProductLayoutManager = new GridLayoutManager(mContext,1);
        categoryProductRecyclerView.setLayoutManager(categoryProductLayoutManager);
        categoryProductRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        categoryProductRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryProductRecyclerView.setNestedScrollingEnabled(false);

        categoryRecyclerView = view.findViewById(R.id.categoryRecyclerView);
        // The category adapter is bound to categoryList now and is only notified after each
        // response fills that list.
        categoryAdapter = new GridCategoryAdapter(mContext,categoryList);
        categoryRecyclerView.setHasFixedSize(false);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
        categoryRecyclerView.setNestedScrollingEnabled(false);

        AlphaInAnimationAdapter alphaAdapter3 = new AlphaInAnimationAdapter(categoryAdapter);
        alphaAdapter3.setDuration(500);
        alphaAdapter3.setFirstOnly(true);
        categoryRecyclerView.setAdapter(alphaAdapter3);

        txtProductHeading = view.findViewById(R.id.txtProductHeading);

        productRecyclerView = view.findViewById(R.id.productRecyclerView);
        productRecyclerView.setHasFixedSize(false);
        // Products sit in two columns, with the 8dp spacing applied between columns and rows
        // alike.
        RecyclerView.LayoutManager productLayoutManager = new GridLayoutManager(mContext,2);
        productLayoutManager.setAutoMeasureEnabled(true);
        productRecyclerView.setLayoutManager(productLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), false));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        productRecyclerView.setNestedScrollingEnabled(false);

        // Fires on every scroll change while the view sits at its end, not just once.
        // canScrollVertically(1) is false when nothing more lies below, and the count check in
        // onScrolledToBottom makes the calls after the last page do nothing.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!v.canScrollVertically(1)) {
                    onScrolledToBottom();
                }
            }
        });

        htmlLayout = view.findViewById(R.id.htmlLayout);
        htmlHomePage = view.findViewById(R.id.htmlHomePage);

        welcomehtmlLayout = view.findViewById(R.id.welcomehtmlLayout);
        welcomehtmlHomePage = view.findViewById(R.id.welcomehtmlHomePage);

        couponLayout = view.findViewById(R.id.couponLayout);
        // Tapping the coupon strip opens a dialog built from the coupon fields of the last
        // response.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCouponDialog();
            }
        });
        txtTimer = view.findViewById(R.id.txtTimer);
        txtCouponTitle = view.findViewById(R.id.txtCouponTitle);
        txtCouponCode = view.findViewById(R.id.txtCouponCode);
        txtCouponShortDescription = view.findViewById(R.id.txtCouponShortDescription);

        bottomProductReviewLayout = view.findViewById(R.id.bottomProductReviewLayout);
        btnSubmitReview = view.findViewById(R.id.btnSubmitReview);
        imgClose = view.findViewById(R.id.imgClose);
        imgProduct = view.findViewById(R.id.imgProduct);
        txtProductName = view.findViewById(R.id.txtProductName);

        // Opens the review screen with the customer id, the cart session, the currency and the
        // store URL; session must be set by the time of the tap.
        btnSubmitReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddProductReviewActivity.class);
                intent.putExtra("customerId", customerId);
                intent.putExtra("sessionId", session.getCartSessionId());
                intent.putExtra("currencyId", session.getCurrencyId());
                intent.putExtra("webUrl", webUrl);
                startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);

            }
        });

        // Closing only hides the panel. The next getHomeData call that returns unrated products
        // shows it again.
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomProductReviewLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Pages the product grid locally; no network call is made. "end" is the new item count, and
     * the list is rebuilt from index 0 up to it each time. Example: 120 products with
     * 50 shown gives 100; a further call with 100 shown gives 120, since only 20 remain. Once the
     * count equals productList.size() the guard stops further calls.
     */
    private void onScrolledToBottom() {

        // Show up to 50 more products each time the list is scrolled to the end
        if (productAdapter.getItemCount() < productList.size())
        {
            // end never goes past productList.size(), so the copy loop below cannot index beyond
            // the list.
            int end;
            if (productList.size() - productAdapter.getItemCount() >= 50)
            {
                end = productAdapter.getItemCount() + 50;
            }
            else
            {
                // The added and subtracted counts cancel, so this branch sets end to
                // productList.size() and shows every remaining product.
                end = productAdapter.getItemCount() + productList.size() - productAdapter.getItemCount();
            }

            // A new list is built from index 0 each time instead of appending to the old one;
            // productList itself is left unchanged.
            ArrayList<Product> newProductsList = new ArrayList<>();

            int i=0;
            while (i<end)
            {
                newProductsList.add(productList.get(i));
                i++;
            }
            // Hands the adapter the longer leading part of productList through its own
            // dataSetChanged method.
            productAdapter.dataSetChanged(newProductsList);
        }
    }

    /**
     * appName is passed as the request URL. The method shows the progress dialog, posts the store
     * and session parameters, and fills the screen in the response callback, which Volley delivers
     * on the main thread.
     */
    public void getHomeData(final String appName, final String storeDomain, final String storeWebUrl, final String storeId, final String appToken) {
        // Saved before the request is sent, so the review button and the popup use this store's
        // URL even when the request fails.
        webUrl = storeWebUrl;
        // Tag used to cancel the request
        String cancel_req_tag = "req_login";

        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appName, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Home Response: " + response.toString());
                // The dialog is hidden before parsing, so a JSON error still leaves it dismissed.
                hideDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Expected shape: a "response" array whose first object holds "status", and,
                    // when the status is "1", a "data" array whose first object holds "success"
                    // and the section arrays. Only the first element of each array is read.
                    JSONArray jsonStatusArray = jsonObject.getJSONArray("response");
                    JSONObject jsonStatusRespObject = jsonStatusArray.getJSONObject(0);

                    String status = jsonStatusRespObject.getString("status");


                    if (status.equals("1"))
                    {
                        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
                        JSONObject jsonDataObject = jsonDataArray.getJSONObject(0);

                        // True means success and leads to the content branch.
                        // False hides the data layout and shows the server's message.
                        boolean success = jsonDataObject.getBoolean("success");

                        // The lists are cleared before the success check, so a failed load leaves
                        // them empty. A section that comes back empty is hidden rather than
                        // notified.
                        imagesList.clear();
                        bannerList.clear();
                        categoryList.clear();
                        productList.clear();
                        categoryProductList.clear();
                        ratProductsList.clear();

                        if (success)
                        {
                            JSONArray sliderImagesArray = jsonDataObject.getJSONArray("sliders");

                            if (sliderImagesArray.length() > 0)
                            {
                                for (int i=0; i<sliderImagesArray.length(); i++)
                                {
                                    JSONObject sliderImageObject = sliderImagesArray.getJSONObject(i);

                                    Masters masters = new Masters();

                                    masters.setImgUrl(sliderImageObject.getString("medium_image_url"));
                                    masters.setId(sliderImageObject.getString("id"));
                                    masters.setCategoryId(sliderImageObject.getString("category_id"));
                                    masters.setProductId(sliderImageObject.getString("product_id"));
                                    masters.setPageSlug(sliderImageObject.getString("page_slug"));
                                    masters.setHasChild(sliderImageObject.getBoolean("is_children"));

                                    imagesList.add(masters);
                                }

                                // The slider gets a new adapter on each load, unlike the banners
                                // and categories, whose adapters are created once; a tapped slide
                                // is passed on to listener by position.
                                imageViewPagerAdapter = new ImageViewPagerAdapter(mContext, imagesList,true,false,new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        listener.onItemClick(v, position);
                                    }
                                });


                                // With more than one slide, 16dp side padding plus three offscreen
                                // pages keep the neighbouring slides visible and loaded. A single
                                // slide gets only 4dp, so it fills nearly the full width.
                                if (sliderImagesArray.length() > 1)
                                {
                                    sliderViewPager.setOffscreenPageLimit(3);
                                    sliderViewPager.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
                                }
                                else
                                {
                                    sliderViewPager.setPadding(dpToPx(4), dpToPx(8), dpToPx(4), dpToPx(8));
                                }
                                sliderViewPager.setAdapter(imageViewPagerAdapter);
                                sliderLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                sliderLayout.setVisibility(View.GONE);
                            }

                            JSONArray bannerImagesArray = jsonDataObject.getJSONArray("home_banners");

                            if (bannerImagesArray.length() > 0)
                            {
                                for (int i=0; i<bannerImagesArray.length(); i++)
                                {
                                    JSONObject bannerImageObject = bannerImagesArray.getJSONObject(i);

                                    Masters masters = new Masters();

                                    masters.setImgUrl(bannerImageObject.getString("medium_image_url"));
                                    masters.setId(bannerImageObject.getString("id"));
                                    masters.setCategoryId(bannerImageObject.getString("category_id"));
                                    masters.setProductId(bannerImageObject.getString("product_id"));
                                    masters.setType(bannerImageObject.getString("banner_type"));
                                    masters.setAutoplay(bannerImageObject.getBoolean("is_autoplay_video"));
                                    masters.setLinkUrl(bannerImageObject.getString("link_url"));
                                    masters.setPageSlug(bannerImageObject.getString("page_slug"));
                                    masters.setHasChild(bannerImageObject.getBoolean("is_children"));
                                    bannerList.add(masters);
                                }
                                bannerAdapter.notifyDataSetChanged();
                                bannerLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                bannerLayout.setVisibility(View.GONE);
                            }

                            // The session flag picks one of two layouts: rows of products per
                            // category from category_products, or a category grid and a product
                            // grid from categories and products. Only the keys of the chosen
                            // branch are read.
                            if (session.isCategoryWithProducts())
                            {
                                productLayout.setVisibility(View.GONE);
                                categoryLayout.setVisibility(View.GONE);

                                JSONArray categoryProductArray = jsonDataObject.getJSONArray("category_products");

                                if (categoryProductArray.length() > 0)
                                {
                                    for (int i=0; i<categoryProductArray.length(); i++)
                                    {
                                        // Each category gets its own product list, created inside
                                        // the loop, so the rows never share items.
                                        ArrayList<Product> productsList = new ArrayList<>();

                                        JSONObject categoryProductObject = categoryProductArray.getJSONObject(i);

                                        Category category = new Category();

                                        JSONArray categoryProductsArray = categoryProductObject.getJSONArray("products");

                                        for (int j=0; j<categoryProductsArray.length(); j++)
                                        {
                                            JSONObject categoryProductsObject = categoryProductsArray.getJSONObject(j);

                                            Product product = new Product();

                                            product.setId(categoryProductsObject.getString("id"));
                                            product.setName(categoryProductsObject.getString("product_name"));
                                            product.setImgUrl(categoryProductsObject.getString("medium_image_url"));
                                            product.setPrice(categoryProductsObject.getString("product_price"));
                                            product.setDiscount(categoryProductsObject.getString("discount_price"));
                                            product.setVariantInfo(categoryProductsObject.getString("variant_count_text"));

                                            // The percentage uses integer division and drops any
                                            // fraction. For example, a discount_price of 25 and a
                                            // product_price of 200 give 2500 / 200 = 12, stored as
                                            // "12"; a zero discount stores "" instead.
                                            if (categoryProductsObject.getInt("discount_price")>0)
                                            {
                                                product.setDiscountPercent(String.valueOf((categoryProductsObject.getInt("discount_price")*100)/categoryProductsObject.getInt("product_price")));
                                            }
                                            else
                                            {
                                                product.setDiscountPercent("");
                                            }
                                            product.setNetprice(categoryProductsObject.getString("net_price"));

                                            // The label checks run in order and each match
                                            // overwrites the one before, so custom_tag beats New,
                                            // New beats Popular, and Popular beats Sold Out. For
                                            // example, a product that is both out of stock and new
                                            // is labelled "New".
                                            product.setLabel("");

                                            if (categoryProductsObject.getString("is_out_of_stock").equals("1"))
                                            {
                                                product.setLabel("Sold Out");
                                            }

                                            if (categoryProductsObject.getString("is_popular").equals("1"))
                                            {
                                                product.setLabel("Popular");
                                            }

                                            if (categoryProductsObject.getString("is_new").equals("1"))
                                            {
                                                product.setLabel("New");
                                            }

                                            if (categoryProductsObject.getString("is_custom_field_enabled").equals("1"))
                                            {
                                                product.setLabel(categoryProductsObject.getString("custom_tag"));
                                            }

                                            product.setVariantId(categoryProductsObject.getString("product_varient_id"));
                                            product.setGiftCard(categoryProductsObject.getBoolean("is_gift_card"));

                                            productsList.add(product);
                                        }

                                        category.setId(categoryProductObject.getString("id"));
                                        category.setName(categoryProductObject.getString("category_name"));
                                        category.setProductsList(productsList);

                                        // The category is added only after all of its products are
                                        // parsed; a JSON error partway through leaves earlier
                                        // categories in the list.
                                        categoryProductList.add(category);
                                    }
                                    categoryProductLayout.setVisibility(View.VISIBLE);
                                    categoryProductAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    categoryProductLayout.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                // In grid mode the per-category rows are hidden, and the
                                // categories and products arrays fill the two grids.
                                categoryProductLayout.setVisibility(View.GONE);

                                JSONArray categoryArray = jsonDataObject.getJSONArray("categories");

                                if (categoryArray.length() > 0)
                                {
                                    for (int i=0; i<categoryArray.length(); i++)
                                    {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);

                                        Category category = new Category();

                                        category.setImgUrl(categoryObject.getString("thumb_image_url"));
                                        category.setId(categoryObject.getString("id"));
                                        category.setName(categoryObject.getString("category_name"));
                                        category.setHasChild(categoryObject.getBoolean("is_children"));
                                        categoryList.add(category);
                                    }
                                    categoryAdapter.notifyDataSetChanged();

                                    categoryLayout.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    categoryLayout.setVisibility(View.GONE);
                                }

                                JSONArray productArray = jsonDataObject.getJSONArray("products");

                                if (productArray.length() > 0)
                                {
                                    for (int i=0; i<productArray.length(); i++)
                                    {
                                        JSONObject productObject = productArray.getJSONObject(i);

                                        Product product = new Product();

                                        product.setId(productObject.getString("id"));
                                        product.setName(productObject.getString("product_name"));
                                        product.setImgUrl(productObject.getString("medium_image_url"));
                                        product.setPrice(productObject.getString("product_price"));
                                        product.setDiscount(productObject.getString("discount_price"));
                                        product.setVariantInfo(productObject.getString("variant_count_text"));

                                        if (productObject.getInt("discount_price")>0)
                                        {
                                            // Same integer percentage as the category rows: for
                                            // example, 30 off a price of 90 gives 3000 / 90 = 33.
                                            product.setDiscountPercent(String.valueOf((productObject.getInt("discount_price")*100)/productObject.getInt("product_price")));
                                        }
                                        else
                                        {
                                            product.setDiscountPercent("");
                                        }
                                        product.setNetprice(productObject.getString("net_price"));

                                        product.setLabel("");

                                        if (productObject.getString("is_out_of_stock").equals("1"))
                                        {
                                            product.setLabel("Sold Out");
                                        }

                                        if (productObject.getString("is_popular").equals("1"))
                                        {
                                            product.setLabel("Popular");
                                        }

                                        if (productObject.getString("is_new").equals("1"))
                                        {
                                            product.setLabel("New");
                                        }

                                        // Same priority as above: an enabled custom field replaces
                                        // any Sold Out, Popular or New label with custom_tag.
                                        if (productObject.getString("is_custom_field_enabled").equals("1"))
                                        {
                                            product.setLabel(productObject.getString("custom_tag"));
                                        }

                                        product.setVariantId(productObject.getString("product_varient_id"));
                                        product.setGiftCard(productObject.getBoolean("is_gift_card"));

                                        productList.add(product);
                                    }
                                    productLayout.setVisibility(View.VISIBLE);

                                    // Only the first 50 products go to the adapter at first. With
                                    // 120 products, 50 show now, and scrolling to the bottom
                                    // raises that to 100 and then to 120. subList returns a view
                                    // backed by productList, not a separate list.
                                    if (productList.size() > 50)
                                    {
                                        productAdapter.dataSetChanged(productList.subList(0,50));
                                    }
                                    else
                                    {
                                        productAdapter.notifyDataSetChanged();
                                    }

                                    // template_settings is read here only when products exist, to
                                    // set the grid heading; an empty featured_product_title hides
                                    // the heading.
                                    JSONArray templateSettingsArray = jsonDataObject.getJSONArray("template_settings");

                                    if (templateSettingsArray.length() > 0)
                                    {
                                        JSONObject templateSettingsObject = templateSettingsArray.getJSONObject(0);

                                        if (templateSettingsObject.getString("featured_product_title").isEmpty())
                                        {
                                            txtProductHeading.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            if (productList.size() > 0)
                                            {
                                                txtProductHeading.setText(templateSettingsObject.getString("featured_product_title"));
                                            }
                                            else
                                            {
                                                txtProductHeading.setVisibility(View.GONE);
                                            }

                                        }
                                    }
                                }
                                else
                                {
                                    productLayout.setVisibility(View.GONE);
                                }
                            }

                            // An empty home_page_settings array hides both HTML blocks. Otherwise
                            // homepage_additional_text and homepage_text each decide their own
                            // block.
                            JSONArray templateSettingsArray = jsonDataObject.getJSONArray("home_page_settings");

                            if (templateSettingsArray.length() > 0)
                            {
                                JSONObject jsonObject1 = templateSettingsArray.getJSONObject(0);
                                String data = "";
                                // Re-read the text delivered as Latin-1 bytes as UTF-8
                                try {
                                    data = jsonObject1.getString("homepage_additional_text");
                                    data = new String(data.getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    data = "";
                                };

                                // Only non-blank text is shown. It is wrapped in a full HTML page
                                // whose viewport meta tag scales it to the device width, and whose
                                // img rule keeps images no wider than the view.
                                if(!data.trim().isEmpty()){
                                    String pish = "<html>";
                                    pish += "<head>";
                                    pish += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";

                                    // The store id "2881" gets a second style block, with a web
                                    // font import and heading styles; every other store gets only
                                    // the base style.
                                    if (storeId.equals("2881")) {
                                        pish += "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}img{display: inline;height: auto;max-width: 100%;}</style>";
                                        pish += "<style>@import url('https://fonts.googleapis.com/css?family=Playfair+Display');h1, h2, h3{font-family: 'Playfair Display', serif;font-weight:400; color:#000000;text-transform: capitalize!important;}.hidden-xs, .btg { display:none} body { font-size: 14px;line-height:1.4 }.heading-main {text-align:center;}  </style>";
                                    } else {
                                        pish += "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}img{display: inline;height: auto;max-width: 100%;}</style>";
                                    }

                                    pish += "</head>";
                                    pish += "<body>";
                                    pish += data;
                                    pish += "</body>";
                                    pish += "</html>";
                                    // The additional text block is shown only for the store ids
                                    // "2881" and "2940"; any other store hides it even when text
                                    // was sent.
                                    if (storeId.equals("2881") || storeId.equals("2940"))
                                    {
                                        htmlLayout.setVisibility(View.VISIBLE);
                                        loadWebView(htmlHomePage, pish, storeWebUrl);
                                    }
                                    else
                                    {
                                        htmlLayout.setVisibility(View.GONE);
                                    }
                                }
                                else
                                {
                                    htmlLayout.setVisibility(View.GONE);
                                }

                                // homepage_text goes through the same Latin-1 to UTF-8 re-read as
                                // the additional text, and falls back to "" if the charset is not
                                // supported.
                                String dataText = "";

                                try {
                                    dataText = jsonObject1.getString("homepage_text");
                                    dataText = new String(dataText.getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                    dataText = "";
                                }

                                if(!dataText.trim().isEmpty()) {
                                    String pish = "<html>";
                                    pish += "<head>";
                                    pish += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";

                                    // For "2940", an extra rule lays out .col-xs-6 elements as
                                    // half-width inline flex boxes, so they pair up two per line.
                                    if (storeId.equals("2940")) {
                                        pish += "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}img{display: inline;height: auto;max-width: 100%;}</style>";
                                        pish += "<style>.col-xs-6 {width: 50%; text-align:center; display: inline-flex;}  </style>";
                                    } else {
                                        pish += "<style>body { font-size: 12px; font-family: 'Futura'; color:#757575;}img{display: inline;height: auto;max-width: 100%;}</style>";
                                    }

                                    pish += "</head>";
                                    pish += "<body>";
                                    pish += dataText;
                                    pish += "</body>";
                                    pish += "</html>";

                                    // Only this store id shows the welcome block.
                                    if(storeId.equals("2940")) {
                                        welcomehtmlLayout.setVisibility(View.VISIBLE);
                                        loadWebView(welcomehtmlHomePage, pish, storeWebUrl);

                                    } else {
                                        welcomehtmlLayout.setVisibility(View.GONE);
                                    }

                                }
                                else
                                {
                                    welcomehtmlLayout.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                htmlLayout.setVisibility(View.GONE);
                                welcomehtmlLayout.setVisibility(View.GONE);
                            }

                            // Only the first coupon is used. Its four text fields are kept for the
                            // dialog, and its remaining time in milliseconds starts a new
                            // countdown.
                            JSONArray couponArray = jsonDataObject.getJSONArray("coupon_info_timer");

                            if (couponArray.length() > 0)
                            {
                                JSONObject couponObject = couponArray.getJSONObject(0);

                                couponTitle = couponObject.getString("coupon_title");
                                couponDescription = couponObject.getString("short_description");
                                couponTerms = couponObject.getString("terms_and_conditions");
                                couponCode = couponObject.getString("coupon_code");

                                txtCouponCode.setText(couponCode);
                                txtCouponTitle.setText(couponTitle);
                                txtCouponShortDescription.setText(couponDescription);

                                long timeMiliseconds = couponObject.getLong("time_difference_miliseconds");
                                setTimeMiliseconds(timeMiliseconds);
                                couponLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                couponLayout.setVisibility(View.GONE);
                            }

                            // The products sit three levels deep, under unrated_orders, then
                            // orders, then products. A missing level throws JSONException, which
                            // the outer catch reports.
                            JSONArray ratingArray = jsonDataObject.getJSONObject("unrated_orders").getJSONObject("orders").getJSONArray("products");

                            if (ratingArray.length() > 0)
                            {
                                bottomProductReviewLayout.setVisibility(View.VISIBLE);
                                int position = 0;
                                while (position < ratingArray.length())
                                {
                                    Product product = new Product();
                                    JSONObject ratingObject = ratingArray.getJSONObject(position);

                                    product.setId(ratingObject.getString("product_id"));
                                    product.setOrderProductId(ratingObject.getString("id"));
                                    product.setName(ratingObject.getString("product_name"));
                                    product.setImgUrl(ratingObject.getString("medium_image"));
                                    // Only the first unrated product fills the panel. Its image is
                                    // loaded only when the URL is not empty, because Picasso
                                    // rejects an empty path; the empty callback leaves the current
                                    // image in place if loading fails.
                                    if (position == 0)
                                    {
                                        txtProductName.setText(ratingObject.getString("product_name"));
                                        if (!ratingObject.getString("medium_image").isEmpty())
                                        {
                                            Picasso.get().load(ratingObject.getString("medium_image")).into(imgProduct, new Callback() {
                                                @Override
                                                public void onSuccess() {}

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });
                                        }
                                    }

                                    ratProductsList.add(product);
                                    position++;
                                }
                            }
                            else
                            {
                                bottomProductReviewLayout.setVisibility(View.GONE);
                            }

                            // template_settings is read again here in both layout modes; a missing
                            // key throws before dataLayout is shown.
                            JSONArray popUpImageArray = jsonDataObject.getJSONArray("template_settings");

                            if (popUpImageArray.length() > 0)
                            {
                                JSONObject popUpImageObject = popUpImageArray.getJSONObject(0);

                                String popUpImageUrl = popUpImageObject.getString("popup_image");
                                String popUpLink = popUpImageObject.getString("popup_link");

                                if (!popUpImageUrl.isEmpty())
                                {
                                    showPopUpImage(popUpImageUrl,popUpLink);
                                }
                            }

                            // The content area becomes visible only after every section above has
                            // parsed without error.
                            dataLayout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // The server's message is shown as information, not as an error, and
                            // the content area is hidden.
                            dataLayout.setVisibility(View.GONE);
                            String errorMsg = jsonDataObject.getString("message");
                            toastManager.showInfoMessage(errorMsg);
                        }
                    }
                    else
                    {
                        // A status other than "1" shows errormsg and leaves the content area and
                        // the lists as they were.
                        String errorMsg = jsonStatusRespObject.getString("errormsg");
                        toastManager.showErrorMessage(errorMsg);
                    }
                } catch (JSONException e) {
                    // A JSON error stops parsing at the failing key. Sections already updated stay
                    // as they are, and the exception text is shown as a warning toast.
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failures hide the dialog and show Volley's message as an error
                // toast.
                hideDialog();
                Log.e(TAG, "Home Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // These fields form the POST body. customerId and the session values are read when
                // Volley builds the request, not when getHomeData is called.
                Map<String, String> params = new HashMap<>();
                params.put("controller", "store");
                params.put("action", "home");
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", storeWebUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());

                return params;
            }

        };

        // Waits 30 s for the first attempt and uses Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Caching is off, so each call fetches fresh home data instead of a stored response.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider exists once onCreateView has run, so auto-scroll resumes only after the view
        // is built.
        sliderViewPager.resumeAutoScroll();
    }

    @Override
    public void onPause() {
        // Auto-scroll is paused before super.onPause, so the slider stops moving while the screen
        // is not in front.
        sliderViewPager.pauseAutoScroll();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The coupon countdown would otherwise go on ticking into the views of the closed screen.
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Converts dp to pixels using the display density and rounds to the nearest pixel: at density
     * 2.0, 8dp gives 16px and 16dp gives 32px. mContext must already be set, so this works only
     * from onCreate on.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(final AdvancedWebView webView, String html,String webUrl)
    {
        try {
            // Returning true blocks navigation, so taps on links inside the HTML do not open pages
            // in this view. Only the WebResourceRequest overload, used from API 24, is overridden.
            WebViewClient client = new WebViewClient() {
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    return true;
                }
            };

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(client);
            // Registers the store URL with AdvancedWebView as a permitted hostname.
            webView.addPermittedHostname(webUrl);
            webView.setDesktopMode(false);
            webView.getSettings().setJavaScriptEnabled(true);
            // Loads the HTML string with the app's asset folder as its base URL, so relative paths
            // resolve against bundled assets, and with an empty history URL.
            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces any running countdown with a new one that updates txtTimer once a second until the
     * given milliseconds run out.
     */
    private void setTimeMiliseconds(long miliseconds){
        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(miliseconds, 1000) {
            public void onTick(long millisUntilFinished) {
                String days;
                long seconds = millisUntilFinished / 1000;
                long minutes = seconds / 60;
                long hours = minutes / 60;

                // The day format starts only at 48 hours or more, and it rounds up. For example,
                // 50 hours gives 50 / 24 = 2, shown as "3 days left"; 30 hours gives 1, which
                // falls to the clock format.
                if (hours / 24 > 1)
                {
                    days = (hours / 24 + 1) + " days";
                }
                else
                {
                    // Hours are not reduced modulo 24. For example, 90061000 ms gives 90061 s,
                    // 1501 min and 25 h, shown as "25h:1m:1s left".
                    days = hours + "h:" + minutes % 60 + "m:" + seconds % 60 + "s";
                }

                txtTimer.setText(days + " left");
            }

            // When the countdown ends, the coupon strip is hidden until a later load brings a new
            // coupon.
            public void onFinish() {
                couponLayout.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Shows the stored coupon title, description, code and HTML terms in a centred dialog that can
     * be cancelled, with a button that copies the code.
     */
    private void showCouponDialog(){

        View view = getLayoutInflater().inflate(R.layout.dialog_coupon_code,null);

        TextView txtTitle = view.findViewById(R.id.txtCouponTitle);
        txtTitle.setText(couponTitle);

        TextView txtDescription = view.findViewById(R.id.txtCouponDescription);
        txtDescription.setText(couponDescription);

        TextView txtCode = view.findViewById(R.id.txtCouponCode);
        txtCode.setText(couponCode);

        TextView txtTerms = view.findViewById(R.id.txtTermsCondition);
        // The terms are HTML; their section is hidden whenever the rendered text is empty.
        txtTerms.setText(Html.fromHtml(couponTerms));

        LinearLayout termsLayout = view.findViewById(R.id.termsLayout);
        if (txtTerms.getText().toString().isEmpty())
        {
            termsLayout.setVisibility(View.GONE);
        }
        else
        {
            termsLayout.setVisibility(View.VISIBLE);
        }

        RelativeLayout btnClickToCopy = view.findViewById(R.id.btnClickToCopy);

        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(true)
                .setContentHolder(new ViewHolder(view))
                .setExpanded(false)
                .create();
        dialog.show();

        btnClickToCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts couponCode on the clipboard as plain text labelled "Coupon Code", closes
                // the dialog and confirms with a toast.
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Coupon Code", couponCode));
                dialog.dismiss();
                toastManager.showInfoMessage("Coupon Copied");
            }
        });
    }

    /**
     * Sets up a popup with the image, its link and the store URL, but shows it only when the
     * session flag allows.
     */
    private void showPopUpImage(String imgUrl, String popUpLink)
    {
        // The system screen width is only logged and is not used further.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        Log.e("Width", screenWidth + "");

        ImagePopup imagePopup = new ImagePopup(mContext);
        imagePopup.setBackgroundColor(Color.BLACK);  // Optional
        imagePopup.setFullScreen(false); // Optional
        imagePopup.setHideCloseIcon(false);  // Optional
        imagePopup.setImageOnClickClose(false);  // Optional
        imagePopup.setPopupLink(popUpLink);
        imagePopup.setmContext(mContext);
        imagePopup.setWebUrl(webUrl);
        imagePopup.initiatePopupWithPicasso(imgUrl);
        // The popup appears once: showing it clears the session flag, so later loads skip it until
        // the flag is set to true again.
        if (session.isShowPopUpImage())
        {
            imagePopup.viewPopup();
            session.setShowPopupImage(false);
        }
    }

}
