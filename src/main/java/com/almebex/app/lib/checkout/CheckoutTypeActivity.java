/*
 * Lets the shopper choose between home delivery and store pickup for the current cart, then opens
 * the matching checkout screen. onCreate reads the connection and storage settings passed by the
 * launching screen, opens the session preferences and the local database, and binds the views.
 * Each onResume posts the cart identifiers to the delivery-type endpoint with Volley, and the
 * reply fills the collapsible order summary and sets allowCheckout, deliveryId and pickUpId.
 * onClick reads those three fields to start CheckoutAddressActivity or CheckoutPickupActivity, or
 * to show a refusal toast; taps made before the reply arrives still see "0" and start nothing.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutTypeActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CheckoutTypeActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private RelativeLayout btnOrderSummary;
    private CardView btnCardHomeDelivery, btnCardStorePickUp;
    private Button btnHomeDelivery, btnStorePickUp;
    private Context mContext;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * All three start as "0", meaning unknown or unavailable; getPageData overwrites them from the
     * server, and onClick compares against "0", so a mode missing from the reply leaves its card
     * inert.
     */
    private String allowCheckout = "0", pickUpId = "0", deliveryId = "0";
    private String prefName, dbName, customerId, customerEmail;
    private LinearLayout layoutOrderSummary;
    //order summary section
    private RelativeLayout viewDiscount, viewTax, viewShipping;
    private TextView txtSubTotal, txtBundleDiscount, txtTax, txtShipping, txtAmount, txtShippingName, txtStorePickup, txtPickupDesc, txtDelivery, txtDeliveryDesc;
    /**
     * Filled only from intent extras in onCreate, and forwarded unchanged to the next checkout
     * screen.
     */
    public String mainUrl, domain, webUrl, storeId, token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_type);
        mContext = this;
        // The extras are read only when the launching intent carries a homeActivity extra;
        // otherwise every one of these fields stays null.
        if (getIntent().hasExtra("homeActivity")) {
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Delivery Type");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(mContext);
        // prefName and dbName must be read from the intent before this, because both the session
        // and the database handler are opened by those names.
        session = new SessionManager(mContext, prefName);
        // SqLite database handler
        db = new SQLiteHandler(mContext, dbName);
        // Fetching user details from sqlite
        HashMap<String, String> user = db.getUserDetails();
        // customerId is sent later as the customer_id request parameter in getPageData.
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");
        //bind views
        bindActivity();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        int id = v.getId();
        if (id == R.id.btnOrderSummary) {
            // Tapping the summary header toggles the breakdown between shown and collapsed; it
            // never builds an intent.
            if (layoutOrderSummary.getVisibility() == View.GONE) {
                layoutOrderSummary.setVisibility(View.VISIBLE);
            } else {
                layoutOrderSummary.setVisibility(View.GONE);
            }
        } else if (id == R.id.btnCardStorePickUp || id == R.id.btnStorePickUp) {
            if (!pickUpId.equals("0")) {
                intent = new Intent(mContext, CheckoutPickupActivity.class);
                intent.putExtra("deliveryModeId", pickUpId);
                // Every connection and storage extra is passed on so the next screen can reopen
                // the same session, database and endpoints.
                intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intent.putExtra("prefName", prefName);
                intent.putExtra("dbName", dbName);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("mainUrl", mainUrl);
                intent.putExtra("domain", domain);
                intent.putExtra("storeId", storeId);
                intent.putExtra("token", token);
            }
        } else if (id == R.id.btnCardHomeDelivery || id == R.id.btnHomeDelivery) {
            if (!deliveryId.equals("0")) {
                intent = new Intent(mContext, CheckoutAddressActivity.class);
                intent.putExtra("deliveryModeId", deliveryId);
                intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                intent.putExtra("prefName", prefName);
                intent.putExtra("dbName", dbName);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("mainUrl", mainUrl);
                intent.putExtra("domain", domain);
                intent.putExtra("storeId", storeId);
                intent.putExtra("token", token);
            }
        }
        // intent stays null when the chosen mode is not available, so nothing starts; nor does
        // it while the server does not allow checkout for this cart.
        if (intent != null && allowCheckout.equals("0")) {
            Toast.makeText(mContext, "Sorry, your cart cannot be checked out right now", Toast.LENGTH_LONG).show();
        } else if (intent != null) {
            startActivity(intent);
            // Slides forward; onBackPressed plays the mirrored pair when returning.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    /**
     * Both the card and the button inside it share this listener for each mode, so a tap on either
     * goes to the same branch in onClick.
     */
    private void bindActivity() {
        btnOrderSummary = findViewById(R.id.btnOrderSummary);
        btnOrderSummary.setOnClickListener(this);
        layoutOrderSummary = findViewById(R.id.layoutOrderSummary);
        btnCardStorePickUp = findViewById(R.id.btnCardStorePickUp);
        btnCardHomeDelivery = findViewById(R.id.btnCardHomeDelivery);
        btnCardHomeDelivery.setOnClickListener(this);
        btnCardStorePickUp.setOnClickListener(this);
        btnHomeDelivery = findViewById(R.id.btnHomeDelivery);
        btnStorePickUp = findViewById(R.id.btnStorePickUp);
        btnHomeDelivery.setOnClickListener(this);
        btnStorePickUp.setOnClickListener(this);
        //order summary
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtBundleDiscount = findViewById(R.id.txtBundleDiscount);
        txtTax = findViewById(R.id.txtTax);
        txtShipping = findViewById(R.id.txtShipping);
        txtAmount = findViewById(R.id.txtAmount);
        txtShippingName = findViewById(R.id.txtShippingName);
        viewDiscount = findViewById(R.id.viewDiscount);
        viewTax = findViewById(R.id.viewTax);
        viewShipping = findViewById(R.id.viewShipping);
        txtStorePickup = findViewById(R.id.txtStorePickup);
        txtPickupDesc = findViewById(R.id.txtPickupDesc);
        txtDelivery = findViewById(R.id.txtDelivery);
        txtDeliveryDesc = findViewById(R.id.txtDeliveryDesc);

    }

    /**
     * Loads the order summary and the store's delivery modes
     */
    private void getPageData() {
        pDialog.setMessage("Please Wait");
        showDialog();
        // The progress dialog is shown before the request is queued and hidden in both the success
        // and error listeners.
        StringRequest strReq = new StringRequest (
                Request.Method.POST, webUrl + AppConfig.DELIVERY_TYPE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "API Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The expected reply is response.success plus response.data, which holds
                    // order, allow_checkout and store_delivery_modes; a missing key throws
                    // JSONException, caught below, which can leave the screen partly filled.
                    JSONObject jsonResponse = jObj.getJSONObject("response");
                    boolean success = jsonResponse.getBoolean("success");
                    if (success) {
                        JSONObject dataObj = jsonResponse.getJSONObject("data");
                        JSONObject orderObj = dataObj.getJSONObject("order");
                        String currencyCode = orderObj.getString("currency_code");
                        txtAmount.setText(currencyCode + " " + orderObj.getString("total_payable_amount"));
                        txtSubTotal.setText(currencyCode + " " + orderObj.getString("total_order_amount"));
                        // optDouble yields NaN for a missing or non-numeric value, and NaN > 0 is
                        // false, so the discount row is hidden in that case as well as for 0.
                        if (orderObj.optDouble("total_discount") > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currencyCode + " " + orderObj.getString("total_discount"));
                        } else {
                            viewDiscount.setVisibility(View.GONE);
                        }

                        // Unlike discount and tax, the shipping row stays visible either way: a
                        // value of 0 or NaN shows "FREE", while for example 5.5 shows the currency
                        // code followed by the server's own string.
                        float totalShipping = (float) orderObj.optDouble("total_shipping");
                        txtShippingName.setText(orderObj.getString("shipping_option_name"));
                        if (totalShipping > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currencyCode + " " + orderObj.getString("total_shipping"));
                        } else {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText("FREE");
                        }

                        if (orderObj.optDouble("total_tax") > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currencyCode + " " + orderObj.getString("total_tax"));
                        } else {
                            viewTax.setVisibility(View.GONE);
                        }
                        // onClick treats only the exact string "0" as refusal; any other value,
                        // such as "1", lets checkout proceed.
                        allowCheckout = dataObj.getString("allow_checkout");
                        JSONArray deliveryModesArray = dataObj.getJSONArray("store_delivery_modes");

                        if (deliveryModesArray.length() > 0) {
                            for (int j = 0; j < deliveryModesArray.length(); j++) {
                                JSONObject deliveryModeObject = deliveryModesArray.getJSONObject(j);
                                // Id "2" fills the delivery card and "3" fills the pickup card;
                                // other ids are ignored, and if an id repeats, the later entry
                                // wins.
                                String deliveryModeId = deliveryModeObject.getString("delivery_mode_id"); // 2 for delivery & 3 for pick up
                                switch (deliveryModeId) {
                                    case "2":
                                        // The entry's own id, not its mode id, is what onClick
                                        // later sends as the deliveryModeId extra.
                                        deliveryId = deliveryModeObject.getString("id");
                                        txtDelivery.setText(deliveryModeObject.getString("delivery_mode_name"));
                                        txtDeliveryDesc.setText(deliveryModeObject.getString("delivery_mode_description"));
                                        break;
                                    case "3":
                                        pickUpId = deliveryModeObject.getString("id");
                                        txtStorePickup.setText(deliveryModeObject.getString("delivery_mode_name"));
                                        txtPickupDesc.setText(deliveryModeObject.getString("delivery_mode_description"));
                                        break;
                                }
                            }
                        }
                    } else {
                        // On success false the server's message is shown and the summary and mode
                        // fields keep their previous values.
                        String errorMsg = jsonResponse.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // The parse error text is shown to the user as well as printed to the log.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "API Error: " + error.getMessage());
                // Network or HTTP failures land here; the dialog is dismissed, so the screen stays
                // usable with whatever it last loaded.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to delivery type url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, so the session values are
                // read at send time rather than when the request is created.
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                Log.d("paramsget", params.toString());
                return params;
            }
        };

        // Caching is turned off so each onResume fetches fresh totals and modes.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_change_password");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the summary and the modes when the user comes back
        // from a later checkout step.
        getPageData();
    }

    private void showDialog() {
        // This guard makes a repeated call harmless when a previous load is still showing the
        // dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // This guard makes a second dismissal a no-op.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is routed through onBackPressed so it plays the same reverse
        // slide as the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the forward slide used in onClick.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
