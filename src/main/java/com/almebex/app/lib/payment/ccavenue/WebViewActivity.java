/*
 * Runs one gateway payment inside a WebView. onCreate reads the order and gateway settings from
 * the launching intent, installs a WebViewClient and calls getRsaKey. getRsaKey posts access_code
 * and order_id to rsa_key_url, encrypts the amount and currency with the key it gets back, and
 * posts the gateway form into the WebView. Each finished page is checked against redirect_url and
 * cancel_url. On a match, readStatus reads order_status from that address and either opens the
 * payment response screen or closes with a toast.
 */
package com.almebex.app.lib.payment.ccavenue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.almebex.app.lib.payment.ccavenue.Utility.Constants;
import com.almebex.app.lib.payment.ccavenue.Utility.LoadingDialog;
import com.almebex.app.lib.payment.ccavenue.Utility.RSAUtility;
import com.almebex.app.lib.payment.ccavenue.Utility.ServiceUtility;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * CCAvenue's payment page: fetches the RSA key from the store, encrypts the amount and currency
 * with it, posts the gateway form to Constants.TRANS_URL, and reads the result from the page the
 * gateway returns to (redirect_url or cancel_url, with order_status and tracking_id in its address).
 */
public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * All of these are filled once in onCreate from the intent extras. redirectUrl and cancelUrl
     * are never null, because chkNull turns a missing extra into an empty string. The others can
     * be null, and addToPostParams then leaves that pair out of the posted form.
     */
    private String webUrl, customerId, prefName, accessCode, merchantId, orderId, currency, amount, redirectUrl, cancelUrl, rsaKeyUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ccavenue_webview);

        Intent intent = getIntent();
        webUrl = intent.getStringExtra("webUrl");
        customerId = intent.getStringExtra("customerId");
        prefName = intent.getStringExtra("prefName");
        accessCode = intent.getStringExtra("access_code");
        merchantId = intent.getStringExtra("merchant_id");
        orderId = intent.getStringExtra("order_id");
        currency = intent.getStringExtra("currency");
        amount = intent.getStringExtra("amount");
        redirectUrl = ServiceUtility.chkNull(intent.getStringExtra("redirect_url")).toString();
        cancelUrl = ServiceUtility.chkNull(intent.getStringExtra("cancel_url")).toString();
        rsaKeyUrl = intent.getStringExtra("rsa_key_url");

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Fires for every page the WebView starts, the gateway's own redirects included,
                // so each navigation shows the dialog again until onPageFinished cancels it.
                LoadingDialog.showLoadingDialog(WebViewActivity.this, "Loading...");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.cancelLoading();
                // An empty address is ruled out first, because every url starts with the empty
                // string and would end the payment on the first page. A prefix test is used
                // because the result comes in the query string: a redirect_url of X matches
                // X?order_status=Success&tracking_id=7.
                if ((!redirectUrl.isEmpty() && url.startsWith(redirectUrl)) || (!cancelUrl.isEmpty() && url.startsWith(cancelUrl))) {
                    readStatus(Uri.parse(url));
                }
            }
        });

        // The form can only be posted once the key has arrived, so the first page load happens
        // inside the key request's listener, not here.
        getRsaKey();
    }

    private void getRsaKey() {
        // Both listeners cancel this dialog, so it closes whether the key request succeeds or
        // fails.
        LoadingDialog.showLoadingDialog(this, "Loading...");
        StringRequest keyRequest = new StringRequest(Request.Method.POST, rsaKeyUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LoadingDialog.cancelLoading();
                // A reply that is empty after trimming, or that holds the text ERROR, counts as no
                // key and leaves encVal null, which stops the payment. The text that gets
                // encrypted is the amount pair followed by the currency pair, with the trailing
                // separator removed; a null amount or currency drops its pair.
                String key = response.trim();
                String encVal = key.isEmpty() || key.contains("ERROR") ? null : RSAUtility.encrypt(ServiceUtility.removeLastSeparator(
                        ServiceUtility.addToPostParams("amount", amount) + ServiceUtility.addToPostParams("currency", currency)), key);
                if (encVal == null) {
                    close("Payment cannot be started, Please try again later");
                    return;
                }
                // Every value is URL-encoded again here, enc_val included. Pairs with a null value
                // are skipped, and the last separator is stripped before the bytes are posted.
                String postData = ServiceUtility.addToPostParams("access_code", accessCode)
                        + ServiceUtility.addToPostParams("merchant_id", merchantId)
                        + ServiceUtility.addToPostParams("order_id", orderId)
                        + ServiceUtility.addToPostParams("redirect_url", redirectUrl)
                        + ServiceUtility.addToPostParams("cancel_url", cancelUrl)
                        + ServiceUtility.addToPostParams("enc_val", encVal);
                // The form is sent as a POST from the WebView itself, so the gateway's pages and
                // its final redirect load there and reach onPageFinished.
                webView.postUrl(Constants.TRANS_URL, ServiceUtility.removeLastSeparator(postData).getBytes(StandardCharsets.UTF_8));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "RSA Key Error: " + error.getMessage());
                LoadingDialog.cancelLoading();
                close("Payment cannot be started, Please try again later");
            }
        }) {
            // Volley form-encodes these two values into the body of the key request.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_code", accessCode);
                params.put("order_id", orderId);
                return params;
            }
        };
        // Turns off Volley's response cache, so a payment never reuses an earlier key reply.
        keyRequest.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(keyRequest, "req_rsa_key");
    }

    private void readStatus(Uri page) {
        // A missing order_status becomes an empty string and ends up in the last branch. All
        // comparisons ignore case, so "SUCCESS" and "success" both count as Success.
        String status = ServiceUtility.chkNull(page.getQueryParameter("order_status")).toString();
        if (status.equalsIgnoreCase("Success")) {
            Intent successIntent = new Intent(this, PaymentGatewayResponseActivity.class);
            // homeActivity is not a field; it is passed straight through from this screen's own
            // intent.
            successIntent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
            successIntent.putExtra("webUrl", webUrl);
            successIntent.putExtra("customerId", customerId);
            successIntent.putExtra("prefName", prefName);
            // getQueryParameter gives null when tracking_id is absent, and the response screen
            // then gets a null transactionId.
            successIntent.putExtra("transactionId", page.getQueryParameter("tracking_id"));
            successIntent.putExtra("amount", amount);
            successIntent.putExtra("orderId", orderId);
            successIntent.putExtra("mode", "CCAvenue");
            successIntent.putExtra("desc", "Payment received through CCAvenue");
            startActivity(successIntent);
            finish();
            // Called right after startActivity and finish, so the slide animations apply to this
            // switch between screens.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else if (status.equalsIgnoreCase("Aborted")) {
            close("Transaction Cancelled");
        } else if (status.equalsIgnoreCase("Failure")) {
            close("Transaction Declined");
        } else {
            close("Status Not Known");
        }
    }

    /**
     * Uses the application context because the toast stays up after finish ends this activity.
     */
    private void close(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }
}
