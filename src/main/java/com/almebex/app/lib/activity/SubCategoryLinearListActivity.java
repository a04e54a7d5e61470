/*
 * Lists the child categories of one category in a vertical RecyclerView with dividers between
 * rows, and shows a count badge on the toolbar's cart icon. onCreate installs the toolbar and sets
 * up the list. getChildCategory then posts through Volley and rebuilds categoryList in place from
 * the reply before notifying linearExpandCategoryAdapter. Every top-level category in the reply
 * becomes exactly one entry holding its children. The session's cart count is read on each menu
 * build, and onResume forces that rebuild.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.LinearExpandCategoryAdapter;
import com.almebex.app.lib.app.AppController;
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
 * Abstract, so it only runs through a subclass, which shares state with it through the public
 * fields.
 */
public abstract class SubCategoryLinearListActivity extends AppCompatActivity {

    private static final String TAG = SubCategoryLinearListActivity.class.getSimpleName();

    public RecyclerView categoryRecyclerView;
    /**
     * Never assigned in this class, yet every status "1" reply and every JSON error notifies it,
     * so it must be set before a reply arrives.
     */
    public LinearExpandCategoryAdapter linearExpandCategoryAdapter;
    /**
     * Refilled in place by each status "1" reply, so references to this list object stay valid.
     */
    public ArrayList<Category> categoryList = new ArrayList<Category>();
    public Toolbar mToolbar;

    public Context mContext;
    /**
     * Dereferenced in onCreateOptionsMenu, so it must be assigned before the menu is first built.
     */
    public SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category_list);

        // Stored before bindActivity, which builds the layout manager and divider with this
        // context.
        mContext = this;

        // toolbar
        mToolbar = findViewById(R.id.toolbar);
        // Drops the default space between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);

        // Non-null only because setSupportActionBar ran on the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindActivity();
    }

    private void bindActivity() {
        categoryRecyclerView = findViewById(R.id.categoryRecyclerView);
        // Lets the RecyclerView skip relayout of itself when only its adapter content changes.
        categoryRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        // Draws a line between vertical rows using the theme's default list divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        categoryRecyclerView.addItemDecoration(dividerItemDecoration);
        categoryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cart_search_more, menu);

        // The whole title of each of the three items is spanned white, from index 0 to its length.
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

        // Throws ClassCastException if the cart icon is not a layer list.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        setBadgeCount(this, icon, session.getCartCount());
        return true;
    }

    /**
     * Static, so other screens can badge a cart icon without an instance; it puts a BadgeDrawable
     * showing count into the ic_badge layer.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Keeps the badge already in the layer when there is one; any other drawable there is
        // replaced by a new badge.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // Detaches this icon's state from other drawables made from the same resource before its
        // layer is swapped.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the slide pair overrides the finishing activity's default exit
        // transition.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Returns at once; Volley later calls the listeners on the main thread. The captured arguments
     * are posted as form fields, with category_id under "id".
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
                    // A missing key, a non-boolean "success" or an empty "response" or "data"
                    // array throws JSONException and lands in the catch.
                    JSONObject jObj = new JSONObject(response);

                        JSONArray respArray = jObj.getJSONArray("response");
                        JSONObject respObject = respArray.getJSONObject(0);

                        String status = respObject.getString("status");

                        // Only a status that reads as "1" leads to parsing; any other status shows
                        // "errormsg".
                        if (status.equals("1")) {

                            JSONArray dataArray = jObj.getJSONArray("data");
                            JSONObject catObject = dataArray.getJSONObject(0);

                            boolean success = catObject.getBoolean("success");

                            // Emptied before success is checked, so success false leaves an empty
                            // list that the notify below displays.
                            categoryList.clear();

                            if (success) {
                                JSONArray categoryArray = catObject.getJSONArray("categories");

                                if (categoryArray.length() > 0) {
                                    // Each top-level category becomes one entry in reply order.
                                    // One with an empty children array still gets an entry with an
                                    // empty sub-list; for example A (a1, a2) and B (none) give [A
                                    // holding a1, a2; B holding nothing].
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);
                                        // A category without a "children" key throws here and
                                        // stops the loop, leaving the list partly built.
                                        JSONArray subCategoryArray = categoryObject.getJSONArray("children");

                                        //Make sub-category list for each main categories
                                        ArrayList<Category> subCategoryList = new ArrayList<Category>();
                                        for (int j = 0; j < subCategoryArray.length(); j++) {
                                            JSONObject subCategoryObject = subCategoryArray.getJSONObject(j);

                                            // Children carry only id and name; thumb_image_url is
                                            // never read, so its absence causes no error.
                                            Category category = new Category();
                                            category.setId(subCategoryObject.getString("id"));
                                            category.setName(subCategoryObject.getString("category_name"));

                                            subCategoryList.add(category);
                                        }

                                        Category category = new Category();
                                        category.setName(categoryObject.getString("category_name"));
                                        category.setId(categoryObject.getString("id"));
                                        category.setCategoryList(subCategoryList);

                                        categoryList.add(category);
                                    }
                                }
                            } else {
                                // "message" is read only on this success false branch.
                                String errorStr = catObject.getString("message");

                                //Display error message if categories are not available
                                Toast.makeText(mContext, errorStr, Toast.LENGTH_LONG).show();
                            }
                            // Not reached on an error status, so the adapter keeps showing the
                            // previous data; a JSON error tells it in the catch below.
                            linearExpandCategoryAdapter.notifyDataSetChanged();
                        } else {
                            // On this path the list is neither cleared nor notified.
                            String errorMsg = respObject.getString("errormsg");
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may be cleared and part refilled by now.
                    linearExpandCategoryAdapter.notifyDataSetChanged();
                    Toast.makeText(mContext,
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures end here, and categoryList keeps its previous
                // contents.
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext,
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when it builds the POST body, encoding these pairs as form fields.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                // These two values are the same on every call; the rest come from
                // getChildCategory's arguments.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Triggers onCreateOptionsMenu again, so the badge shows the session's current cart count.
        invalidateOptionsMenu();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Routes this activity's inflation through ViewPump so its interceptors apply.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
