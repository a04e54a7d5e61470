/*
 * An abstract cart screen. onCreate builds the toolbar, a progress dialog and a toast helper, then
 * bindActivity finds the total label, the empty and content layouts, the two buttons and a
 * single-column list. getCartList shows the dialog and posts a cart-detail request built from
 * session values and customerId. Its reply hides the dialog, refills productList, sets the total
 * with the currency code, and switches between the content layout and the empty layout. The
 * buttons report to this activity as click listener, but onClick is left to a subclass. session
 * and cartAdapter are not assigned here and must be set before getCartList runs.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Product;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CartListActivity extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = CartListActivity.class.getSimpleName();
    public Context mContext;
    public Toolbar mToolbar;
    public SQLiteHandler db;
    /**
     * getParams reads the cart order id, session id, conversion rate, currency format and currency
     * id from it when the request is built, and the reply reads the currency code.
     */
    public SessionManager session;
    /**
     * Notified once after a non-empty reply has filled productList, so it must be set before
     * getCartList's reply arrives.
     */
    public CartAdapter cartAdapter;
    public RecyclerView cartRecyclerView;
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    /**
     * Cleared on every status-"1" reply, before success is checked, then refilled from
     * "order_products".
     */
    public ArrayList<Product> productList = new ArrayList<>();

    public RelativeLayout emptyLayout, contentLayout;
    public TextView txtTotalAmount;
    public Button btnContinueShopping, btnContinue;

    /**
     * Sent as customer_id. It stays "0" unless other code changes it before the request is built.
     */
    public String customerId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_list);

        mContext = this;
        // Created here because showDialog and hideDialog assume it exists whenever getCartList
        // runs.
        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The close icon pairs with the slide-down exit in onBackPressed.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_white_24);

        bindActivity();
    }

    private void bindActivity() {

        txtTotalAmount = findViewById(R.id.txtTotalAmount);

        emptyLayout = findViewById(R.id.emptyLayout);
        contentLayout = findViewById(R.id.contentLayout);

        btnContinueShopping = findViewById(R.id.btnContinueShopping);
        // Both buttons send clicks to this activity. A subclass supplies onClick, because this
        // abstract class does not define it.
        btnContinueShopping.setOnClickListener(this);

        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

        cartRecyclerView = findViewById(R.id.cartRecyclerView);
        cartRecyclerView.setHasFixedSize(false);
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        cartRecyclerView.setLayoutManager(mLayoutManager);

        // The spacing is 8dp converted to pixels, as in the address list, but with false as the
        // last argument.
        cartRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        cartRecyclerView.setItemAnimator(new DefaultItemAnimator());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();

                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    public void getCartList(String baseUrl, final String storeDomainName, final String storeWebsiteUrl, final String storeId, final String appToken) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";
        // The dialog stays up until one of the two callbacks hides it.
        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                baseUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: " + response.toString());
                // Hidden before parsing, so the dialog closes even if the JSON is malformed.
                hideDialog();

                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(response);

                    JSONObject jsonresObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jsonresObj.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonarrObj = jObj.getJSONArray("data");
                        JSONObject jsondataObj = jsonarrObj.getJSONObject(0);
                        boolean success = jsondataObj.getBoolean("success");

                        productList.clear();
                        if (success) {

                            JSONArray data = jsondataObj.getJSONArray("order_products");
                            // A non-empty array shows the content layout. An empty array or a
                            // false success shows the empty layout.
                            if (data.length() > 0) {
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.getJSONObject(i);
                                    Product product = new Product();
                                    product.setId(obj.getString("product_id"));
                                    product.setName(obj.getString("product_name"));
                                    product.setImgUrl(obj.getString("medium_image_url"));
                                    product.setNetprice(obj.getString("product_price"));
                                    product.setQty(obj.getString("quantity"));
                                    product.setVariantId(obj.getString("product_variant_id"));
                                    product.setVariantInfo(obj.getString("variant_description"));
                                    // org.json's getBoolean accepts either a JSON boolean or the
                                    // strings "true" or "false"; anything else throws and ends the
                                    // loop.
                                    product.setGiftCard(obj.getBoolean("is_gift_card"));

                                    productList.add(product);
                                }
                                // A single refresh after the loop; rows added before a parse
                                // failure are not refreshed here.
                                cartAdapter.notifyDataSetChanged();

                                JSONObject orders = jsondataObj.getJSONObject("order_info");
                                // "order_info" is read only for a non-empty cart. For example,
                                // currency code "USD" and amount "250.00" show as "USD 250.00".
                                txtTotalAmount.setText(session.getCurrencyCode() + " " + orders.getString("total_payable_amount"));

                                contentLayout.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                contentLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String errormsg = jsonresObj.getString("errormsg");
                        // A non-"1" status toasts the server's message and leaves productList and
                        // both layouts as they were.
                        toastManager.showErrorMessage(errormsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Layout visibility is not changed here. productList may already be cleared or
                    // partly filled when this runs.
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures hide the dialog and toast Volley's message, with no change to
                // the list or layouts.
                hideDialog();
                Log.e(TAG, "Products Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "get_cart_detail");
                params.put("store_domain_name", storeDomainName);
                params.put("store_website_url", storeWebsiteUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                // Session values are read when Volley builds the body, not when getCartList is
                // called.
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());

                Log.d("params", params.toString());

                return params;
            }

        };
        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off just above, so the cart is fetched fresh on every call.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Converting dp to pixel
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void showDialog() {
        // The guard stops repeated calls from showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // The guard lets both callbacks call this safely when the dialog is already closed.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so this activity's views are inflated through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
