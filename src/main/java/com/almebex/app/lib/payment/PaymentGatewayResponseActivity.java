/*
 * Reads the payment details from the launching Intent's string extras and shows them. It then
 * posts them to the store from onCreate, and the reply decides the status and message shown. Only
 * a reply with success true resets the cart values in the session named by prefName. Leaving, by
 * the button or by back, starts the named home screen and finishes this one. The fields must be
 * filled before reportPayment runs, because Volley calls getParams later and reads them then.
 */
package com.almebex.app.lib.payment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Where every gateway ends after a successful payment: reports the payment to the store, which
 * places the order as paid and empties its cart, shows the result, and goes back to the caller's
 * home screen (the "homeActivity" class name).
 */
public class PaymentGatewayResponseActivity extends AppCompatActivity {
    private static final String TAG = PaymentGatewayResponseActivity.class.getSimpleName();

    private String homeActivity, webUrl, customerId, prefName, orderId, amount, mode, transactionId, desc;
    private TextView txtStatus, txtMessage;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_gateway_response);

        // Each extra goes through extra(), so a missing one becomes an empty string. The request
        // then sends an empty value and the details text shows a blank.
        homeActivity = extra("homeActivity");
        webUrl = extra("webUrl");
        customerId = extra("customerId");
        prefName = extra("prefName");
        orderId = extra("orderId");
        amount = extra("amount");
        mode = extra("mode");
        transactionId = extra("transactionId");
        desc = extra("desc");

        txtStatus = findViewById(R.id.txtStatus);
        txtMessage = findViewById(R.id.txtMessage);
        TextView txtDetails = findViewById(R.id.txtDetails);
        // Shown at once from the Intent's values, before the store answers.
        txtDetails.setText("Order No: " + orderId + "\nTransaction Id: " + transactionId + "\nAmount: " + amount + "\nPayment Mode: " + mode);
        Button btnContinue = findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves by the same path as the system back key.
                onBackPressed();
            }
        });

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Placing your order...");
        // Runs from onCreate, so each creation of this activity posts the payment again.
        reportPayment();
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // Turns null into "" so the details text and the request parameters carry an empty value
        // instead of the text "null" or a null entry.
        return value == null ? "" : value;
    }

    private void reportPayment() {
        pDialog.show();
        // The endpoint is the store's base address from the Intent followed by
        // AppConfig.PAYMENT_RESPONSE_URL. An empty webUrl leaves only that path.
        StringRequest strReq = new StringRequest(Request.Method.POST, webUrl + AppConfig.PAYMENT_RESPONSE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Payment Response: " + response);
                pDialog.dismiss();
                try {
                    // Expects a body like {"response": {"success": true, "message": "..."}}. A
                    // missing key, a wrong type or a non-JSON body ends in the JSONException
                    // branch.
                    JSONObject jsonResponse = new JSONObject(response).getJSONObject("response");
                    if (jsonResponse.getBoolean("success")) {
                        // The order is placed, so the session's cart starts again
                        SessionManager session = new SessionManager(getApplicationContext(), prefName);
                        // Both cart values are reset to the text "0", and only on this branch.
                        // Failures and network errors leave the session's cart as it was.
                        session.setCartOrderId("0");
                        session.setCartCount("0");
                        showResult("Payment Successful", jsonResponse.getString("message"));
                    } else {
                        showResult("Order not placed", jsonResponse.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shown when the store's reply cannot be read, even though the payment reached
                    // this screen as successful.
                    showResult("Order not placed", "Json error: " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Payment Error: " + error.getMessage());
                pDialog.dismiss();
                // The transaction id appears in the message so the customer has a reference when
                // the report never reached the store.
                showResult("Order not placed", "The store could not be reached; keep transaction id " + transactionId + " for reference");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request. Each value is at least "" because
                // of extra().
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customerId);
                params.put("order_id", orderId);
                params.put("amount", amount);
                params.put("payment_mode", mode);
                params.put("transaction_id", transactionId);
                params.put("description", desc);
                return params;
            }
        };
        // Keeps Volley from storing or serving this reply from its cache.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_payment_response");
    }

    private void showResult(String status, String message) {
        txtStatus.setText(status);
        txtMessage.setText(message);
    }

    @Override
    public void onBackPressed() {
        try {
            // Class.forName needs a fully qualified class name. An empty or unknown homeActivity
            // goes to the catch, and the activity still finishes without starting anything.
            Intent intent = new Intent(this, Class.forName(homeActivity));
            // CLEAR_TOP removes screens above an existing home instance, and SINGLE_TOP hands that
            // instance the intent instead of creating a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Home screen not found: " + homeActivity);
        }
        // Reached whether or not the home screen started.
        finish();
        // Called right after finish so the exit uses these slide animations instead of the
        // default.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
