/*
 * Shows an address form and checks that every field is filled. It then posts the fields as a
 * customer action to the store's main URL and closes itself on success. Store details and the
 * token arrive as intent extras, and the customer id comes from the local user database named by
 * dbName. A subclass changes the action through saveAction and adds fields through putParams;
 * storeParams builds the common part, and getParams fills in the form when the request is sent. A
 * status of '1' in the first entry of the reply's 'response' array means success.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The address form at checkout: saves a new address to the customer's address book at the store
 * and returns. CheckoutUpdateAddressActivity edits an existing one with the same form.
 */
public class CheckoutAddAddressActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = CheckoutAddAddressActivity.class.getSimpleName();
    protected String dbName, webUrl, mainUrl, domain, storeId, token, customerId;
    /**
     * Sent as shipping_address_type_id with every save; it is protected, so a subclass may replace
     * it.
     */
    protected String addressTypeId = "1";
    protected EditText inputFirstName, inputLastName, inputPhone, inputAddress, inputCity, inputState, inputCountry, inputZip;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_add_address);
        dbName = getIntent().getStringExtra("dbName");
        webUrl = getIntent().getStringExtra("webUrl");
        mainUrl = getIntent().getStringExtra("mainUrl");
        domain = getIntent().getStringExtra("domain");
        storeId = getIntent().getStringExtra("storeId");
        token = getIntent().getStringExtra("token");
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Add Address");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(this);
        // Read once at creation and sent with every save through storeParams.
        customerId = new SQLiteHandler(this, dbName).getUserDetails().get("customerId");

        inputFirstName = findViewById(R.id.inputFirstName);
        inputLastName = findViewById(R.id.inputLastName);
        inputPhone = findViewById(R.id.inputPhone);
        inputAddress = findViewById(R.id.inputAddress);
        inputCity = findViewById(R.id.inputCity);
        inputState = findViewById(R.id.inputState);
        inputCountry = findViewById(R.id.inputCountry);
        inputZip = findViewById(R.id.inputZip);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every field is required: the first empty one is marked and nothing is sent.
        for (EditText input : new EditText[]{inputFirstName, inputLastName, inputPhone, inputAddress, inputCity, inputState, inputCountry, inputZip}) {
            if (input.getText().toString().trim().isEmpty()) {
                // The field's hint doubles as its label in the error: a hint of 'City' shows 'City
                // is required'.
                input.setError(input.getHint() + " is required");
                input.requestFocus();
                return;
            }
        }
        // Reached only when all eight fields hold non-blank text.
        saveAddress();
    }

    /**
     * The customer action that saves the form.
     */
    protected String saveAction() {
        // The returned value becomes the 'action' field through storeParams; a subclass overrides
        // this method to send a different action.
        return "add_customer_address";
    }

    /**
     * The request's fields besides the form's; a new address becomes the default when the caller
     * asks so with "isDefault".
     */
    protected void putParams(Map<String, String> params) {
        // Called last in getParams, so a subclass's puts overwrite any field set before it. Here
        // an isDefault extra of true sends '1', and an absent or false extra sends '0'.
        params.put("is_default", getIntent().getBooleanExtra("isDefault", false) ? "1" : "0");
    }

    private void saveAddress() {
        // The dialog is shown before the request is queued and is dismissed in both the success
        // and the error listener.
        pDialog.setMessage("Saving...");
        pDialog.show();
        // The body is built by getParams when Volley sends the request, so the form values are
        // read at sending time, not at the click.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Address Response: " + response);
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The status is in the first element of the 'response' array; a missing key
                    // throws JSONException, which the catch below turns into a toast.
                    JSONObject status = jObj.getJSONArray("response").getJSONObject(0);
                    if (status.getString("status").equals("1")) {
                        // On success the toast shows the message from the first 'data' entry, and
                        // the screen closes with the same slide-down animation that Back uses.
                        Toast.makeText(getApplicationContext(), jObj.getJSONArray("data").getJSONObject(0).getString("message"), Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                    } else {
                        // On a refused save the form stays open with its values, so the user can
                        // correct them and save again.
                        Toast.makeText(getApplicationContext(), status.getString("errormsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Address Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Common fields go in first, then the trimmed form fields, then putParams, so a
                // later put wins on a repeated key.
                Map<String, String> params = storeParams(saveAction());
                params.put("shipping_first_name", inputFirstName.getText().toString().trim());
                params.put("shipping_last_name", inputLastName.getText().toString().trim());
                params.put("shipping_phone", inputPhone.getText().toString().trim());
                params.put("shipping_address", inputAddress.getText().toString().trim());
                params.put("shipping_city", inputCity.getText().toString().trim());
                params.put("shipping_state", inputState.getText().toString().trim());
                params.put("shipping_country", inputCountry.getText().toString().trim());
                params.put("shipping_postal_code", inputZip.getText().toString().trim());
                params.put("shipping_address_type_id", addressTypeId);
                putParams(params);
                return params;
            }
        };
        strReq.setShouldCache(false);
        // The tag 'req_save_address' marks this request on the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_save_address");
    }

    /**
     * The fields every customer action of the store's API takes.
     */
    protected Map<String, String> storeParams(String action) {
        // A fresh map on each call, with the controller fixed to 'customer'; the caller adds its
        // own fields to the returned map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("controller", "customer");
        params.put("action", action);
        params.put("store_domain_name", domain);
        params.put("store_website_url", webUrl);
        params.put("store_id", storeId);
        params.put("app_token", token);
        params.put("customer_id", customerId);
        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow runs the same path as Back, including the slide-down exit
            // animation.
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

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
