/*
 * Shows the child categories of one category in a vertical RecyclerView and keeps a count badge on
 * the toolbar's cart icon. onCreate inflates the layout, installs the toolbar and sets up the
 * list. getChildCategory then sends a Volley POST and rebuilds categoryList in place from the JSON
 * reply before notifying gridExpandCategoryAdapter. A parent category with children becomes one
 * entry holding them, and all childless categories are pooled into one trailing entry with a blank
 * name and id. The adapter and the static session are dereferenced here but not assigned, so both
 * must be set before a reply arrives or the menu is built.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.GridExpandCategoryAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;
import com.almebex.app.lib.utils.BadgeDrawable;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so it only runs through a subclass; the public fields are the state a subclass shares
 * with this code.
 */
public abstract class SubCategoryGridListActivity extends AppCompatActivity {

    private static final String TAG = SubCategoryGridListActivity.class.getSimpleName();

    public CoordinatorLayout coordinatorLayout;
    public RecyclerView categoryRecyclerView;
    /**
     * getChildCategory's callbacks call notifyDataSetChanged on this, so it must be assigned
     * before any reply arrives or the callback throws a NullPointerException.
     */
    public GridExpandCategoryAdapter gridExpandCategoryAdapter;
    /**
     * Cleared and refilled in place by each status "1" reply rather than replaced, so any
     * reference to this list object stays current.
     */
    public ArrayList<Category> categoryList = new ArrayList<Category>();
    public Toolbar mToolbar;

    public Context mContext;
    /**
     * Static, so one value is shared by every instance of this activity; onCreateOptionsMenu reads
     * the cart count from it, so it must be assigned before the menu is first built.
     */
    public static SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);

        // Must come before bindActivity, because dpToPx reads resources through mContext.
        mContext = this;

        // toolbar
        mToolbar = findViewById(R.id.toolbar);
        // Removes the default gap between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);

        // getSupportActionBar() returns non-null here only because setSupportActionBar ran just
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindActivity();
    }

    private void bindActivity() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.windowBackground));

        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        // Declares that adapter changes don't alter the RecyclerView's own size, so it can skip a
        // full relayout on updates.
        categoryRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);
        // The spacing is 8dp turned into pixels by dpToPx, for example 16px on a screen of density
        // 2.0.
        categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);

        // Each of the three overflow items gets a span from 0 to the title's length, so every
        // character of its title is drawn white.
        MenuItem itemHome = menu.findItem(R.id.action_home);
        SpannableString sHome = new SpannableString(getString(R.string.home));
        sHome.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sHome.length(), 0);
        itemHome.setTitle(sHome);

        MenuItem itemWishlist = menu.findItem(R.id.action_wishlist);
        SpannableString sWishlist = new SpannableString(getString(R.string.shortlist));
        sWishlist.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sWishlist.length(), 0);
        itemWishlist.setTitle(sWishlist);

        MenuItem itemAccount = menu.findItem(R.id.action_account);
        SpannableString sAccount = new SpannableString(getString(R.string.account));
        sAccount.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sAccount.length(), 0);
        itemAccount.setTitle(sAccount);

        // The cast throws ClassCastException unless the cart item's icon is a layer list.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        // This runs on every menu build; onResume forces a rebuild, so a cart count changed on
        // another screen shows up when this one returns.
        setBadgeCount(this, icon, session.getCartCount());
        return true;
    }

    /**
     * Static and public so any screen holding a cart LayerDrawable can update it; the layer with
     * id ic_badge ends up as a BadgeDrawable showing count.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // An existing badge in that layer is reused, so repeated calls allocate nothing new; any
        // other drawable there is replaced by a fresh badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate() gives this icon its own state, so swapping a layer doesn't change other
        // drawables loaded from the same resource.
        icon.mutate();
        // setDrawableByLayerId returns false and changes nothing when no layer has that id.
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so these slide animations replace the default exit transition of the
        // finishing activity.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Returns at once; the reply is handled later on the main thread by the listeners below. The
     * arguments are captured and posted as form fields by getParams, with category_id sent as
     * "id".
     */
    public void getChildCategory(final String apiUrl, final String store_domain_name,
                                 final String store_website_url, final String store_id,
                                 final String app_token, final String category_id) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());

                try {
                    // Expected shape: a "response" array whose first object has "status" and, on
                    // failure, "errormsg"; and a "data" array whose first object has "success",
                    // "categories" and "message". A missing key or an empty array throws
                    // JSONException, handled in the catch.
                    JSONObject jObj = new JSONObject(response);

                    JSONArray respArray = jObj.getJSONArray("response");
                    JSONObject respObject = respArray.getJSONObject(0);

                    String status = respObject.getString("status");

                    // Status is compared as text, so only a value that reads as "1" counts as
                    // success.
                    if (status.equals("1")) {

                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject catObject = dataArray.getJSONObject(0);

                        boolean success = catObject.getBoolean("success");

                        // Cleared before success is checked, so a reply with success false empties
                        // the list, and the notify below shows an empty screen beside the toast.
                        categoryList.clear();

                        if (success) {
                            JSONArray categoryArray = catObject.getJSONArray("categories");

                            // An empty categories array leaves the list empty after the clear
                            // above.
                            if (categoryArray.length() > 0) {

                                // Collects top-level categories without children; they go in as
                                // one pooled entry after the loop, below every parent that has
                                // children.
                                ArrayList<Category> categoryChildList = new ArrayList<Category>();

                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject categoryObject = categoryArray.getJSONObject(i);
                                    JSONArray subCategoryArray = categoryObject.getJSONArray("children");

                                    // Example: categories A (children a1, a2), B and C (no
                                    // children) give categoryList = [A holding a1, a2; blank entry
                                    // holding B, C].
                                    if (subCategoryArray.length() > 0) {

                                        //Make sub-category list for each main categories
                                        ArrayList<Category> subCategoryList = new ArrayList<Category>();
                                        for (int j = 0; j < subCategoryArray.length(); j++) {
                                            JSONObject subCategoryObject = subCategoryArray.getJSONObject(j);

                                            Category category = new Category();
                                            category.setName(subCategoryObject.getString("category_name"));
                                            category.setId(subCategoryObject.getString("id"));
                                            // Only leaf entries get an image URL; a parent that
                                            // has children never has one set.
                                            category.setImgUrl(subCategoryObject.getString("thumb_image_url"));

                                            subCategoryList.add(category);
                                        }

                                        Category category = new Category();
                                        category.setName(categoryObject.getString("category_name"));
                                        category.setId(categoryObject.getString("id"));
                                        category.setCategoryList(subCategoryList);

                                        categoryList.add(category);
                                    } else {
                                        // Main categories with no sub-categories
                                        Category category = new Category();
                                        category.setName(categoryObject.getString("category_name"));
                                        category.setId(categoryObject.getString("id"));
                                        category.setImgUrl(categoryObject.getString("thumb_image_url"));

                                        categoryChildList.add(category);
                                    }
                                }

                                //Make a category instance to bind all category with blank name and id
                                if (categoryChildList.size() > 0) {
                                    // The pooled entry is added only when at least one childless
                                    // category was seen; otherwise categoryList holds parents
                                    // only.
                                    Category category = new Category();
                                    category.setId("");
                                    category.setName("");
                                    category.setCategoryList(categoryChildList);

                                    categoryList.add(category);
                                }
                            }
                        } else {
                            // "message" is read only when success is false.
                            String errorStr = catObject.getString("message");

                            //Display error message if categories are not available
                            Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
                        }
                        // Runs only when status is "1". An error status leaves the adapter showing
                        // the previous data; a JSON error tells it in the catch below.
                        gridExpandCategoryAdapter.notifyDataSetChanged();
                    } else {
                        // On this path categoryList is not cleared and the adapter is not
                        // notified.
                        String errorMsg = respObject.getString("errormsg");
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException after parsing has begun leaves categoryList partly filled,
                    // so the adapter is told.
                    gridExpandCategoryAdapter.notifyDataSetChanged();
                    Toast.makeText(mContext,
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here, and categoryList is left unchanged.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this while building the POST body and sends these pairs form-encoded.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                // The "controller" and "action" values are fixed for every call; the other values
                // come from getChildCategory's arguments.
                params.put("controller", "category");
                params.put("action", "get_category_children");
                params.put("id", category_id);
                params.put("store_domain_name", store_domain_name);
                params.put("store_website_url", store_website_url);
                params.put("store_id", store_id);
                params.put("app_token", app_token);

                return params;
            }
        };

        // Disabling Volley cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    // Converting dp to pixel
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        // Example: 8dp at density 2.0 gives 16.0, so 16px; at density 1.5 it gives 12px.
        // Math.round turns a fraction such as 10.5 into 11.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes onCreateOptionsMenu run again, refreshing the titles and the cart badge.
        invalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
