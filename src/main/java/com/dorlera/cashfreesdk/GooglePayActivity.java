/*
 * Runs one UPI payment through the Google Pay in-app client. onCreate posts the Intent extras to a
 * stage-chosen order endpoint. An "OK" reply supplies a token, a transactionId and a "gpay"
 * request that is passed to PaymentsClient.loadPaymentData. The payment screen's result returns in
 * onActivityResult. There, RESULT_OK starts createVerificationRequest, which polls the verify
 * endpoint until the status is final, while cancel and error results report a failure. Outcomes go
 * to CFPaymentService through sendResponse, which also closes the activity. isReadyToPay builds a
 * UPI readiness query and reports a failure when the client answers false or the check fails.
 */
package com.dorlera.cashfreesdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;
import com.google.android.apps.nbu.paisa.inapp.client.api.WalletUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends AppCompatActivity {

    private static final String TAG = "GooglePayActivity";
    /**
     * Intent extras, set by getIntentParams. Both requests read orderId, appId and the other
     * fields from it when Volley builds their bodies.
     */
    private Bundle bundle;
    /**
     * JWT from the order reply, used as the Bearer header on verification polls.
     */
    private String token;
    private String transactionId;
    /**
     * Chosen in onCreate and read again in onActivityResult once the payment screen returns.
     */
    private String verificationUrl;
    /**
     * Tested before it is incremented, so a pending status is re-polled six times. The seventh
     * reply, seen with 6, is treated as final, giving at most seven requests about 5 seconds
     * apart.
     */
    private int retryCount = 0;

    /**
     * Holds the order reply's "gpay" value as returned by the parser. Its toString gives the JSON
     * text passed to the payments client.
     */
    private Object gpay;
    /**
     * Sent with loadPaymentData and matched in onActivityResult to recognise this payment's
     * result.
     */
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupipayment);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                Log.d(TAG, "Action bar not available");
            }
        }

        // Only "PROD" uses production endpoints. "TEST" and every other stage value use the test
        // endpoints for both order and verification.
        String orderUrl = CFPaymentService.getStage().equals("PROD") ? getText(R.string.endpoint_upi_prod).toString()
                : CFPaymentService.getStage().equals("TEST") ? getText(R.string.endpoint_upi_test).toString() :
                getText(R.string.endpoint_upi_test).toString();

        verificationUrl = CFPaymentService.getStage().equals("PROD") ? getText(R.string.endpoint_upi_verify_prod).toString()
                : CFPaymentService.getStage().equals("TEST") ? getText(R.string.endpoint_upi_verify_test).toString() :
                getText(R.string.endpoint_upi_verify_test).toString();

        // The dialog cannot be cancelled, so it stays up until the order reply or a Volley error
        // dismisses it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Initiating Payment");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        // Fills bundle, which getParams needs once the request below is sent.
        getIntentParams();

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        PaymentsClient paymentsClient = Wallet.getPaymentsClient();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, orderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        try {
                            String data = response.trim();
                            JSONObject result = new JSONObject(data);
                            // A missing key throws JSONException and is reported as the generic
                            // failure in the catch below.
                            if (result.get("status").equals("OK")) {

                                token = (String) result.get("jwtToken");
                                transactionId = (String) result.get("transactionId");
                                gpay = result.get("gpay");

                                String gPayPayload = gpay.toString();

                                // Starts the payment screen. Its result comes back to
                                // onActivityResult with request code 0, and the order-step dialog
                                // is already dismissed by then.
                                paymentsClient.loadPaymentData(
                                        GooglePayActivity.this,
                                        gPayPayload,
                                        LOAD_PAYMENT_DATA_REQUEST_CODE);


                            } else {
                                // The server's message becomes txMsg in the FAILED map.
                                failureResponse((String) result.get("message"));
                            }
                        } catch (JSONException e) {
                            failureResponse("Unable to process this request");
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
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

        // The cached entry is removed and caching is disabled, so the order reply is always fresh.
        Cache cache = requestQueue.getCache();
        cache.remove(orderUrl);
        // disable volley cache to get fresh results
        stringRequest.setShouldCache(false);
        // 20-second timeout with no retries, so a timeout ends the payment through
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Each call builds a new queue, dialog and request. A status other than SUCCESS or FAILURE
     * schedules the same call again after 5000 ms, until the status is final or retryCount exceeds
     * 5.
     */
    private void createVerificationRequest(final String verificationUrl) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Confirming Payment");
        progress.setMessage("Please wait...");
        progress.setCancelable(false);
        progress.show();

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, verificationUrl,
                new Response.Listener<String>() {
                    // Built with each listener, so each attempt's result map starts empty.
                    private Map<String, String> ret = new HashMap<>();

                    @Override
                    public void onResponse(String response) {
                        progress.dismiss();
                        // This attempt's queue has served its one request; stop its threads.
                        requestQueue.stop();
                        try {
                            JSONObject result = new JSONObject(response);
                            // A missing txStatus throws JSONException, which ends with a failure
                            // instead of another poll.
                            if (result.get("txStatus").equals("SUCCESS") || result.get("txStatus").equals("FAILURE") || retryCount > 5) {
                                Iterator<String> iter = result.keys();

                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    if (key != null) {
                                        // Each value is stored as its toString text. For example,
                                        // a boolean true becomes "true".
                                        ret.put(key, result.get(key) == null ? "" : result.get(key).toString());
                                    }
                                }
                                retryCount = 0;
                                sendResponse(ret);
                            } else {
                                retryCount++;
                                // The Handler uses the looper of the response thread, the main
                                // thread, so the delayed poll and its dialog run there.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {

                                    public void run() {
                                        createVerificationRequest(verificationUrl);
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
                // Network errors and timeouts are not retried. One failed poll sends FAILED.
                requestQueue.stop();
                failureResponse("Volley request error" + error.getMessage());
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("orderId", bundle.getString("orderId"));
                params.put("appId", bundle.getString("appId"));
                params.put("transactionId", transactionId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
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
     * Returns the value of fields in the Intent bundle.
     */
    protected Map<String, String> getIntentParams() {
        Map<String, String> params = new HashMap<String, String>();

        bundle = getIntent().getExtras();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.getString(key));
        }
        return params;
    }

    private void failureResponse(String msg) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("txStatus", "FAILED");
        params.put("txMsg", msg);
        sendResponse(params);
    }

    private void sendResponse(Map<String, String> params) {

        CFPaymentService.getCFPaymentServiceInstance().onCFResponseReceived(params);
        finish();
    }

    /**
     * Only request code 0 is handled. Other request codes, and result codes other than OK,
     * CANCELED and 1, fall through without sending any response.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case LOAD_PAYMENT_DATA_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Verification does not use the returned payment data. The verify endpoint
                        // decides the outcome from transactionId.
                        WalletUtils.getPaymentDataFromIntent(data);
                        createVerificationRequest(verificationUrl);
                        break;

                    case Activity.RESULT_CANCELED:
                        // A cancelled payment screen is reported as a failure, with no
                        // verification poll.
                        failureResponse("Unable to process this request");
                        break;

                    case 1: // payment client reported an error
                        // Without an errorCode extra, 8 is used, which is neither 405 nor 409, so
                        // handleResultStatusCode logs it as an internal error.
                        int val = data.getIntExtra("errorCode", 8);
                        failureResponse("Unable to process this request");
                        handleResultStatusCode(val);
                        break;
                }
                break;
        }
    }

    /**
     * Only 405 and 409 return quietly; every other code is logged as an internal error, the failure
     * having been sent already.
     */
    private void handleResultStatusCode(int statusCode) {
        switch (statusCode) {
            case 405:
            case 409:
                break;
            default:
                Log.e(TAG, "Internal error. " + statusCode);
        }
    }

    /**
     * Builds a request of the form
     * {"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"UPI"}]} and asks the
     * client whether it can pay. A true answer does nothing further. A false answer or an error
     * sends a FAILED response.
     */
    private void isReadyToPay(PaymentsClient paymentsClient) throws JSONException, NoSuchAlgorithmException {
        JSONObject isReadyToPayRequest = new JSONObject();
        isReadyToPayRequest.put("apiVersion", 2);
        isReadyToPayRequest.put("apiVersionMinor", 0);

        JSONArray allowedPaymentMethods = new JSONArray();
        JSONObject baseCardPaymentMethod = new JSONObject();
        baseCardPaymentMethod.put("type", "UPI");
        allowedPaymentMethods.put(baseCardPaymentMethod);
        isReadyToPayRequest.put("allowedPaymentMethods", allowedPaymentMethods);

        paymentsClient.isReadyToPay(GooglePayActivity.this, isReadyToPayRequest.toString())
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        try {
                            // If the task failed, getResult throws here as a RuntimeException. It
                            // is caught below and reported as an unknown error.
                            boolean result = task.getResult(RuntimeException.class);
                            if (!result) {
                                failureResponse("Either you don't have gpay app or it has not been configure with your bank");
                            }
                        } catch (RuntimeException exception) {
                            failureResponse("Unknown Error Occurred.");
                        }
                    }
                });
    }
}
