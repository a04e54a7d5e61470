/*
 * Collects CCAvenue order parameters from the launching intent and builds the redirect, cancel and
 * RSA-key URLs from webUrl plus AppConfig paths. onCreate reads the values into fields. onResume
 * then either rejects missing values or forwards everything to WebViewActivity and finishes.
 */
package com.almebex.app.lib.payment.ccavenue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.payment.ccavenue.Utility.ServiceUtility;

public class CCAvenueActivity extends AppCompatActivity {

	/**
	 * These stay null unless the intent has accessCode, which is why onResume tests them for null
	 * as well as for emptiness.
	 */
	String merchantId;
	String accessCode;
	String orderId;
	String currencyCode;
	String amount;
	String redirectUrl;
	String cancelUrl;
	String rsaKeyUrl;

	private String webUrl="";
	private String customerId="";
	private String prefName="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ccavenue);

		// Without homeActivity, webUrl stays empty and the built URLs hold only the AppConfig
		// paths.
		if(getIntent().hasExtra("homeActivity")) {
			webUrl = getIntent().getStringExtra("webUrl");
			prefName = getIntent().getStringExtra("prefName");
			customerId = getIntent().getStringExtra("customerId");
		}

		// Read the payment parameters
		if(getIntent().hasExtra("accessCode")) {
			accessCode = getIntent().getStringExtra("accessCode");
			merchantId = getIntent().getStringExtra("merchantId");
			orderId = getIntent().getStringExtra("orderId");
			currencyCode = getIntent().getStringExtra("currencyCode");
			amount = getIntent().getStringExtra("amount");
			// Redirect and cancel share one response URL, so both outcomes go to the same
			// endpoint.
			redirectUrl = webUrl + AppConfig.CCAVENUE_RESPONSE_URL;
			cancelUrl = webUrl + AppConfig.CCAVENUE_RESPONSE_URL;
			rsaKeyUrl = webUrl + AppConfig.GET_RSA_URL;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The URLs are set together with accessCode, so a null accessCode short-circuits this test
		// before the URLs are read.
		if (accessCode == null || accessCode.isEmpty() || merchantId == null || merchantId.isEmpty()
				|| orderId == null || orderId.isEmpty() || currencyCode == null || currencyCode.isEmpty()
				|| amount == null || amount.isEmpty()
				|| redirectUrl.isEmpty() || cancelUrl.isEmpty() || rsaKeyUrl.isEmpty()) {
			Toast.makeText(getApplicationContext(), "Required parameters are missing", Toast.LENGTH_SHORT).show();
			// Closes this screen and returns the user to the caller.
			onBackPressed();
		} else {
			// Renames the extras to snake_case keys for WebViewActivity and carries the
			// return-navigation values along.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
			intent.putExtra("webUrl", webUrl);
			intent.putExtra("customerId", customerId);
			intent.putExtra("prefName", prefName);
			// Each value passes through ServiceUtility.chkNull and is then trimmed.
			intent.putExtra("access_code", ServiceUtility.chkNull(accessCode).toString().trim());
			intent.putExtra("merchant_id", ServiceUtility.chkNull(merchantId).toString().trim());
			intent.putExtra("order_id", ServiceUtility.chkNull(orderId).toString().trim());
			intent.putExtra("currency", ServiceUtility.chkNull(currencyCode).toString().trim());
			intent.putExtra("amount", ServiceUtility.chkNull(amount).toString().trim());

			intent.putExtra("redirect_url", ServiceUtility.chkNull(redirectUrl).toString().trim());
			intent.putExtra("cancel_url", ServiceUtility.chkNull(cancelUrl).toString().trim());
			intent.putExtra("rsa_key_url", ServiceUtility.chkNull(rsaKeyUrl).toString().trim());

			startActivity(intent);
			// Finishing right after the launch keeps this pass-through screen off the back stack,
			// so going back does not rerun onResume and start the payment again.
			finish();

			// Slide animation for the transition
			overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
		}
	}
}
