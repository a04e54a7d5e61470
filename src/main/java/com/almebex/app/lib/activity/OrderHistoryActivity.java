/*
 * Abstract base for an order-history list. onCreate sets the layout, toolbar and a one-column
 * RecyclerView, but it never creates orderAdapter and never calls getOrders. A subclass must
 * assign orderAdapter, set customerId, and call getOrders with the endpoint and store values.
 * getOrders posts those values, parses the reply into orderList, notifies the adapter, and
 * switches between the list and the empty-state layout.
 */
package com.almebex.app.lib.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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
import com.almebex.app.lib.adapter.OrderAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Order;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = OrderHistoryActivity.class.getSimpleName();
    /**
     * Public so that a subclass can build its adapter over this list. getOrders clears and refills
     * this same instance.
     */
    public ArrayList<Order> orderList = new ArrayList<>();
    public RecyclerView itemRecyclerView;
    /**
     * Not assigned in this class. The success path of getOrders calls notifyDataSetChanged on it,
     * so it must be set before a reply arrives, or that call throws NullPointerException.
     */
    public OrderAdapter orderAdapter;
    public RelativeLayout emptyLayout;
    public Toolbar mToolbar;
    public Context mContext;
    public Button btnContinueShopping;
    public String webUrl = "";
    private ProgressDialog pDialog;
    private ToastManager toastManager;
    public SQLiteHandler db;
    public SessionManager session;
    /**
     * Posted as customer_id by getOrders. A subclass that does not change it sends "0".
     */
    public String customerId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        mContext = OrderHistoryActivity.this;

        pDialog = new ProgressDialog(mContext);
        toastManager = new ToastManager(mContext);

        mToolbar = findViewById(R.id.toolbar);
        // Removes the extra start inset between the navigation icon and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Orders");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindActivity();
    }

    private void bindActivity() {

        emptyLayout = findViewById(R.id.emptyLayout);
        btnContinueShopping = findViewById(R.id.btnContinueShopping);
        btnContinueShopping.setOnClickListener(this);

        itemRecyclerView = findViewById(R.id.itemRecyclerView);
        itemRecyclerView.setHasFixedSize(false);
        // A GridLayoutManager with span count 1 lays rows out as a single column. The spacing
        // decoration is given that same span of 1, 8dp converted to pixels, and true.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        itemRecyclerView.setLayoutManager(mLayoutManager);
        itemRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * PATH is the full request URL. DOMAIN, STORE_ID and APP_TOKEN are captured only for the POST
     * body. webUrl is saved in the field and also posted as store_website_url.
     */
    public void getOrders(final String PATH, final String DOMAIN, final String webUrl, final String STORE_ID, final String APP_TOKEN) {
        this.webUrl = webUrl;
        pDialog.setMessage("Please Wait");
        showDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                PATH, new Response.Listener<String>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                hideDialog();
                try {
                    // Expected shape has a "response" array and a "data" array. Only element 0 of
                    // each is read: its "status" and "errormsg", and its "success" and "orders".
                    JSONObject mainObject = new JSONObject(response);
                    JSONArray response_ = mainObject.getJSONArray("response");
                    JSONObject status_ = response_.getJSONObject(0);
                    // The status is compared as the string "1", so a numeric 1 also matches,
                    // because getString turns it into "1".
                    if (status_.getString("status").equals("1")) {
                        JSONArray data = mainObject.getJSONArray("data");
                        JSONObject data_ = data.getJSONObject(0);
                        boolean success = data_.getBoolean("success");
                        // Cleared before success is checked. A reply with success false therefore
                        // empties the list and shows the empty layout.
                        orderList.clear();
                        if (success) {
                            JSONArray orders = data_.getJSONArray("orders");
                            if (orders.length() > 0) {
                                for (int i = 0; i < orders.length(); i++) {
                                    JSONObject orderJson = orders.getJSONObject(i);
                                    Order order = new Order();
                                    order.setId(orderJson.getString("id"));
                                    order.setOrderNo(orderJson.getString("order_no"));
                                    order.setOrderDate(orderJson.getString("order_date"));
                                    order.setStatus(orderJson.getString("delivery_status_name"));
                                    // Amount combines the currency code and the payable total, for
                                    // example "USD 45.50".
                                    order.setAmount(orderJson.getString("currency_code") + " " + orderJson.getString("total_payable_amount"));
                                    JSONArray products = orderJson.getJSONArray("order_products");
                                    ArrayList<String> itemList = new ArrayList<>();
                                    for (int j = 0; j < products.length(); j++) {
                                        JSONObject productsJson = products.getJSONObject(j);
                                        // Each order's item lines read quantity " x " name, for
                                        // example "2 x Shirt".
                                        itemList.add(productsJson.getString("product_quantity") + " x " + productsJson.getString("product_name"));
                                    }
                                    order.setItemList(itemList);
                                    orderList.add(order);
                                }
                                itemRecyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                itemRecyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            itemRecyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        // Reached for both a filled and an emptied list, so the adapter always
                        // matches orderList after a status "1" reply.
                        orderAdapter.notifyDataSetChanged();
                    } else {
                        // For a status other than "1", orderList and the view visibility are left
                        // unchanged and only the error text is shown.
                        String error = status_.getString("errormsg");
                        toastManager.showErrorMessage(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
                // The dialog is hidden after the toast, so the screen is unblocked on any network
                // error.
                toastManager.showErrorMessage(error.getMessage());
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to order history url
                Map<String, String> params = new HashMap<>();
                params.put("controller", "order");
                params.put("action", "get_order_history");
                params.put("store_domain_name", DOMAIN);
                params.put("store_website_url", webUrl);
                params.put("store_id", STORE_ID);
                params.put("app_token", APP_TOKEN);
                params.put("customer_id", customerId);

                return params;
            }
        };
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a slide back toward the right; it is applied
        // when leaving by either the up arrow or the back button.
        this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Converts density-independent pixels to pixels and rounds the result, for example 8dp at
     * density 2.0 gives 16px.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so views inflated by this activity pass through
        // ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
