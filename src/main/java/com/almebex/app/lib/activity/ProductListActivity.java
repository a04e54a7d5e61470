/*
 * Shows a category's or page's products as a two-column grid. The products come from one Volley
 * POST and are shaped by a sort choice and filter selections. State sits in static fields, so the
 * static getProductsList and its callbacks reach the lists, dialog, toasts and views of the screen
 * in front; onResume points them back at this screen's own copies when it returns. The parsed
 * response fills productAllList: 50 products show first, and up to 30 more each time the scroll
 * view reaches its end. getProductsList needs onCreate's dialog, toasts and lists, and needs
 * session, mainUrl, domain, webUrl, storeId and token already set.
 */
package com.almebex.app.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridProductAdapter;
import com.almebex.app.lib.adapter.RadioAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.FilterData;
import com.almebex.app.lib.model.FilterGroup;
import com.almebex.app.lib.model.FilterValue;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Product;
import com.almebex.app.lib.utils.BadgeDrawable;
import com.almebex.app.lib.view.AspectRatioImageView;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most members are static so that getProductsList, a static method with static callbacks, can
 * touch the lists and views of whichever screen currently owns those fields.
 */
public abstract class ProductListActivity extends AppCompatActivity {

    private static final String TAG = ProductListActivity.class.getSimpleName();
    /**
     * Read for the cart badge count and for the currency values sent with each fetch, so it must
     * be set before the menu is built or a fetch starts.
     */
    public static SessionManager session;
    public static Context mContext;
    /**
     * The slice of productAllList the grid shows; onScrolledToBottom appends to it page by page.
     */
    public static ArrayList<Product> productList;
    public static GridProductAdapter productAdapter;
    public static DialogPlus dialogPlus;
    /**
     * storeId, mainUrl, domain, webUrl and token are read by getParams only when Volley builds the
     * request body, so changing them before that moment changes what is sent.
     */
    public static String storeId;
    public static String mainUrl;
    public static String domain;
    public static String webUrl;
    public static String token;
    /**
     * Sent as customer_id; stays "0" unless something assigns it.
     */
    public static String customerId = "0";
    /**
     * Filled with five choices in onCreate; getParams sends the id and type of the selected entry
     * as sort_by and order.
     */
    public static ArrayList<Masters> sortList = new ArrayList<>();
    /**
     * "0" means no category id, and the request then sends pageSlug as seo_url instead.
     */
    public static String categoryId = "0";
    public static String pageSlug = "";
    private static ProgressDialog pDialog;
    private static ToastManager toastManager;
    private static LinearLayout layoutSortFilter;
    private static RelativeLayout btnSort1;
    /**
     * Every product from the last successful response; it is cleared before each parse.
     */
    public static ArrayList<Product> productAllList;
    /**
     * Groups from the response whose selected values become request parameters on the next fetch;
     * while empty, the filter button only shows a toast.
     */
    public static ArrayList<FilterGroup> filterGroupList;
    public static AspectRatioImageView imgCategory;

    public Toolbar mToolbar;
    public RelativeLayout btnSort, btnFilter;
    public SQLiteHandler db;
    public RecyclerView productRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    private NestedScrollView nestedScrollView;
    /**
     * Filled from the display metrics in bindActivity.
     */
    int width, height;
    // This screen's own lists, dialog, adapter, sort and query. A second product list screen points
    // the static fields at its own, so onResume points them back here when this screen returns.
    private ArrayList<Product> ownProductList, ownProductAllList;
    private ArrayList<FilterGroup> ownFilterGroupList;
    private ArrayList<Masters> ownSortList;
    private ProgressDialog ownDialog;
    private ToastManager ownToastManager;
    private GridProductAdapter ownProductAdapter;
    private String ownCategoryId, ownPageSlug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        // Without this extra, pageSlug keeps whatever the static field already held, possibly from
        // an earlier screen.
        if (getIntent().hasExtra("pageSlug")) {
            pageSlug = getIntent().getStringExtra("pageSlug");

        }

        // These static lists are replaced with new ones on every create. The static request
        // callbacks write into the screen in front, which onResume makes them point at.
        productList = new ArrayList<Product>();
        productAllList = new ArrayList<Product>();
        filterGroupList = new ArrayList<FilterGroup>();
        // mContext must be set before the dialog, toast manager and bindActivity use it; because
        // it equals this here, the first onResume takes its else branch and records this screen's
        // objects.
        mContext = this;
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);
        mToolbar = findViewById(R.id.toolbar);

        mToolbar.setContentInsetStartWithNavigation(0);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setContentView because it looks up views in that layout.
        bindActivity();

        // sortList is static and shared with other screens, so it is cleared before the five
        // options are rebuilt, with Default selected. Each option's id is the sort field and its
        // type the direction; for example "Price (High - Low)" sends sort_by=price and order=DESC.
        sortList.clear();

        Masters obj = new Masters();
        obj.setName("Default");
        obj.setId("sort_order");
        obj.setType("ASC");
        obj.setSelected(true);
        sortList.add(obj);

        obj = new Masters();
        obj.setName("Name (A - Z)");
        obj.setId("product");
        obj.setType("ASC");
        obj.setSelected(false);
        sortList.add(obj);

        obj = new Masters();
        obj.setName("Name (Z - A)");
        obj.setId("product");
        obj.setType("DESC");
        obj.setSelected(false);
        sortList.add(obj);

        obj = new Masters();
        obj.setName("Price (Low - High)");
        obj.setId("price");
        obj.setType("ASC");
        obj.setSelected(false);
        sortList.add(obj);

        obj = new Masters();
        obj.setName("Price (High - Low)");
        obj.setId("price");
        obj.setType("DESC");
        obj.setSelected(false);
        sortList.add(obj);


    }

    /**
     * Looks up the views, builds the grid and wires sort, filter and end-of-scroll handling.
     * imgCategory, layoutSortFilter and btnSort1 go into static fields because the static response
     * handler changes their visibility.
     */
    private void bindActivity() {
        nestedScrollView = findViewById(R.id.nestedScrollView);
        imgCategory = findViewById(R.id.imgCategory);
        productRecyclerView = findViewById(R.id.productRecyclerView);

        productRecyclerView.setHasFixedSize(false);
        // Two columns, matching the span count of 2 given to GridSpacingItemDecoration below; the
        // spacing is 8 dp converted to pixels.
        mLayoutManager = new GridLayoutManager(mContext, 2);
        productRecyclerView.setLayoutManager(mLayoutManager);
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), true));

        productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the RecyclerView scrolls along with the outer
        // NestedScrollView, which is why paging listens to that scroll view rather than to the
        // RecyclerView.
        productRecyclerView.setNestedScrollingEnabled(false);

        btnSort = findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySortDialog();
            }
        });

        btnFilter = findViewById(R.id.btnFilter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen opens only after a response delivered at least one group with
                // values.
                if (filterGroupList.size() > 0) {

                    displayFilterDialog();
                } else {
                    toastManager.showInfoMessage("No filter available");
                }

            }
        });

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The check skips the case where the scroll view has no child.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The child's height minus the viewport height is the largest possible
                    // scrollY. For example, content 3000 px tall in an 1800 px viewport triggers
                    // at scrollY 1200 or more, and only while scrolling downward.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

                        Log.d(TAG, "visibleItemCount: " + visibleItemCount + " totalItemCount: " + totalItemCount + " pastVisibleItems: " + pastVisibleItems);
                        // The first visible position plus the visible count reaching the total
                        // means the last item is on screen. For example, first visible 40, 10
                        // visible and 50 in total gives 50 ≥ 50, so another page is added.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            onScrolledToBottom();
                        }
                    }
                }
            }
        });

        layoutSortFilter = findViewById(R.id.layoutSortFilter);

        // A lone sort button, shown instead of layoutSortFilter when the template settings turn
        // both filter options off.
        btnSort1 = findViewById(R.id.btnSort1);
        btnSort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displaySortDialog();
            }
        });

    }

    /**
     * Appends the next page of up to 30 products from productAllList. With 120 products the grid
     * goes 50, 80, 110, 120, and further calls do nothing once the sizes match.
     */
    private void onScrolledToBottom() {

        if (productList.size() < productAllList.size()) {
            int j = 0;
            int startIndex;
            int endIndex;

            // Both branches start at the current size; only the end differs, capped at the
            // remaining count. For example, with 110 of 120 shown, endIndex is 120.
            if (productAllList.size() - productList.size() >= 30) {
                startIndex = productList.size();
                endIndex = startIndex + 30;

            } else {
                startIndex = productList.size();
                endIndex = startIndex + productAllList.size() - productList.size();
            }

            for (j = startIndex; j < endIndex; j++) {
                productList.add(productAllList.get(j));
            }

            // A full refresh, since the appended range is not reported to the adapter separately.
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Request code 101 is matched in onActivityResult. The current groups, including their
     * selections, travel as a FilterData extra.
     */
    private void displayFilterDialog() {
        Intent intent = new Intent(mContext, FilterActivity.class);
        intent.putExtra("filterData", new FilterData(filterGroupList));
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    /**
     * Lists the shared sortList in a bottom sheet; the dialog is kept in the static dialogPlus.
     */
    private void displaySortDialog() {
        RadioAdapter arrayAdapter = new RadioAdapter(mContext, sortList);

        dialogPlus = DialogPlus.newDialog(mContext)
                .setAdapter(arrayAdapter)
                .setGravity(Gravity.BOTTOM)
                .setHeader(R.layout.dialogheader)
                .setExpanded(false)
                .create();
        dialogPlus.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each overflow title gets a white span over its full length, and the cart icon gets a
        // badge with the session's cart count.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);

        MenuItem menuItem = menu.findItem(R.id.action_home);
        SpannableString s = new SpannableString(getString(R.string.home));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menuItem.setTitle(s);

        menuItem = menu.findItem(R.id.action_wishlist);
        s = new SpannableString(getString(R.string.shortlist));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menuItem.setTitle(s);

        menuItem = menu.findItem(R.id.action_account);
        s = new SpannableString(getString(R.string.account));
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menuItem.setTitle(s);

        MenuItem menuItem1 = menu.findItem(R.id.action_cart);
        // The cast requires the menu's cart icon to be a layer-list drawable.
        LayerDrawable icon = (LayerDrawable) menuItem1.getIcon();

        setBadgeCount(this, icon, session.getCartCount());

        return true;

    }

    /**
     * Static and public, so any screen can set a count on a layer-list icon that has an
     * R.id.ic_badge layer.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reusing the badge avoids stacking new drawables, since onResume rebuilds the menu and
        // this runs again on each return.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate gives this icon its own state, so swapping the layer does not change other
        // drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Converts dp to pixels with the screen density and rounds; for example, 8 dp at density 2.0
     * gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Shows the progress dialog, posts the request and, in Volley's main-thread callbacks, parses
     * the reply into the static lists and views.
     */
    public static void getProductsList() {

        pDialog.setMessage("Please Wait");
        showDialog();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: " + response.toString());

                // The dialog is hidden before parsing, so it is dismissed even when parsing
                // throws.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);

                    // The envelope is read as response[0].status; only "1" goes on to data[0], and
                    // any other status shows errormsg and leaves the lists untouched.
                    JSONArray response_array = jObj.getJSONArray("response");
                    JSONObject respObject = response_array.getJSONObject(0);
                    String status = respObject.getString("status");
                    if (status.equals("1")) {

                        JSONArray data_array = jObj.getJSONArray("data");

                        JSONObject data = data_array.getJSONObject(0);
                        boolean success = data.getBoolean("success");
                        // Both lists are cleared before success is checked. On a false success the
                        // grid is also emptied, and only the server's message is shown.
                        productAllList.clear();

                        filterGroupList.clear();

                        if (success) {

                            //category info
                            JSONObject category_info = data.getJSONObject("category_info");
                            String mobile_banner_image_url = category_info.getString("mobile_banner_image_url");
                            // An empty URL hides the banner; otherwise the banner becomes visible
                            // only once Picasso loads the image, and a failed load hides it.
                            if (mobile_banner_image_url.isEmpty()) {
                                imgCategory.setVisibility(View.GONE);
                            } else {
                                Picasso.get().load(mobile_banner_image_url).into(imgCategory, new com.squareup.picasso.Callback() {

                                    @Override
                                    public void onSuccess() {
                                        imgCategory.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        imgCategory.setVisibility(View.GONE);
                                    }
                                });
                            }

                            //products
                            JSONArray products = data.getJSONArray("products");

                            if (products.length() > 0) {

                                for (int i = 0; i < products.length(); i++) {
                                    JSONObject jObject = products.getJSONObject(i);

                                    Product product = new Product();
                                    product.setId(jObject.getString("id"));
                                    product.setName(jObject.getString("product_name"));
                                    product.setImgUrl(jObject.getString("medium_image_url"));
                                    product.setPrice(jObject.getString("product_price"));
                                    product.setDiscount(jObject.getString("discount_price"));
                                    product.setVariantInfo(jObject.getString("variant_count_text"));

                                    // The percent uses integer division, so it is truncated. For
                                    // example, a discount of 25 on a price of 200 gives 12, and a
                                    // zero discount leaves the percent empty.
                                    if (jObject.getInt("discount_price") > 0) {
                                        int dis = (jObject.getInt("discount_price") * 100 / jObject.getInt("product_price"));
                                        product.setDiscountPercent(String.valueOf(dis));
                                    } else {
                                        product.setDiscountPercent("");
                                    }

                                    product.setNetprice(jObject.getString("net_price"));
                                    // Later checks overwrite earlier ones, so the custom tag beats
                                    // New, New beats Popular, and Popular beats Sold Out. A
                                    // product both out of stock and new is labelled "New".
                                    product.setLabel("");

                                    if (jObject.getString("is_out_of_stock").equals("1")) {
                                        product.setLabel("Sold Out");
                                    }

                                    if (jObject.getString("is_popular").equals("1")) {
                                        product.setLabel("Popular");
                                    }

                                    if (jObject.getString("is_new").equals("1")) {
                                        product.setLabel("New");
                                    }

                                    if (jObject.getString("is_custom_field_enabled").equals("1")) {
                                        product.setLabel(jObject.getString("custom_tag"));
                                    }

                                    product.setVariantId(jObject.getString("product_varient_id"));
                                    product.setGiftCard(jObject.getBoolean("is_gift_card"));

                                    productAllList.add(product);
                                }
                            }

                            // The toast reports the total received, not the number shown.
                            toastManager.showInfoMessage(productAllList.size() + " products");

                            productList.clear();
                            // The first page holds 50 products. For example, 75 results show 50,
                            // and the next scroll to the bottom adds the other 25.
                            if (productAllList.size() > 50) {
                                productList.addAll(productAllList.subList(0, 50));
                            } else {
                                productList.addAll(productAllList);
                            }

                            //filter

                            JSONArray filter_filter_groups = data.getJSONArray("filter_filter_groups");

                            // Groups with no values are skipped, so the filter screen only
                            // receives groups that have something to pick.
                            if (filter_filter_groups.length() > 0) {

                                for (int i = 0; i < filter_filter_groups.length(); i++) {
                                    JSONObject jObject = filter_filter_groups.getJSONObject(i);

                                    JSONArray values = jObject.getJSONArray("values");

                                    if (values.length() > 0) {

                                        ArrayList<FilterValue> filterValueList = new ArrayList<FilterValue>();

                                        for (int j = 0; j < values.length(); j++) {
                                            JSONObject jObject1 = values.getJSONObject(j);

                                            FilterValue filterValue = new FilterValue();
                                            filterValue.setId(jObject1.getString("seo_url"));
                                            filterValue.setName(jObject1.getString("filter_name"));
                                            filterValue.setSelected(jObject1.getBoolean("is_selected"));

                                            filterValueList.add(filterValue);

                                        }

                                        String filter_group_name = jObject.getString("filter_group_name");
                                        String seo_url = jObject.getString("seo_url");
                                        String selected_count = jObject.getString("selected_count");
                                        String input_type = jObject.getString("input_type");
                                        boolean is_hex_code = jObject.getBoolean("is_hex_code");

                                        FilterGroup filterGroup = new FilterGroup(filter_group_name, seo_url, selected_count, input_type, is_hex_code, filterValueList);

                                        filterGroupList.add(filterGroup);
                                    }
                                }
                            }

                            //template settings
                            JSONArray template_settings = data.getJSONArray("template_settings");

                            // Either flag in template_settings[0] shows the combined sort and
                            // filter bar; with both off, only btnSort1 appears.
                            JSONObject jObject = template_settings.getJSONObject(0);

                            boolean show_product_price_range_filter = jObject.getBoolean("show_product_price_range_filter");
                            boolean show_product_filter = jObject.getBoolean("show_product_filter");

                            if (show_product_price_range_filter || show_product_filter) {
                                layoutSortFilter.setVisibility(View.VISIBLE);
                                btnSort1.setVisibility(View.GONE);
                            } else {
                                layoutSortFilter.setVisibility(View.GONE);
                                btnSort1.setVisibility(View.VISIBLE);
                            }


                        } else {
                            String message = data.getString("message");
                            toastManager.showInfoMessage(message);
                            productList.clear();
                        }


                        // Runs after both the success and the failure branch so the grid matches
                        // the cleared or refilled productList.
                        productAdapter.notifyDataSetChanged();
                    } else {
                        String errormsg = respObject.getString("errormsg");
                        toastManager.showErrorMessage(errormsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog is hidden and the error shown; the
                // lists keep their previous content.
                hideDialog();
                Log.e(TAG, "Products Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the sort and filter selections in
                // effect at send time are the ones posted.
                Map<String, String> params = new HashMap<String, String>();


                params.put("controller", "category");
                params.put("action", "get_product_category_wise");
                // For example, categoryId "0" with pageSlug "sale" sends seo_url=sale and
                // category_id=0. A real id sends an empty seo_url with that id.
                if (categoryId.equals("0")) {
                    params.put("seo_url", pageSlug);
                    params.put("category_id", "0");
                } else {
                    params.put("seo_url", "");
                    params.put("category_id", categoryId);
                }


                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);

                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());

                // The loop does not stop at the first match, so if several entries were selected,
                // the last one in the list decides sort_by and order.
                for (int i = 0; i < sortList.size(); i++) {
                    if (sortList.get(i).isSelected()) {
                        params.put("sort_by", sortList.get(i).getId());
                        params.put("order", sortList.get(i).getType());
                    }
                }
                params.put("currency_id", session.getCurrencyId());

                // Each group with selections adds one parameter named by its key, holding the
                // selected values' ids joined by commas, for example "red,blue". A group with
                // nothing selected adds no parameter.
                if (filterGroupList.size() > 0) {

                    for (int i = 0; i < filterGroupList.size(); i++) {
                        ArrayList<String> seo_url_list = new ArrayList<String>();

                        for (int j = 0; j < filterGroupList.get(i).getFilterValues().size(); j++) {
                            if (filterGroupList.get(i).getFilterValues().get(j).isSelected()) {
                                seo_url_list.add(filterGroupList.get(i).getFilterValues().get(j).getId());
                            }
                        }

                        if (seo_url_list.size() > 0) {
                            params.put(filterGroupList.get(i).getKey(), TextUtils.join(",", seo_url_list));
                        }

                    }

                }

                // Keep the app token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("app_token");
                Log.d("productList", logParams.toString());

                return params;
            }

        };

        // Each attempt waits up to 20 seconds, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Responses are not cached, so every fetch goes to the server with the current sort and
        // filters.
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static fields serve the screen in front: back from another product list screen they
        // are this screen's again; otherwise this screen's current ones are kept for that return.
        if (mContext != this) {
            mContext = this;
            productList = ownProductList;
            productAllList = ownProductAllList;
            filterGroupList = ownFilterGroupList;
            sortList.clear();
            sortList.addAll(ownSortList);
            pDialog = ownDialog;
            toastManager = ownToastManager;
            productAdapter = ownProductAdapter;
            categoryId = ownCategoryId;
            pageSlug = ownPageSlug;
            // The views are looked up again because the statics may still hold the other screen's
            // views.
            layoutSortFilter = findViewById(R.id.layoutSortFilter);
            btnSort1 = findViewById(R.id.btnSort1);
            imgCategory = findViewById(R.id.imgCategory);
        } else {
            ownProductList = productList;
            ownProductAllList = productAllList;
            ownFilterGroupList = filterGroupList;
            // sortList is copied because other screens clear and refill that same object; the
            // other lists are kept by reference because onCreate replaces them with new lists
            // rather than clearing them.
            ownSortList = new ArrayList<Masters>(sortList);
            ownDialog = pDialog;
            ownToastManager = toastManager;
            ownProductAdapter = productAdapter;
            ownCategoryId = categoryId;
            ownPageSlug = pageSlug;
        }
        // Rebuilds the menu so the cart badge shows the session's current count after other
        // screens may have changed it.
        invalidateOptionsMenu();
    }


    /**
     * The isShowing check avoids calling show on a dialog that is already open.
     */
    private static void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private static void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated for this screen pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's result with RESULT_OK is acted on; cancelling leaves the
        // current filters and products as they are.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                filterGroupList.clear();

                // The returned groups carry the user's selections, and getProductsList sends them
                // as filter parameters when it builds the next request.
                FilterData filterData = (FilterData) data.getSerializableExtra("filterData");
                filterGroupList = filterData.getFilterGroupList();
                getProductsList();

            }
        }
    }


}
