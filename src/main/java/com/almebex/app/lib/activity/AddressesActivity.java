/*
 * An abstract screen that lists the customer's saved addresses in a single-column list under a "My
 * Addresses" toolbar. onCreate sets up the toolbar and then bindActivity finds the count label and
 * sets up the RecyclerView. The static getAddressList posts a Volley form request with store and
 * customer parameters. When the reply has status "1", it refills the static addressList and
 * refreshes the static count label and adapter. These statics are shared across instances, so
 * addressAdapter and customerId must be set, and an activity created so txtAddresCount is bound,
 * before a reply arrives.
 */
package com.almebex.app.lib.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.AddressAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.model.Address;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AddressesActivity extends AppCompatActivity {

    private static final String TAG = AddressesActivity.class.getSimpleName();
    /**
     * Static so the static getAddressList and its anonymous callbacks can reach it without an
     * activity reference; they clear and refill it.
     */
    public static ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Not assigned in this class, yet the success path and the JSON-error path both call
     * notifyDataSetChanged on it, so it must be set before any reply arrives.
     */
    public static AddressAdapter addressAdapter;
    /**
     * customerId is read inside getParams, so the value it holds when Volley builds the request
     * body is the one sent.
     */
    public static String customerId, customerEmail;
    /**
     * Static so the static callbacks can update it. The JSON-error path also borrows its Context
     * for the Toast.
     */
    public static TextView txtAddresCount;
    public Context mContext;
    public Toolbar mToolbar;
    public CardView btnAddAddress;
    public RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);

        mContext = this;

        mToolbar = findViewById(R.id.toolbar);
        // Removes the default gap between the navigation icon and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("My Addresses");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after mContext is assigned, because dpToPx inside bindActivity reads resources
        // through mContext.
        bindActivity();

    }

    private void bindActivity() {

        btnAddAddress = findViewById(R.id.btnAddAddress);

        txtAddresCount = findViewById(R.id.txtAddresCount);

        mRecyclerView = findViewById(R.id.mRecyclerView);
        // Not fixed size, because the number of rows changes whenever a reply refills addressList.
        mRecyclerView.setHasFixedSize(false);
        // A grid with one span lays items out as a plain vertical list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The 8dp spacing is converted to pixels first; at a density of 2.0 that is 16 px.
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }


    /**
     * Returns at once; the reply is handled later in the Volley callbacks below. The result is
     * written into the static addressList, txtAddresCount and addressAdapter rather than returned.
     */
    public static void getAddressList(String baseUrl, final String storeDomain, final String storeWebsiteUrl, final String storeId, final String appToken) {

        // Tag used to cancel the request
        String tag_string_req = "req_login";


        StringRequest strReq = new StringRequest(Request.Method.POST,
                baseUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                JSONObject jObj = null;
                try {
                    // Expected shape: a "response" array whose first object holds "status", and a
                    // "data" array whose first object holds "success" and "customer_addresses".
                    jObj = new JSONObject(response);

                    // getJSONArray and getJSONObject throw JSONException if the key is missing or
                    // the array is empty; the catch below then shows the list and count as they
                    // stand, with the error.
                    JSONObject jsonresObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = jsonresObj.getString("status");
                    // Only the exact string "1" counts as success. Any other status leaves the
                    // list and the views unchanged.
                    if (status.equals("1")) {
                        JSONArray jsonarrObj = jObj.getJSONArray("data");
                        JSONObject jsondataObj = jsonarrObj.getJSONObject(0);
                        boolean success = jsondataObj.getBoolean("success");

                        // When success is false the list is not cleared, but the count and adapter
                        // below are still refreshed with the old entries.
                        if (success) {

                            // The list is cleared only once success is confirmed, so the old
                            // addresses stay visible until a good reply replaces them.
                            addressList.clear();
                            JSONArray attrArray = jsondataObj.getJSONArray("customer_addresses");
                            if (attrArray.length() > 0) {
                                for (int i = 0; i < attrArray.length(); i++) {
                                    JSONObject obj = attrArray.getJSONObject(i);
                                    Address add = new Address();

                                    // Every key is read with getString, so one missing field in
                                    // any address aborts the whole loop. Addresses already added
                                    // stay in the list, and the catch refreshes the count and
                                    // adapter.
                                    add.setId(obj.getString("id"));
                                    add.setAddressType(obj.getString("shipping_address_type_name"));
                                    add.setAddressTypeId(obj.getString("shipping_address_type_id"));
                                    add.setShipping_first_name(obj.getString("shipping_first_name"));
                                    add.setShipping_last_name(obj.getString("shipping_last_name"));
                                    add.setShipping_company_name(obj.getString("shipping_company_name"));
                                    add.setShipping_gstin(obj.getString("shipping_gstin"));
                                    add.setShipping_phone(obj.getString("shipping_phone"));
                                    add.setShipping_address(obj.getString("shipping_address"));
                                    add.setShipping_country_id(obj.getString("shipping_country_id"));
                                    add.setShipping_country(obj.getString("shipping_country"));
                                    add.setShipping_state_id(obj.getString("shipping_state_id"));
                                    add.setShipping_state_name(obj.getString("shipping_state"));
                                    add.setShipping_city_id(obj.getString("shipping_city_id"));
                                    add.setShipping_city_name(obj.getString("shipping_city"));
                                    add.setShipping_zip(obj.getString("shipping_postal_code"));

                                    String isDefault = obj.getString("is_default");
                                    // Only the exact string "0" leaves an address unselected. Any
                                    // other value, such as "1", marks it selected as the default.
                                    if (isDefault.equals("0"))
                                        add.setSelected(false);
                                    else
                                        add.setSelected(true);

                                    addressList.add(add);
                                }
                            }
                        }

                        // Shows the size without plural handling; three addresses gives "3 Saved
                        // Address".
                        txtAddresCount.setText(addressList.size() + " Saved Address");
                        addressAdapter.notifyDataSetChanged();
                    } else {
                        String errormsg = jsonresObj.getString("errormsg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the label and list even after a parse failure, so rows added
                    // before the exception still show.
                    txtAddresCount.setText(addressList.size() + " Saved Address");
                    addressAdapter.notifyDataSetChanged();
                    Toast.makeText(txtAddresCount.getContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. The list, count and adapter keep their
                // previous state and no message is shown.
                Log.e(TAG, "Orders Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "customer");
                params.put("action", "get_customer_addresses");
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", storeWebsiteUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                // customerId is static, so every pending request sends whatever value it holds
                // when its body is built.
                params.put("customer_id", customerId);

                Log.d("getCustomer", params.toString());

                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is turned off just above, so each call goes to the network. The request runs on
        // the shared queue under the tag set at the top.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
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
        // Uses a left-to-right slide, unlike the slide-down exit of the cart and review screens.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Converting dp to pixel
     */
    public int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density, and Math.round turns the float into
        // an int. For example, 8dp at density 2.75 gives 22.0, which becomes 22.
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context, so views inflated by this activity pass through ViewPump's
        // inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
