/*
 * Reuses the add-address form to edit one saved address. On creation it reads the address id from
 * the intent, posts a get_customer_addresses request to the store and copies the matching entry
 * into the inherited form fields and addressTypeId. The saveAction and putParams overrides give
 * the parent class the update action name and a customer_address_id parameter.
 */
package com.almebex.app.lib.checkout;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.app.AppController;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the address given by the "addressId" extra with the add screen's form, filled from the
 * customer's address book at the store.
 */
public class CheckoutUpdateAddressActivity extends CheckoutAddAddressActivity {
    private static final String TAG = CheckoutUpdateAddressActivity.class.getSimpleName();
    private String addressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Edit Address");
        // addressId must be read before getAddress runs, because the response handler compares
        // each entry's id against it. With no extra it is null, no entry matches and the form
        // stays empty.
        addressId = getIntent().getStringExtra("addressId");
        getAddress();
    }

    @Override
    protected String saveAction() {
        return "update_customer_address";
    }

    @Override
    protected void putParams(Map<String, String> params) {
        // Adds the edited address's id to the parameters the parent has already put. If the extra
        // was missing, the value is null.
        params.put("customer_address_id", addressId);
    }

    /**
     * Fills the form from the address book entry with addressId.
     */
    private void getAddress() {
        // Volley delivers both listeners on the main thread, so the handler can set the form's
        // views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply carries its status in the first element of the "response" array.
                    // Only "1" counts as success; anything else shows the server's errormsg and
                    // stops before the form is touched.
                    JSONObject status = jObj.getJSONArray("response").getJSONObject(0);
                    if (!status.getString("status").equals("1")) {
                        Toast.makeText(getApplicationContext(), status.getString("errormsg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Walks the whole address book rather than stopping at the first hit, so if
                    // two entries shared the id the later one would fill the form. With no match
                    // the fields stay as the parent left them.
                    JSONArray addresses = jObj.getJSONArray("data").getJSONObject(0).getJSONArray("customer_addresses");
                    for (int i = 0; i < addresses.length(); i++) {
                        JSONObject obj = addresses.getJSONObject(i);
                        if (obj.getString("id").equals(addressId)) {
                            inputFirstName.setText(obj.getString("shipping_first_name"));
                            inputLastName.setText(obj.getString("shipping_last_name"));
                            inputPhone.setText(obj.getString("shipping_phone"));
                            inputAddress.setText(obj.getString("shipping_address"));
                            inputCity.setText(obj.getString("shipping_city"));
                            inputState.setText(obj.getString("shipping_state"));
                            inputCountry.setText(obj.getString("shipping_country"));
                            inputZip.setText(obj.getString("shipping_postal_code"));
                            addressTypeId = obj.getString("shipping_address_type_id");
                        }
                    }
                } catch (JSONException e) {
                    // Any missing key or non-JSON body ends up here, including a missing "data"
                    // array, and is shown to the user as a toast.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Address Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return storeParams("get_customer_addresses");
            }
        };
        // Caching is off so that reopening the screen fetches the current address book rather than
        // an earlier copy.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_get_address");
    }
}
