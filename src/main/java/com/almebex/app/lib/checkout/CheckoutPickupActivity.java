/*
 * Runs the pickup step of checkout. Each time the screen resumes it loads the order totals, the
 * pickup stores and the saved shipping and billing details from the server. On Continue it posts
 * the whole order form and opens the payment screen. getPageData fills the price views, refills
 * addressList for the store adapter, and stores allowCheckout, customerAddressId and the shipping
 * and billing strings in fields, which updateCheckoutDetails later reads to build its request, so
 * a successful load must come first. Connection settings arrive as intent extras and live in
 * static fields, so later instances that are not given them keep the earlier values.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.StoreRadioAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.StoreAddress;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutPickupActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Log tag for the request and response logs below.
     */
    private static final String TAG = CheckoutPickupActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Index into addressList of the store sent as store_pickup_address_id. Each new screen starts
     * it at 0, the first store; each load sets it to the last entry flagged is_default, and if no
     * entry is flagged it keeps the index it held on this screen.
     */
    public static int addressPosition = 0;
    /**
     * Settings copied from the intent in onCreate only when the homeActivity extra is present.
     * Being static, they keep an earlier instance's values when a later one starts without that
     * extra, and they are forwarded as extras to the next screens.
     */
    public static String prefName;
    public static String dbName;
    public static String mainUrl;
    public static String webUrl;
    public static String domain;
    public static String storeId;
    public static String token;
    private SessionManager session;
    private ProgressDialog pDialog;
    private String customerId;
    private String customerEmail;
    private SQLiteHandler db;
    /**
     * Delivery mode id posted with both requests. "0" means none is chosen, which makes Continue
     * ask for a delivery type. Being static, it keeps its last value when an intent lacks the
     * extra.
     */
    public static String deliveryModeId = "0";

    /**
     * Set from allow_checkout on each successful load and to "0" on a failed one. Continue goes on
     * only when it is not "0", and any other string counts as allowed.
     */
    public static String allowCheckout = "0";
    /**
     * Customer address id from the last successful load. With "0", Continue opens the add-address
     * screen instead of posting the order; any other value is posted as
     * StoreOrder[customer_address_id].
     */
    public static String customerAddressId = "0";
    private Toolbar mToolbar;
    private Button btnContinue;

    //    Address search
    private EditText inputSearch;

    //Addresses
    private StoreRadioAdapter addressAdapter;
    private RecyclerView addressRecyclerView;
    /**
     * Pickup stores in server order, passed to the adapter when it is built. Every successful load
     * clears and refills this same object, and addressPosition indexes into it.
     */
    private ArrayList<StoreAddress> addressList = new ArrayList<>();

    //    Summery & Price Design
    private TextView txtAmount, txtShipping, txtSubTotal, txtBundleDiscount, txtTax, txtShippingName, txtTotalAmount;
    private RelativeLayout btnOrderSummary, viewDiscount, viewTax, viewShipping;
    private TextView btnPriceDetails;
    private LinearLayout layoutOrderSummary;

    //Shipping and billing details
    private String shipping_first_name, shipping_last_name, shipping_phone, shipping_email, shipping_address, shipping_company_name, shipping_gstin, shipping_country_id, shipping_country, shipping_state_id, shipping_state_name, shipping_city_id, shipping_city_name, shipping_zip, shipping_address_type_id;
    /**
     * Billing strings are copied from the Billing object on each successful load, with the email
     * taken from the local database. Like the shipping strings above, they stay null until a load
     * succeeds, and updateCheckoutDetails posts them as they are.
     */
    private String payment_first_name, payment_last_name, payment_phone, payment_email, payment_address, payment_country_id, payment_country, payment_state_id, payment_state_name, payment_city_id, payment_city_name, payment_zip;
    /**
     * Holds the message from the last failed page load and is shown when Continue is blocked with
     * a delivery mode chosen. It stays empty until such a failure arrives.
     */
    private String errorMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_pickup);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = CheckoutPickupActivity.this;
        // The delivery mode is overwritten only when the caller passed one; otherwise the static
        // value from an earlier instance stands.
        if (getIntent().hasExtra("deliveryModeId")){
            deliveryModeId = getIntent().getStringExtra("deliveryModeId");
        }
        // An index from an earlier visit may lie past the end of this visit's store list.
        addressPosition = 0;
        // The settings extras are read only when homeActivity is present; without it the static
        // values from before are reused by the session, the database and the URLs below.
        if (getIntent().hasExtra("homeActivity")){
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }
        mToolbar = findViewById(R.id.toolbar);
        // Removes the gap between the up arrow and the title.
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Pickup Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDialog = new ProgressDialog(mContext);
        // Built after the extras are read, since SessionManager and SQLiteHandler take the names
        // set there.
        session = new SessionManager(mContext, prefName);
        //sqlite
        db = new SQLiteHandler(mContext, dbName);
        // Customer id and email come from the locally stored user row. The id is posted with both
        // requests, and the email replaces the shipping and billing email for the order.
        HashMap<String, String> user = db.getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");
        // getPageData is not called here; it runs from onResume, after these views and the adapter
        // exist.
        bindActivity();
    }

    private void bindActivity()
    {
        inputSearch= findViewById(R.id.inputSearch);
        // Each text change passes the full text to the adapter's filter. The watcher uses
        // addressAdapter, which is assigned further down this method, before any typing can
        // happen.
        inputSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                addressAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        btnOrderSummary = findViewById(R.id.btnOrderSummary);
        btnOrderSummary.setOnClickListener(this);
        layoutOrderSummary = findViewById(R.id.layoutOrderSummary);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtBundleDiscount = findViewById(R.id.txtBundleDiscount);
        txtTax = findViewById(R.id.txtTax);
        txtShipping = findViewById(R.id.txtShipping);
        txtAmount = findViewById(R.id.txtAmount);
        txtShippingName = findViewById(R.id.txtShippingName);
        viewDiscount = findViewById(R.id.viewDiscount);
        viewTax = findViewById(R.id.viewTax);
        viewShipping = findViewById(R.id.viewShipping);
        txtTotalAmount = findViewById(R.id.txtTotalAmount);
        btnPriceDetails = findViewById(R.id.btnPriceDetails);
        btnPriceDetails.setOnClickListener(this);

        //Addresses
        addressRecyclerView = findViewById(R.id.addressRecyclerView);
        addressAdapter = new StoreRadioAdapter(mContext, addressList);
        addressRecyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        addressRecyclerView.setLayoutManager(linearLayoutManager);
        // One column, with 8 dp of spacing converted to pixels for this screen's density.
        addressRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        addressRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Attached before any load, so notifyDataSetChanged in getPageData redraws the list.
        addressRecyclerView.setAdapter(addressAdapter);

        btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);

    }

    public void onClick(View view)
    {
        int viewId = view.getId();
        // Price details only opens the summary, while the summary header toggles it open and
        // closed.
        if (viewId == R.id.btnPriceDetails) {
            layoutOrderSummary.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.btnOrderSummary) {
            if (layoutOrderSummary.getVisibility() == View.GONE) {
                layoutOrderSummary.setVisibility(View.VISIBLE);
            } else {
                layoutOrderSummary.setVisibility(View.GONE);
            }
        } else if (viewId == R.id.btnContinue) {
            // Checks run in this order: a missing delivery mode or a blocked checkout stops here,
            // then an empty store list, then a missing customer address. With deliveryModeId "0"
            // the toast asks for a delivery type even if checkout is allowed; with a mode chosen
            // and allowCheckout "0" it shows errorMessage.
            if (allowCheckout.equals("0") || deliveryModeId.equals("0")){
                Toast.makeText(mContext, deliveryModeId.equals("0") ? "Please select a delivery type" : errorMessage,Toast.LENGTH_LONG).show();
            }else if (addressList.size() > 0){
                if (customerAddressId.equals("0")) {
                    Intent intent = new Intent(mContext, CheckoutAddAddressActivity.class);
                    intent.putExtra("prefName", prefName);
                    intent.putExtra("dbName", dbName);
                    intent.putExtra("webUrl", webUrl);
                    intent.putExtra("mainUrl", mainUrl);
                    intent.putExtra("domain", domain);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("isDefault", true);
                    intent.putExtra("token", token);
                    // When the user comes back, onResume runs getPageData again, which refreshes
                    // customerAddressId from the server.
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                } else {
                    updateCheckoutDetails();
                }
            }else {
                // Reached when checkout is allowed and a delivery mode is set, but the last
                // successful load returned no stores.
                Toast.makeText(mContext, "Sorry, Currently we are not serviceable in your selected city",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow goes through onBackPressed so it gets the same slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing, and replaces the default exit animation.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views inflated by this activity pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    public int dpToPx(int dp) {
        // Needs mContext, so it must not run before onCreate sets it. Example: 8 dp at density 2.0
        // gives 16 px, and at 1.5 gives 12 px after rounding.
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloads on every resume: the first one after onCreate and each return from the
        // add-address or payment screen. This way the totals, stores and addresses follow changes
        // made on the server.
        getPageData();
    }

    private void getPageData()
    {
        // The dialog stays up until a response or an error arrives; both listeners hide it.
        pDialog.setMessage("Please Wait");
        showDialog();

            // Volley delivers both listeners on the main thread, so they can update views
            // directly.
            StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.DELIVERY_ADDRESS, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "API Response: " + response.toString());
                    hideDialog();

                    try {
                        JSONObject jObj = new JSONObject(response);
                        jObj = jObj.getJSONObject("response");
                        // This holds the "success" flag, and false is
                        // treated as failure.
                        boolean success = jObj.getBoolean("success");
                        // The list is emptied before the success check. A successful response with
                        // an empty store_addresses array therefore leaves addressList empty, and
                        // Continue then shows the not-serviceable message.
                        addressList.clear();
                        // Check for error node in json
                        if (!success) {
                            // Error in API call
                            String errorMsg = jObj.getString("message");
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            // Blocks Continue and keeps the server's message for the toast
                            // Continue shows.
                            allowCheckout = "0";
                            errorMessage = jObj.getString("message");
                        } else {
                            jObj = jObj.getJSONObject("data");
                            JSONObject order = jObj.getJSONObject("order");
                            String currencyCode = order.getString("currency_code");
                            txtAmount.setText(currencyCode+" "+order.getString("total_payable_amount"));
                            txtTotalAmount.setText(currencyCode+" "+order.getString("total_payable_amount"));
                            txtSubTotal.setText(currencyCode+" "+order.getString("total_order_amount"));
                            // optDouble returns NaN for a missing or non-numeric total_discount,
                            // and NaN > 0 is false, so the row is hidden then. For example,
                            // "12.50" shows it and "0" hides it.
                            if (order.optDouble("total_discount") > 0.00f) {
                                viewDiscount.setVisibility(View.VISIBLE);
                                txtBundleDiscount.setText(currencyCode+" "+order.getString("total_discount"));
                            } else {
                                viewDiscount.setVisibility(View.GONE);
                            }
                            // The shipping row is shown in both branches. Zero, a negative value
                            // or NaN shows FREE; for example, "0.00" gives FREE and "40" gives the
                            // currency code followed by 40.
                            float totalShipping = (float) order.optDouble("total_shipping");
                            txtShippingName.setText(order.getString("shipping_option_name"));
                            if (totalShipping > 0.00f) {
                                viewShipping.setVisibility(View.VISIBLE);
                                txtShipping.setText(currencyCode+" "+order.getString("total_shipping"));
                            } else {
                                viewShipping.setVisibility(View.VISIBLE);
                                txtShipping.setText("FREE");
                            }
                            // Tax follows the discount rule: the row is shown only for a value
                            // above zero.
                            if (order.optDouble("total_tax") > 0.00f) {
                                viewTax.setVisibility(View.VISIBLE);
                                txtTax.setText(currencyCode+" "+order.getString("total_tax"));
                            } else {
                                viewTax.setVisibility(View.GONE);
                            }

                            //StoreAddresses
                            //allow_checkout
                            allowCheckout = jObj.getString("allow_checkout");
                            // allowCheckout and customerAddressId are set before the stores and
                            // details are parsed. A JSONException further down therefore still
                            // leaves these new values in place.
                            customerAddressId = jObj.getString("customer_address_id");
                            JSONArray checkoutAddresses = jObj.getJSONArray("store_addresses");
                            // With zero stores, the selection and the notify below are skipped.
                            if (checkoutAddresses.length() > 0) {
                                for (int i = 0; i < checkoutAddresses.length(); i++) {
                                    JSONObject checkoutAddress = checkoutAddresses.getJSONObject(i);
                                    StoreAddress objAddress = new StoreAddress();
                                    objAddress.setId(checkoutAddress.getString("id"));
                                    objAddress.setStoreName(checkoutAddress.getString("store_name"));
                                    objAddress.setPhone(checkoutAddress.getString("contact_no"));
                                    objAddress.setAddress(checkoutAddress.getString("address"));
                                    objAddress.setCountry(checkoutAddress.getString("country_name"));
                                    objAddress.setState(checkoutAddress.getString("state_name"));
                                    objAddress.setCity(checkoutAddress.getString("city_name"));
                                    objAddress.setZip(checkoutAddress.getString("pincode"));
                                    objAddress.setLatitude(checkoutAddress.getString("latitude"));
                                    objAddress.setLongitude(checkoutAddress.getString("longitude"));
                                    // Any is_default other than "0" marks a default store, and
                                    // with several flagged the last one wins. For example, flags
                                    // "0","1","1" set addressPosition to 2.
                                    if (checkoutAddress.getString("is_default").equals("0")) {
                                        objAddress.setDefault(false);
                                    } else {
                                        addressPosition = i;
                                        objAddress.setDefault(true);
                                    }
                                    addressList.add(objAddress);
                                }
                                // The checked row is the store that Continue sends.
                                addressAdapter.mSelectedItem = addressPosition;
                                // Redraws the rows from the refilled list with the checked row
                                // applied.
                                addressAdapter.notifyDataSetChanged();
                            }

                            //Shipping
                            JSONObject shipping = jObj.getJSONObject("Shipping");
                            // A missing key here throws JSONException, and the fields not yet read
                            // keep their values from the previous load, or null.
                            shipping_first_name = shipping.getString("shipping_first_name");
                            shipping_last_name = shipping.getString("shipping_last_name");
                            shipping_phone = shipping.getString("shipping_phone");
                            // The email comes from the local database, not from the Shipping
                            // object.
                            shipping_email = customerEmail;
                            shipping_address = shipping.getString("shipping_address");
                            shipping_company_name = shipping.getString("shipping_company_name");
                            shipping_gstin = shipping.getString("shipping_gstin");
                            shipping_country_id = shipping.getString("shipping_country_id");
                            shipping_country = shipping.getString("shipping_country_name");
                            shipping_state_id = shipping.getString("shipping_state_id");
                            shipping_state_name = shipping.getString("shipping_state_name");
                            shipping_city_id = shipping.getString("shipping_city_id");
                            shipping_city_name = shipping.getString("shipping_city_name");
                            shipping_zip = shipping.getString("shipping_zip");
                            shipping_address_type_id = shipping.getString("shipping_address_type_id");

                            //Billing
                            JSONObject payment = jObj.getJSONObject("Billing");
                            payment_first_name = payment.getString("payment_first_name");
                            payment_last_name = payment.getString("payment_last_name");
                            payment_phone = payment.getString("payment_phone");
                            payment_email = customerEmail;
                            payment_address = payment.getString("payment_address");
                            payment_country_id = payment.getString("payment_country_id");
                            payment_country = payment.getString("payment_country_name");
                            payment_state_id = payment.getString("payment_state_id");
                            payment_state_name = payment.getString("payment_state_name");
                            payment_city_id = payment.getString("payment_city_id");
                            payment_city_name = payment.getString("payment_city_name");
                            payment_zip = payment.getString("payment_zip");
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        // Values applied before the failing key stay in effect, so totals, flags
                        // and stores can be new while later fields are old.
                        Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or HTTP error nothing is cleared; the flags, stores and details
                    // keep the values of the previous load.
                    Log.e(TAG, "API Error: " + error.getMessage());

                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to API url
                    Map<String, String> params = new HashMap<String, String>();
                    // customer_address_id is posted as "0" here, and the id that Continue later
                    // uses comes from the response.
                    params.put("customer_id",customerId);
                    params.put("session_id",session.getCartSessionId());
                    params.put("order_id",session.getCartOrderId());
                    params.put("currency_id",session.getCurrencyId());
                    params.put("store_delivery_mode_id",deliveryModeId);
                    params.put("customer_address_id","0");

                    Log.d("paramsget", params.toString());
                    return params;
                }

            };

            // Disable response caching
            strReq.setShouldCache(false);

            // Adding String request to request queue
            AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    private void showDialog()
    {
        // The isShowing checks make a second show or hide call do nothing.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog()
    {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void updateCheckoutDetails()
    {
        pDialog.setMessage("Please Wait");
        showDialog();

        // Posts the full order form to the checkout-update path. Success opens the payment screen
        // with the payable amount, while failure only shows a toast and the user stays here.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.CHECKOUT_UPDATE_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "CheckOut Response: " + response.toString());
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    jObj = jObj.getJSONObject("response");

                    // Check for error node in json
                    boolean success = jObj.getBoolean("success");

                    if (!success) {
                        // Error in API call. Get the error message
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        jObj = jObj.getJSONObject("data");
                        JSONObject order = jObj.getJSONObject("order");
                        // For example, currency_code "USD" and total_payable_amount "499.00" give
                        // "USD 499.00".
                        String payAmount = order.getString("currency_code")+" "+order.getString("total_payable_amount");
                        Intent checkoutPayment = new Intent(mContext, CheckoutPaymentActivity.class);
                        checkoutPayment.putExtra("payAmount", payAmount);
                        // getStringExtra returns null when this screen was opened without
                        // homeActivity, and that null is forwarded.
                        checkoutPayment.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                        checkoutPayment.putExtra("prefName", prefName);
                        checkoutPayment.putExtra("dbName", dbName);
                        checkoutPayment.putExtra("webUrl", webUrl);
                        checkoutPayment.putExtra("mainUrl", mainUrl);
                        checkoutPayment.putExtra("domain", domain);
                        checkoutPayment.putExtra("storeId", storeId);
                        checkoutPayment.putExtra("token", token);
                        startActivity(checkoutPayment);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Checkout Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to checkout update url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it writes the request body, so these reads see the
                // fields as they are at send time.
                params.put("customer_id",customerId);
                params.put("session_id",session.getCartSessionId());
                params.put("order_id",session.getCartOrderId());
                params.put("currency_id",session.getCurrencyId());
                // Fixed values sent with every checkout update.
                params.put("StoreOrder[checkout_via]","1");
                params.put("StoreOrder[is_agree_terms]","1");
                params.put("StoreOrder[subscribe]","0");
                params.put("StoreOrder[store_delivery_mode_id]",deliveryModeId);
                params.put("StoreOrder[customer_address_id]",customerAddressId);
                // Sends the store at addressPosition. The list is non-empty at click time, because
                // Continue checks its size before calling this method.
                params.put("StoreOrder[store_pickup_address_id]",addressList.get(addressPosition).getId());

                //Shipping
                params.put("StoreOrder[shipping_first_name]",shipping_first_name);
                params.put("StoreOrder[shipping_last_name]",shipping_last_name);
                params.put("StoreOrder[shipping_email]",shipping_email);
                params.put("StoreOrder[shipping_company_name]",shipping_company_name);
                params.put("StoreOrder[shipping_gstin]",shipping_gstin);
                params.put("StoreOrder[shipping_phone]",shipping_phone);
                params.put("StoreOrder[shipping_address]",shipping_address);
                params.put("StoreOrder[shipping_country_id]",shipping_country_id);
                params.put("StoreOrder[shipping_state_id]",shipping_state_id);
                params.put("StoreOrder[shipping_state_name]",shipping_state_name);
                params.put("StoreOrder[shipping_city_id]",shipping_city_id);
                params.put("StoreOrder[shipping_city_name]",shipping_city_name);
                params.put("StoreOrder[shipping_zip]",shipping_zip);
                params.put("StoreOrder[shipping_address_type_id]",shipping_address_type_id);

                //Payment
                params.put("StoreOrder[payment_first_name]",payment_first_name);
                params.put("StoreOrder[payment_last_name]",payment_last_name);
                params.put("StoreOrder[payment_email]",payment_email);
                params.put("StoreOrder[payment_phone]",payment_phone);
                params.put("StoreOrder[payment_address]",payment_address);
                params.put("StoreOrder[payment_country_id]",payment_country_id);
                params.put("StoreOrder[payment_state_id]",payment_state_id);
                params.put("StoreOrder[payment_state_name]",payment_state_name);
                params.put("StoreOrder[payment_city_id]",payment_city_id);
                params.put("StoreOrder[payment_city_name]",payment_city_name);
                params.put("StoreOrder[payment_zip]",payment_zip);
                // Fixed value sent with every checkout update.
                params.put("StoreOrder[default_address_id]","1");

                Log.d("checkparams", params.toString());
                return params;
            }

        };

        // Disable response caching
        strReq.setShouldCache(false);

        // Adding String request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

}
