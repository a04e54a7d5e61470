/*
 * Runs a PayPal checkout inside an in-app web view, using the order and customer details passed in
 * the launching Intent. onCreate builds Basic credentials and calls generateAccessToken, whose
 * success calls createPayment; that loads the approval page and records the execute link. When the
 * page returns to the processing URL with a PayerID, executePayment runs, and a completed sale
 * opens PaymentGatewayResponseActivity. Steps share state through fields: authorization,
 * accessToken, tokenType and executeUrl are set by one step and read by the next. Each failure
 * shows a Toast and finishes the activity.
 */
package com.almebex.app.lib.payment.paypal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import im.delight.android.webview.AdvancedWebView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaypalAPIPaymentActivity extends AppCompatActivity {
    private static final String TAG = PaypalAPIPaymentActivity.class.getSimpleName();

    /**
     * The first six fields start as empty strings because later steps test them with isEmpty()
     * rather than for null; a missing token or execute link leaves them empty, and the checks then
     * stop the flow. The other fields stay null unless the Intent supplies them.
     */
    private String authorization = "", accessToken = "", tokenType = "", executeUrl = "", webUrl = "", customerId = "",
            amount, currencyCode, customerFirstName, customerLastName, customerAddress, customerCity, customerState,
            postalCode, customerEmail, countryCode, customerPhone, orderId, clientId, secretKey, prefName = "";

    /**
     * Shows the processing page first and then PayPal's approval page; its client watches for the
     * return redirect.
     */
    private AdvancedWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypal_apipayment);

        // webUrl, prefName and customerId are read only when a homeActivity extra is present. All
        // three are passed on to the result screen, and webUrl also forms the processing, return
        // and cancel URLs.
        if(getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // The gateway credentials and order details come as one group, keyed on clientId; without
        // it every one of these fields stays null.
        if(getIntent().hasExtra("clientId")) {
            clientId = getIntent().getStringExtra("clientId");
            secretKey = getIntent().getStringExtra("secretKey");
            orderId = getIntent().getStringExtra("orderId");
            currencyCode = getIntent().getStringExtra("currencyCode");
            amount = getIntent().getStringExtra("amount");
            customerFirstName = getIntent().getStringExtra("customerFirstName");
            customerLastName = getIntent().getStringExtra("customerLastName");
            customerAddress = getIntent().getStringExtra("customerAddress");
            customerCity = getIntent().getStringExtra("customerCity");
            customerPhone = getIntent().getStringExtra("customerPhone");
            customerState = getIntent().getStringExtra("customerState");
            customerEmail = getIntent().getStringExtra("customerEmail");
            countryCode = getIntent().getStringExtra("countryCode");
            postalCode = getIntent().getStringExtra("postalCode");
        }

        webView = findViewById(R.id.webView);
        // Shows the processing page while the token and payment calls run; this URL has no
        // "?id=101" query, so it never matches the return check below.
        webView.loadUrl(webUrl + AppConfig.PROCESSING_URL);

        // A missing client ID or secret makes the OAuth call pointless, so the user is sent back
        // to choose another payment method.
        if(TextUtils.isEmpty(clientId) || TextUtils.isEmpty(secretKey)) {
            Toast.makeText(getApplicationContext(), "Please select another payment method to proceed", Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Basic auth needs "id:secret" in Base64; for example clientId "a" and secretKey "b"
            // give "a:b", which encodes to "YTpi". NO_WRAP keeps line breaks out of the result,
            // which must fit on one header line.
            String clientAuthorization = clientId + ":" + secretKey;

            try {
                authorization = Base64.encodeToString(clientAuthorization.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If encoding threw, authorization stays empty, no request is sent, and the activity
            // stays on the processing page.
            if(!authorization.isEmpty()) {
                generateAccessToken();
            }

            // The client is installed after the token request is queued; it only needs to be in
            // place before PayPal redirects back to the return URL.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(webView, url);
                    Log.d(TAG, "URL "+url);
                    // The return and cancel URLs built in getJSONObject are the same, so both land
                    // here; only an approved payment adds a PayerID query parameter to the
                    // redirect.
                    if(url.contains(webUrl + AppConfig.PROCESSING_URL + "?id=101")) {
                        Uri uri = Uri.parse(url);
                        String payerId = uri.getQueryParameter("PayerID");
                        // Execution also needs the execute link saved by createPayment. A
                        // cancelled payment, with no PayerID, ends in the "Order cannot be
                        // processed" branch.
                        if(payerId != null && !payerId.isEmpty() && !executeUrl.isEmpty()) {
                            executePayment(payerId);
                        } else {
                            Toast.makeText(getApplicationContext(), "Order cannot be processed", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every link itself, so PayPal's
                    // redirects stay inside it and reach onPageFinished.
                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Only a Toast is shown; the activity stays open, so the user can still see
                    // the page.
                    Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the payment-creation body from the Intent fields: a "sale" intent with one
     * transaction for the order amount, and the payer's name, email and billing address. Android's
     * JSONObject.put drops the key when the value is null, so a missing extra leaves that key out.
     * A JSONException stops the build, and the partly filled object is still returned.
     */
    private JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject amountObj = new JSONObject();
            amountObj.put("total", amount);
            amountObj.put("currency", currencyCode);

            // PayPal expects transactions as an array, even though this checkout always sends
            // exactly one.
            JSONArray transactionArray = new JSONArray();
            JSONObject transactionObj = new JSONObject();
            transactionObj.put("amount", amountObj);
            // The order ID travels as the invoice number, so the payment can be matched to the
            // order.
            transactionObj.put("invoice_number", orderId);
            transactionArray.put(transactionObj);

            JSONObject billingObj = new JSONObject();
            billingObj.put("line1", customerAddress);
            billingObj.put("line2", "");
            billingObj.put("city", customerCity);
            billingObj.put("country_code", countryCode);
            billingObj.put("postal_code", postalCode);
            billingObj.put("phone", customerPhone);
            billingObj.put("state", customerState);

            JSONObject payerObj = new JSONObject();
            payerObj.put("email", customerEmail);
            payerObj.put("first_name", customerFirstName);
            payerObj.put("last_name", customerLastName);
            payerObj.put("billing_address", billingObj);

            JSONObject payerInfoObj = new JSONObject();
            payerInfoObj.put("payment_method", "paypal");
            payerInfoObj.put("payer_info", payerObj);

            JSONObject applicationContextObj = new JSONObject();
            applicationContextObj.put("locale", "en_IN");
            // "commit" asks PayPal to show a pay-now action on its approval page, so the approval
            // returns straight to execution with no further review step here.
            applicationContextObj.put("user_action", "commit");

            JSONObject redirectUrlsObj = new JSONObject();
            // The "?id=101" part is what onPageFinished looks for; changing this query without
            // changing that check would stop the payment from ever being executed.
            redirectUrlsObj.put("return_url", webUrl + AppConfig.PROCESSING_URL + "?id=101&locale.x=en_IN&country.x=IN");
            redirectUrlsObj.put("cancel_url", webUrl + AppConfig.PROCESSING_URL + "?id=101&locale.x=en_IN&country.x=IN");

            json.put("intent", "sale");
            json.put("application_context", applicationContextObj);
            json.put("payer", payerInfoObj);
            json.put("transactions", transactionArray);
            json.put("redirect_urls", redirectUrlsObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Exchanges the Basic credentials for an OAuth bearer token via a form POST with
     * grant_type=client_credentials. On success it stores the token and its type and chains into
     * createPayment; any failure ends the activity.
     */
    private void generateAccessToken() {
        StringRequest loginRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.PAYPAL_LIVE_TOKEN,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the access token, so it is not logged
                        Log.d(TAG, "Access token response received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when either key is missing, and the catch leaves
                            // the fields empty; the next check relies on that.
                            accessToken = jsonObject.getString("access_token");
                            tokenType = jsonObject.getString("token_type");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A token with no type, or a type with no token, would build an unusable
                        // Authorization header, so both must be present.
                        if(accessToken.isEmpty() || tokenType.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            createPayment();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Access Token Error: " + error.getMessage());
                NetworkResponse errorRes = error.networkResponse;

                // For server errors the response body is decoded, using the charset from the
                // headers or UTF-8 if none is given, and logged. Parsing it as JSON is only
                // attempted, and its result is not kept. Every error path then reaches the same
                // Toast and finish.
                if(error instanceof ServerError && errorRes != null) {
                    try {
                        String res = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                        new JSONObject(res);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    // no specific handling for network errors
                }

                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Sends the Base64 "id:secret" string from onCreate as HTTP Basic credentials.
                params.put("Authorization", "Basic "+authorization);
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Volley form-encodes these params as the POST body; this is the token grant
                // PayPal expects for app-level credentials.
                params.put("grant_type", "client_credentials");
                Log.d("params", params.toString());
                return params;
            }
        };
        // A 30 000 ms socket timeout, with Volley's default retry count and backoff. The same
        // policy is used for all three requests. Caching is turned off, because each response is
        // single-use and holds a token or a payment state.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        loginRequest.setRetryPolicy(policy);
        loginRequest.setShouldCache(false);
        // All three requests are queued with the tag "req_login".
        AppController.getInstance().addToRequestQueue(loginRequest, "req_login");
    }

    /**
     * Creates the PayPal payment with the JSON from getJSONObject, authorised with the token from
     * generateAccessToken. From the returned HATEOAS links it loads the approval page in the web
     * view and stores the execute link for executePayment.
     */
    private void createPayment() {
        StringRequest paymentRequest = new StringRequest(
                Request.Method.POST,
                AppConfig.PAYPAL_LIVE_PAYMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray links = jsonObject.getJSONArray("links");
                            if (links.length() > 0) {
                                // Each link is sorted by its rel: "self" is skipped,
                                // "approval_url" is loaded for the buyer, and "execute" is kept.
                                // If no approval_url link is present, nothing loads and the
                                // activity stays on the processing page.
                                for (int i = 0; i < links.length(); i++) {
                                    JSONObject linkObj = links.getJSONObject(i);
                                    String href = linkObj.getString("href");
                                    String rel = linkObj.getString("rel");

                                    if (!rel.equalsIgnoreCase("self")) {
                                        if (rel.equalsIgnoreCase("approval_url")) {
                                            webView.loadUrl(href);
                                        } else if (rel.equalsIgnoreCase("execute")) {
                                            // Kept in a field because it is needed later, after
                                            // the buyer approves on PayPal's page, in
                                            // onPageFinished and executePayment.
                                            executeUrl = href;
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A response that is not JSON, or has no links array, ends the flow
                            // the same way as an empty links array.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Payment Error: " + error.getMessage());
                NetworkResponse errorRes = error.networkResponse;

                if(error instanceof ServerError && errorRes != null) {
                    try {
                        String res = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                        new JSONObject(res);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    // no specific handling for network errors
                }

                Toast.makeText(getApplicationContext(), "Something went wrong, Please try again later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // Builds a header such as "Bearer abc" from token_type "Bearer" and access_token
                // "abc", as returned by generateAccessToken.
                params.put("Authorization", tokenType+" "+accessToken);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // The body is rebuilt from the current fields each time Volley asks for it. A
                    // null return, which only happens if UTF-8 encoding throws, sends no body.
                    return getJSONObject().toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                // Overriding the content type makes Volley send the raw JSON body, not its default
                // form encoding.
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        paymentRequest.setRetryPolicy(policy);
        paymentRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(paymentRequest, "req_login");
    }

    /**
     * Completes the approved payment by posting the buyer's PayerID to the stored execute URL. The
     * token and type from generateAccessToken are reused in the header, so this must run after
     * both earlier steps.
     */
    private void executePayment(final String payerId) {
        StringRequest executeRequest = new StringRequest(
                Request.Method.POST,
                executeUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.getString("state");
                            // Success needs two checks: the payment state must be "approved", and
                            // the sale state must be "completed". Each comparison ignores case.
                            // Any other value shows "Order not placed".
                            if(state.equalsIgnoreCase("approved")) {
                                JSONArray transactions = jsonObject.getJSONArray("transactions");
                                // Only the first transaction and its first related resource are
                                // read, which matches the single transaction sent by
                                // getJSONObject. A missing array or key throws a JSONException and
                                // leads to the generic failure below.
                                JSONObject transactionsObj = transactions.getJSONObject(0);
                                JSONArray relatedResl = transactionsObj.getJSONArray("related_resources");
                                JSONObject relatedReslObj = relatedResl.getJSONObject(0);
                                JSONObject saleObj = relatedReslObj.getJSONObject("sale");
                                String saleState = saleObj.getString("state");

                                if (saleState.equalsIgnoreCase("completed")) {
                                    Intent myIntent = new Intent(PaypalAPIPaymentActivity.this, PaymentGatewayResponseActivity.class);
                                    // Passes on the home-activity marker and the identity extras
                                    // received in onCreate, with the PayPal sale ID as the
                                    // transaction ID, so the result screen can record the payment
                                    // against the order.
                                    myIntent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                                    myIntent.putExtra("webUrl", webUrl);
                                    myIntent.putExtra("customerId", customerId);
                                    myIntent.putExtra("prefName", prefName);
                                    myIntent.putExtra("transactionId", saleObj.getString("id"));
                                    myIntent.putExtra("amount", amount);
                                    myIntent.putExtra("orderId", orderId);
                                    myIntent.putExtra("mode", "PayPal");
                                    myIntent.putExtra("desc", "Payment received through PayPal");
                                    startActivity(myIntent);
                                    // finish() is called before overridePendingTransition, so the
                                    // slide animation covers both this activity closing and the
                                    // result screen opening.
                                    finish();
                                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Order not placed, Try again later", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Order not placed, Try again later", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Your order cannot be processed, Please try again later", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Payment Error: " + error.getMessage());
                NetworkResponse errorRes = error.networkResponse;

                if(error instanceof ServerError && errorRes != null) {
                    try {
                        String res = new String(errorRes.data, HttpHeaderParser.parseCharset(errorRes.headers, "utf-8"));
                        Log.d(TAG, "onErrorResponse: " + res);
                        new JSONObject(res);
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }
                } else if (error instanceof NetworkError) {
                    // no specific handling for network errors
                }

                Toast.makeText(getApplicationContext(), "Your order cannot be processed, Please try again later", Toast.LENGTH_SHORT).show();
                finish();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorization", tokenType+" "+accessToken);
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject obj = new JSONObject();
                    // PayPal's execute call needs only the payer_id returned in the approval
                    // redirect. The enclosing method's final parameter makes it visible inside
                    // this anonymous request.
                    obj.put("payer_id", payerId);
                    return obj.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only if building or encoding the JSON threw; the request is then sent
                // with no body.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        executeRequest.setRetryPolicy(policy);
        executeRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(executeRequest, "req_login");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump, so its inflation interceptors apply to the views
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
