/*
 * Runs the delivery-address step of checkout. On every resume it posts to the store's
 * delivery_address path for the order total, whether checkout is allowed and the customer's saved
 * addresses, and lists those addresses with a radio choice. Add Address, or Continue while the
 * list is empty, opens the add-address form. Otherwise Continue submits the chosen address as both
 * shipping and billing address to checkout_update_data and, on success, opens the payment screen
 * with the new total. Store settings are held in static fields, are filled from the intent only
 * when it carries 'homeActivity', and are passed on to every screen this one opens.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.AddressRadioAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Address;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home-delivery step: lists the customer's addresses to choose one, with edit and add, then
 * submits the order with the chosen address and moves on to payment.
 */
public class CheckoutAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CheckoutAddressActivity.class.getSimpleName();
    /**
     * Static so that AddressRadioAdapter's edit button can pass them on to the edit screen.
     */
    public static String prefName, dbName, webUrl, mainUrl, domain, storeId, token;
    /**
     * '0' means no delivery type is chosen. Because the field is static, a value from an earlier
     * launch stays when the intent has no 'deliveryModeId'.
     */
    public static String deliveryModeId = "0";
    /**
     * allowCheckout holds the server's allow_checkout value and blocks Continue while it is '0';
     * errorMessage is the server's reason, shown at that point. Both block until the first
     * successful reply arrives.
     */
    private String allowCheckout = "0", errorMessage = "";
    private Context mContext;
    private SessionManager session;
    private ProgressDialog pDialog;
    private String customerId, customerEmail;
    private TextView txtAmount;
    /**
     * The adapter's mSelectedItem indexes addressList and decides which address Continue submits.
     */
    private AddressRadioAdapter addressAdapter;
    private RecyclerView addressRecyclerView;
    /**
     * The adapter is given this same list, so clearing and refilling it in place, followed by
     * notifyDataSetChanged, is how the rows change.
     */
    private ArrayList<Address> addressList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_address);
        mContext = this;
        if (getIntent().hasExtra("deliveryModeId")) {
            deliveryModeId = getIntent().getStringExtra("deliveryModeId");
        }
        // Only a launch carrying 'homeActivity' replaces the static store settings; any other
        // launch keeps those of the earlier one.
        if (getIntent().hasExtra("homeActivity")) {
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Select Delivery Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(mContext);
        // Created after the statics are set, because it takes prefName; it supplies the cart
        // session, order and currency ids for both requests.
        session = new SessionManager(mContext, prefName);
        HashMap<String, String> user = new SQLiteHandler(mContext, dbName).getUserDetails();
        customerId = user.get("customerId");
        customerEmail = user.get("customerEmail");

        txtAmount = findViewById(R.id.txtAmount);
        addressRecyclerView = findViewById(R.id.addressRecyclerView);
        addressAdapter = new AddressRadioAdapter(mContext, addressList);
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        addressRecyclerView.setAdapter(addressAdapter);
        findViewById(R.id.btnAddAddress).setOnClickListener(this);
        findViewById(R.id.btnContinue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnAddAddress || (view.getId() == R.id.btnContinue && addressList.isEmpty())) {
            // With no address on file, Continue asks for one first, as the pickup step does.
            Intent intent = new Intent(mContext, CheckoutAddAddressActivity.class);
            intent.putExtra("dbName", dbName);
            intent.putExtra("webUrl", webUrl);
            intent.putExtra("mainUrl", mainUrl);
            intent.putExtra("domain", domain);
            intent.putExtra("storeId", storeId);
            // The first address saved becomes the default: isDefault is true only while the list
            // is empty, and the form then sends is_default '1'.
            intent.putExtra("isDefault", addressList.isEmpty());
            intent.putExtra("token", token);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        } else if (view.getId() == R.id.btnContinue) {
            // Two checks block Continue, and the missing delivery type is reported first. For
            // example, deliveryModeId '0' with allowCheckout '0' shows 'Please select a delivery
            // type'; deliveryModeId '3' with allowCheckout '0' shows the server's errorMessage.
            if (allowCheckout.equals("0") || deliveryModeId.equals("0")) {
                Toast.makeText(mContext, deliveryModeId.equals("0") ? "Please select a delivery type" : errorMessage, Toast.LENGTH_LONG).show();
            } else {
                // The list is not empty here, because the empty case opened the form above; the
                // radio's row is the address that is submitted.
                updateCheckoutDetails(addressList.get(addressAdapter.mSelectedItem));
            }
        }
    }

    /**
     * Reloads on every resume, so an address added or edited meanwhile is listed; the chosen one
     * stays chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getPageData();
    }

    /**
     * Fetches the payable amount and the customer's addresses for the cart and delivery mode.
     */
    private void getPageData() {
        // Captures the current choice before the reload ('0' when nothing is listed) and sends it
        // as customer_address_id. The reply's own customer_address_id then picks the radio row.
        final String chosenId = addressList.isEmpty() ? "0" : addressList.get(addressAdapter.mSelectedItem).getId();
        pDialog.setMessage("Please Wait");
        showDialog();
        // Posts to the store's web URL plus the delivery_address path, not to mainUrl.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.DELIVERY_ADDRESS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "API Response: " + response);
                hideDialog();
                try {
                    // This reply's envelope differs from that of the main-URL API: 'response' is
                    // an object with a boolean 'success' and, on success, a 'data' object.
                    JSONObject jObj = new JSONObject(response).getJSONObject("response");
                    if (!jObj.getBoolean("success")) {
                        // A refusal blocks Continue and leaves the earlier list and total on
                        // screen.
                        allowCheckout = "0";
                        errorMessage = jObj.getString("message");
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        return;
                    }
                    jObj = jObj.getJSONObject("data");
                    JSONObject order = jObj.getJSONObject("order");
                    // For example, currency_code 'INR' and total_payable_amount '450.00' show 'INR
                    // 450.00'.
                    txtAmount.setText(order.getString("currency_code") + " " + order.getString("total_payable_amount"));
                    allowCheckout = jObj.getString("allow_checkout");
                    String customerAddressId = jObj.getString("customer_address_id");
                    addressList.clear();
                    // Reset before the loop, so if no address id matches customer_address_id, the
                    // first row is checked.
                    addressAdapter.mSelectedItem = 0;
                    JSONArray addresses = jObj.getJSONArray("customer_addresses");
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject obj = addresses.getJSONObject(i);
                        Address add = new Address();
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
                        // The address book keeps one address per entry, which bills as it ships.
                        add.setPayment_first_name(add.getShipping_first_name());
                        add.setPayment_last_name(add.getShipping_last_name());
                        add.setPayment_phone(add.getShipping_phone());
                        add.setPayment_address(add.getShipping_address());
                        add.setPayment_country_id(add.getShipping_country_id());
                        add.setPayment_country(add.getShipping_country());
                        add.setPayment_state_id(add.getShipping_state_id());
                        add.setPayment_state_name(add.getShipping_state_name());
                        add.setPayment_city_id(add.getShipping_city_id());
                        add.setPayment_city_name(add.getShipping_city_name());
                        add.setPayment_zip(add.getShipping_zip());
                        // Any is_default value other than '0' marks the address as the default.
                        add.setSelected(!obj.getString("is_default").equals("0"));
                        // If ids repeat, the last matching row gets the radio.
                        if (add.getId().equals(customerAddressId)) {
                            addressAdapter.mSelectedItem = i;
                        }
                        addressList.add(add);
                    }
                    // A single full refresh after the loop, because rows may have been removed,
                    // added and reselected all at once.
                    addressAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // Any missing key or wrong type in the reply lands here and is reported in a
                    // toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "API Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The same cart identifiers as the submit below, so the total and the address list
                // match the order being checked out.
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("store_delivery_mode_id", deliveryModeId);
                params.put("customer_address_id", chosenId);
                return params;
            }
        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_delivery_address");
    }

    /**
     * Submits the order with the delivery mode and the chosen address as shipping and billing
     * address, then moves on to payment with the payable amount.
     */
    private void updateCheckoutDetails(final Address address) {
        pDialog.setMessage("Please Wait");
        showDialog();
        // Posts to the store's web URL plus the checkout_update_data path.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.CHECKOUT_UPDATE_DATA, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "CheckOut Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response).getJSONObject("response");
                    if (!jObj.getBoolean("success")) {
                        // On refusal the screen stays as it is and shows the server's message.
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The returned order gives the total for the payment screen, in the same 'code
                    // amount' form as txtAmount here.
                    JSONObject order = jObj.getJSONObject("data").getJSONObject("order");
                    Intent checkoutPayment = new Intent(mContext, CheckoutPaymentActivity.class);
                    checkoutPayment.putExtra("payAmount", order.getString("currency_code") + " " + order.getString("total_payable_amount"));
                    // Forwarded as received; the payment screen reads the store settings from its
                    // intent only when this extra is present.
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
                } catch (JSONException e) {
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                params.put("StoreOrder[checkout_via]", "1");
                params.put("StoreOrder[is_agree_terms]", "1");
                params.put("StoreOrder[subscribe]", "0");
                // The delivery type chosen earlier; Continue never reaches this request while it
                // is '0'.
                params.put("StoreOrder[store_delivery_mode_id]", deliveryModeId);
                params.put("StoreOrder[customer_address_id]", address.getId());
                // The customer's email from the local database is sent as both the shipping and
                // the payment email.
                params.put("StoreOrder[shipping_email]", customerEmail);
                params.put("StoreOrder[shipping_company_name]", address.getShipping_company_name());
                params.put("StoreOrder[shipping_gstin]", address.getShipping_gstin());
                params.put("StoreOrder[shipping_address_type_id]", address.getAddressTypeId());
                // The shipping and payment blocks both come from one Address, whose payment values
                // getPageData copied from its shipping values, so the two blocks carry the same
                // data.
                putAddress(params, "shipping", address.getShipping_first_name(), address.getShipping_last_name(), address.getShipping_phone(),
                        address.getShipping_address(), address.getShipping_country_id(), address.getShipping_state_id(), address.getShipping_state_name(),
                        address.getShipping_city_id(), address.getShipping_city_name(), address.getShipping_zip());
                params.put("StoreOrder[payment_email]", customerEmail);
                putAddress(params, "payment", address.getPayment_first_name(), address.getPayment_last_name(), address.getPayment_phone(),
                        address.getPayment_address(), address.getPayment_country_id(), address.getPayment_state_id(), address.getPayment_state_name(),
                        address.getPayment_city_id(), address.getPayment_city_name(), address.getPayment_zip());
                return params;
            }
        };
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_checkout_update");
    }

    /**
     * The StoreOrder fields of one address, prefix "shipping" or "payment".
     */
    private static void putAddress(Map<String, String> params, String prefix, String firstName, String lastName, String phone, String address,
                                   String countryId, String stateId, String stateName, String cityId, String cityName, String zip) {
        // For example, the prefix 'payment' writes ten keys, from StoreOrder[payment_first_name]
        // through StoreOrder[payment_zip].
        params.put("StoreOrder[" + prefix + "_first_name]", firstName);
        params.put("StoreOrder[" + prefix + "_last_name]", lastName);
        params.put("StoreOrder[" + prefix + "_phone]", phone);
        params.put("StoreOrder[" + prefix + "_address]", address);
        params.put("StoreOrder[" + prefix + "_country_id]", countryId);
        params.put("StoreOrder[" + prefix + "_state_id]", stateId);
        params.put("StoreOrder[" + prefix + "_state_name]", stateName);
        params.put("StoreOrder[" + prefix + "_city_id]", cityId);
        params.put("StoreOrder[" + prefix + "_city_name]", cityName);
        params.put("StoreOrder[" + prefix + "_zip]", zip);
    }

    private void showDialog() {
        // Checked so a dialog already shown by another request still in flight is not shown again.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Checked so a reply arriving after the dialog was already hidden does nothing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow takes the same path as Back, including its animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides left to right, the reverse of the right-to-left slide used when moving forward to
        // payment.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
