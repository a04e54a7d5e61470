/*
 * Runs one wallet payment from order to confirmation. onCreate posts the Intent extras as a form
 * to a stage-chosen order endpoint. On an "OK" reply it stores the token and ids, converts the
 * encrypted payload with ResponseProcessor and hands it to PayWithAmazon.processPayment. The SDK
 * answers through pwainCallback, whose success, failure and validation-failure paths poll the
 * verify endpoint through createVerificationRequest until the status is final. Results reach
 * CFPaymentService only through sendResponse, which also finishes the activity. bundle, token,
 * orderId and transactionId are filled in onCreate and must be set before verification runs.
 */
package com.dorlera.cashfreesdk;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.pwain.sdk.PWAINCallback;
import com.amazon.pwain.sdk.PWAINException;
import com.amazon.pwain.sdk.PWAINProcessPaymentResponse;
import com.amazon.pwain.sdk.PayWithAmazon;
import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPayActivity extends AppCompatActivity {
    private static final String TAG = "AmazonPayActivity";

    /**
     * Intent extras, stored by getIntentParams. Both requests read it lazily when Volley calls
     * getParams, so it must be set before either request is queued.
     */
    private Bundle bundle;
    /**
     * Chosen in onCreate and read later by pwainCallback, which has no other way to learn the
     * stage.
     */
    private String verifyOrderUrl;

    /**
     * JWT from the order reply, sent as a Bearer Authorization header on every verification poll.
     */
    private String token;
    private String orderId;
    private String transactionId;
    private String orderAmount;
    private String encryptedPayload;
    /**
     * Counts polls that came back neither SUCCESS nor FAILURE. It is tested before it is
     * incremented, so the seventh reply, seen with retryCount 6, is sent as final whatever its
     * status. That allows at most seven requests with six 5-second waits between them.
     */
    private int retryCount = 0;


    /**
     * Only the three outcomes that carry a PWAINProcessPaymentResponse go to server verification.
     * The other four show a toast and never call sendResponse, so the activity stays open and
     * CFPaymentService gets no result from them.
     */
    private PWAINCallback pwainCallback = new PWAINCallback() {
        @Override
        public void onPaymentSuccess(PWAINProcessPaymentResponse pwainProcessPaymentResponse) {
            createVerificationRequest(verifyOrderUrl, pwainProcessPaymentResponse);
        }

        @Override
        public void onPaymentFailure(PWAINProcessPaymentResponse pwainProcessPaymentResponse, PWAINException e) {
            createVerificationRequest(verifyOrderUrl, pwainProcessPaymentResponse);
        }

        @Override
        public void onMerchantBackendError(String errorMessage) {
            Toast.makeText(getApplicationContext(), "Merchant Backend Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onMobileSDKError(String errorMessage) {
            Toast.makeText(getApplicationContext(), "Mobile SDK Error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable() {
            Toast.makeText(getApplicationContext(), "Network Unavailable", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "User chose to Cancel", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onPaymentValidationFailure(PWAINProcessPaymentResponse pwainProcessPaymentResponse) {
            createVerificationRequest(verifyOrderUrl, pwainProcessPaymentResponse);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cfupipayment);
            // requireNonNull turns a missing action bar into an exception, which is caught and
            // only logged, so the screen still loads.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                } catch (Exception e) {
                    Log.d(TAG, "Action bar not available");
                }
            }

        // "PROD" and "TEST" pick their own endpoints. Any other stage value falls through to the
        // local endpoint, and the verify URL below follows the same rule.
        String orderUrl = CFPaymentService.getStage().equals("PROD") ? getText(R.string.endpoint_amazon_order_prod).toString()
                : CFPaymentService.getStage().equals("TEST") ? getText(R.string.endpoint_amazon_order_test).toString() :
                getText(R.string.endpoint_amazon_order_local).toString();

        verifyOrderUrl = CFPaymentService.getStage().equals("PROD") ? getText(R.string.endpoint_amazon_verify_prod).toString()
                : CFPaymentService.getStage().equals("TEST") ? getText(R.string.endpoint_amazon_verify_test).toString() :
                getText(R.string.endpoint_amazon_verify_local).toString();

        // The dialog cannot be cancelled, so the user waits until the order reply or a Volley
        // error dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Initiating Payment");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        // This must run before requestQueue.add, because getParams reads bundle.
        getIntentParams();

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, orderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            String data = response.trim();
                            JSONObject result = new JSONObject(data);
                            // A missing "status", "message" or other key makes get throw
                            // JSONException. That lands in the catch below and is reported as a
                            // generic failure.
                            if (result.get("status").equals("OK")) {

                                token = (String) result.get("jwtToken");
                                orderId = (String) result.get("orderId");
                                transactionId = (String) result.get("transactionId");
                                orderAmount = (String) result.get("orderAmount");
                                encryptedPayload = (String) result.get("encryptedPayload");

                                // The decoded payload goes to processPayment together with this
                                // activity's Intent. The outcome later arrives in pwainCallback.
                                String unsignedPayload = new ResponseProcessor().processSignAndEncryptResponse(encryptedPayload);
                                PayWithAmazon.processPayment(unsignedPayload, AmazonPayActivity.this, pwainCallback, getIntent());
                            } else {
                                // The server's own message becomes txMsg in the FAILED map.
                                failureResponse((String) result.get("message"));
                            }
                        } catch (JSONException e) {
                            failureResponse("Unable to process this request");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                failureResponse("Volley error " + error.getMessage());
            }
        }) {


            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                for (String key : bundle.keySet()) {
                    params.put(key, bundle.getString(key));
                }
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Any cached entry for this URL is cleared, and caching is turned off below. Together they
        // make the reply always come from the network.
        Cache cache = requestQueue.getCache();
        cache.remove(orderUrl);

        // disable volley cache to get fresh results
        stringRequest.setShouldCache(false);
        // 20-second timeout and zero retries, so a timeout goes straight to onErrorResponse as a
        // single failure.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Each call makes its own queue, dialog and request. A non-final status reschedules this same
     * method 5000 ms later, reusing the same SDK response, so every poll sends identical
     * parameters.
     */
    private void createVerificationRequest(final String verificationUrl, final PWAINProcessPaymentResponse amazonResponse) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Confirming Payment");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, verificationUrl,
                new Response.Listener<String>() {

                    // Created with each listener, so each attempt starts from an empty map.
                    private Map<String, String> ret = new HashMap<>();

                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        // This attempt's queue has served its one request; stop its threads.
                        requestQueue.stop();
                        try {
                            JSONObject result = new JSONObject(response);
                            // A missing txStatus throws JSONException and ends the flow as a
                            // failure rather than a retry.
                            if (result.get("txStatus").equals("SUCCESS") || result.get("txStatus").equals("FAILURE") || retryCount > 5) {
                                Iterator<String> iter = result.keys();

                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    if (key != null) {
                                        // Each JSON value is stored as its toString text. For
                                        // example, a number 100 becomes "100".
                                        ret.put(key, result.get(key) == null ? "" : result.get(key).toString());
                                    }
                                }
                                // Reset before reporting, so a later payment in this activity
                                // starts counting from zero.
                                retryCount = 0;
                                sendResponse(ret);
                            } else {
                                retryCount++;
                                // The Handler is built on the thread that delivers Volley
                                // responses, the main thread. The next poll and its dialog are
                                // therefore created there.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        createVerificationRequest(verificationUrl, amazonResponse);
                                    }
                                }, 5000);
                            }
                        } catch (JSONException e) {
                            failureResponse("Error in payment verification");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // Network errors and timeouts are not retried. One failed poll ends the payment as
                // FAILED.
                requestQueue.stop();
                failureResponse("Volley request error" + error.getMessage());
            }

        }) {

            // The SDK response fields are combined with the orderId and transactionId from the
            // order step. The transaction date is sent twice, under txnDate and transactionDate.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("description", amazonResponse.getDescription());
                params.put("amazonSignature", amazonResponse.getSignature());
                params.put("status", amazonResponse.getStatus());
                params.put("txnDate", amazonResponse.getTransactionDate());
                params.put("reasonCode", amazonResponse.getReasonCode());
                params.put("amazonOrderId", amazonResponse.getAmazonOrderId());
                params.put("currencyCode", amazonResponse.getCurrencyCode());
                params.put("orderAmount", amazonResponse.getAmount());
                params.put("customInformation", amazonResponse.getCustomInformation());
                params.put("transactionDate", amazonResponse.getTransactionDate());
                params.put("sellerOrderId", amazonResponse.getSellerOrderId());
                params.put("requestId", amazonResponse.getRequestId());
                params.put("appId", bundle.getString("appId"));
                params.put("transactionId", transactionId);
                params.put("orderId", orderId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built with the Bearer token first, then the base headers with any
                // Authorization entry removed. The token is therefore the only Authorization value
                // sent.
                String auth = "Bearer ".concat(token);
                Map<String, String> headers = super.getHeaders();
                Map<String, String> newHeaders = new HashMap<String, String>();
                headers.remove("Authorization");
                newHeaders.put("Authorization", auth);
                newHeaders.putAll(headers);
                return newHeaders;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        Cache cache = requestQueue.getCache();
        cache.remove(verificationUrl);
        // disable volley cache to get fresh results
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }

    /**
     * Replaces bundle with the current Intent's extras and returns them as a string map.
     */
    protected Map<String, String> getIntentParams() {
        Map<String, String> params = new HashMap<String, String>();

        bundle = getIntent().getExtras();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.getString(key));
        }
        return params;
    }

    private void sendResponse(Map<String, String> params) {

        // The result is handed over before finish, so CFPaymentService receives it while this
        // activity still exists.
        CFPaymentService.getCFPaymentServiceInstance().onCFResponseReceived(params);
        finish();
    }

    /**
     * Every local error path reports through here with txStatus "FAILED" and the given message as
     * txMsg.
     */
    private void failureResponse(String msg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("txStatus", "FAILED");
        params.put("txMsg", msg);
        sendResponse(params);
    }
}
