/*
 * Reads order and customer details from the launching intent, obtains a payment token from
 * Cashfree with a Volley POST, and then opens the Cashfree SDK checkout. onCreate validates the
 * order and calls getToken. A successful token response stores the token and calls triggerPayment,
 * which hands the order map and token to the SDK. The SDK reports the outcome through the
 * CFClientInterface callbacks implemented here. The token, order and return-navigation values live
 * in fields shared by these callbacks, and onSuccess forwards them to
 * PaymentGatewayResponseActivity.
 */
package com.almebex.app.lib.payment.cashfree;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorlera.cashfreesdk.CFClientInterface;
import com.dorlera.cashfreesdk.CFPaymentService;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CFClientInterface so the SDK calls this activity's onSuccess, onFailure and
 * onNavigateBack with the payment outcome.
 */
public class CashfreePaymentActivity extends AppCompatActivity implements CFClientInterface {
	private static final String TAG = CashfreePaymentActivity.class.getSimpleName();

	/**
	 * Order fields start as empty strings, so the isEmpty checks in onCreate and triggerPayment
	 * treat an absent extra as missing.
	 */
	private String appId = "";
	private String orderId = "";
	private String orderAmount = "";
	private String orderNote = "";
	private String customerName = "";
	private String customerPhone = "";
	private String customerEmail = "";
	private String secretKey = "";
	private String currencyCode = "";
	/**
	 * Set only by a successful token response in getToken; triggerPayment refuses to start while
	 * it is empty.
	 */
	private String token = "";

	private ProgressDialog pDialog;

	/**
	 * Return-navigation values, read only when the intent carries homeActivity and passed on
	 * unchanged in onSuccess.
	 */
	private String webUrl="";
	private String customerId="";
	private String prefName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashfree);
		// Only the presence of homeActivity is tested here; onSuccess reads its value from the
		// intent again.
		if(getIntent().hasExtra("homeActivity")) {
			webUrl = getIntent().getStringExtra("webUrl");
			prefName = getIntent().getStringExtra("prefName");
			customerId = getIntent().getStringExtra("customerId");
		}
		// Created before getToken so that showDialog and hideDialog have a dialog to act on.
		pDialog = new ProgressDialog(this);

		if(getIntent().hasExtra("appId"))
			appId = getIntent().getStringExtra("appId");
		if(getIntent().hasExtra("secretKey"))
			secretKey = getIntent().getStringExtra("secretKey");
		if(getIntent().hasExtra("orderId"))
			orderId = getIntent().getStringExtra("orderId");
		if(getIntent().hasExtra("orderAmount"))
			orderAmount = getIntent().getStringExtra("orderAmount");
		if(getIntent().hasExtra("orderNote"))
			orderNote = getIntent().getStringExtra("orderNote");
		if(getIntent().hasExtra("customerName"))
			customerName = getIntent().getStringExtra("customerName");
		if(getIntent().hasExtra("customerPhone"))
			customerPhone = getIntent().getStringExtra("customerPhone");
		if(getIntent().hasExtra("customerEmail"))
			customerEmail = getIntent().getStringExtra("customerEmail");
		if(getIntent().hasExtra("currencyCode"))
			currencyCode = getIntent().getStringExtra("currencyCode");

		// Checks only what the token request needs; customer fields are checked later in
		// triggerPayment. For example, an intent without currencyCode leaves it empty, so the
		// activity shows a toast and finishes without any network call.
		if (appId.isEmpty() || secretKey.isEmpty() || currencyCode.isEmpty() || orderId.isEmpty() || orderAmount.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					"Parameters are missing, please try after sometime", Toast.LENGTH_SHORT).show();
			finish();
		}
		else {
			getToken();
		}
	}

	/**
	 * Starts the payment with the values passed in the intent
	 *
	 * @throws JSONException
	 */
	private void triggerPayment(boolean isGPay) throws JSONException {
		// Rechecks the order fields and adds the customer fields and the token, because the SDK
		// call needs all of them.
		if (appId.isEmpty() || orderId.isEmpty() || orderAmount.isEmpty() || customerName.isEmpty()
				|| customerPhone.isEmpty() || customerEmail.isEmpty() || token.isEmpty()) {
			Toast.makeText(getApplicationContext(),
					"Parameters are missing, please try after sometime", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			// Parameters passed to the SDK
			Map<String, String> params = new HashMap<String, String>();
			// currencyCode and secretKey are sent only in the token request, not in this SDK map.
			params.put("appId", appId);
			params.put("orderId", orderId);
			params.put("orderNote", orderNote);
			params.put("orderAmount", orderAmount);
			params.put("customerName", customerName);
			params.put("customerPhone", customerPhone);
			params.put("customerEmail", customerEmail);

			// To log each field.
			for (Map.Entry entry : params.entrySet()) {
				Log.d("CFSKDSample", entry.getKey() + " " + entry.getValue());
			}

			CFPaymentService cfPaymentService = CFPaymentService.getCFPaymentServiceInstance();
			cfPaymentService.setOrientation(0);

			// Start payment through Google Pay or the regular checkout.
			if (isGPay) {
				// The activity is passed both as the context and as the callback target, and both
				// branches use the PROD environment.
				cfPaymentService.gPayPayment(CashfreePaymentActivity.this, params, token, CashfreePaymentActivity.this, "PROD");
			} else {
				cfPaymentService.doPayment(CashfreePaymentActivity.this, params, token, CashfreePaymentActivity.this, "PROD");
			}
		}
	}

	/**
	 * Show Volley Dialog
	 */
	private void showDialog() {
		// The state check means repeated calls never stack a second show.
		if (!pDialog.isShowing())
			pDialog.show();
	}

	/**
	 * Hide Volley Dialog
	 */
	private void hideDialog() {
		// The state check means a dialog that is not showing is never dismissed.
		if (pDialog.isShowing())
			pDialog.dismiss();
	}

	/**
	 * Requests a Cashfree token for the order, then starts the payment.
	 */
	private void getToken() {

		pDialog.setMessage("Please Wait");
		showDialog();

		// Posts to the Cashfree order-token endpoint; the headers, body and content type come from
		// the overrides below.
		final String req_str = "https://api.cashfree.com/api/v2/cftoken/order";

		StringRequest strReq = new StringRequest(Request.Method.POST, req_str, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "Orders Response: " + response.toString());

				// Dismisses the dialog before parsing, so it is gone on both the success and the
				// error branch.
				hideDialog();

				try {
					JSONObject jObj = new JSONObject(response);
					// getString throws JSONException when status or cftoken is absent; the catch
					// then shows the message and finishes the activity.
					String status = jObj.getString("status");
					if (status.equalsIgnoreCase("ok")) {
						token = jObj.getString("cftoken");
						// Passing false takes the regular checkout path.
						triggerPayment(false);
					}
					else {
						Toast.makeText(getApplicationContext(),
								"token not generated, please try later.", Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
					finish();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure shows the error message, dismisses the dialog and ends
				// the activity.
				Log.e(TAG, "Orders Error: " + error.getMessage());
				Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
				hideDialog();
				finish();
			}
		}) {


			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				// Authenticates the request with the app id and secret key taken from the intent.
				headers.put("x-client-id", appId);
				headers.put("x-client-secret", secretKey);
				headers.put("Accept-Charset", "utf-8");
				return headers;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				// Builds a JSON body from orderId, orderAmount and orderCurrency and encodes it as
				// UTF-8 bytes.
				JSONObject requestBody = new JSONObject();
				try {
					requestBody.put("orderId", orderId);
					requestBody.put("orderAmount", orderAmount);
					requestBody.put("orderCurrency", currencyCode);
					return requestBody.toString().getBytes("utf-8");
				} catch (JSONException | UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Reached only when building or encoding the body throws.
				return null;
			}

			@Override
			public String getBodyContentType() {
				// Declares JSON to match the body built in getBody.
				return "application/json; charset=utf-8";
			}

		};

		// Caching is off so that every order gets a fresh token response.
		strReq.setShouldCache(false);
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(strReq, "req_order_details");

	}

	@Override
	public void onSuccess(Map<String, String> params) {
		// The SDK's referenceId is passed on as the transactionId extra.
		String transactionId = params.get("referenceId");
		Intent intent = new Intent(this, PaymentGatewayResponseActivity.class);
		intent.putExtra("orderId", orderId);
		intent.putExtra("amount", orderAmount);
		intent.putExtra("mode", "Cashfree");
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("desc", "Payment received through Cashfree");

		// Forwards the homeActivity value and the return-navigation fields read in onCreate;
		// homeActivity is null when the intent did not carry it.
		intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
		intent.putExtra("webUrl", webUrl);
		intent.putExtra("customerId", customerId);
		intent.putExtra("prefName", prefName);

		startActivity(intent);
	}

	@Override
	public void onFailure(Map<String, String> params) {
		// Failure and back navigation both just close the activity.
		finish();
	}

	@Override
	public void onNavigateBack() {
		finish();
	}
}
