/*
 * Reads order and customer details from the launching intent, hands them to the Easebuzz checkout
 * screen and routes its answer. onCreate copies the extras into fields and either closes with a
 * toast when a required one is missing or starts the checkout under request code 100.
 * onActivityResult reads the returned result string; on success it forwards the gateway's txnid,
 * with the stored amount, order id, web URL, preference name and customer id, to
 * PaymentGatewayResponseActivity, while any other outcome shows a toast and closes.
 */
package com.almebex.app.lib.payment.easebuzz;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.easebuzz.payment.kit.PWECouponsActivity;
import com.almebex.app.lib.R;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class EasebuzzPaymentActivity extends AppCompatActivity {

    private static final String TAG = EasebuzzPaymentActivity.class.getSimpleName();

    // Variables
    private String webUrl = "", prefName = "", transactionId, transactionAmount, customerName, customerEmail, customerPhone, merchantKey, customerId = "",
            customerAddress, customerCity, customerState, customerCountry, customerZip, transactionSalt, payMode, subMerchantId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The homeActivity extra only gates reading the return details; its own value is forwarded
        // later to the response screen.
        if (getIntent().hasExtra("homeActivity")) {
            webUrl = getIntent().getStringExtra("webUrl");
            prefName = getIntent().getStringExtra("prefName");
            customerId = getIntent().getStringExtra("customerId");
        }

        // Without a transactionId extra every field here stays null, which the check below treats
        // as missing.
        if (getIntent().hasExtra("transactionId")) {
            transactionId = getIntent().getStringExtra("transactionId");
            transactionAmount = getIntent().getStringExtra("transactionAmount");
            customerName = getIntent().getStringExtra("customerName");
            customerEmail = getIntent().getStringExtra("customerEmail");
            customerPhone = getIntent().getStringExtra("customerPhone");
            merchantKey = getIntent().getStringExtra("merchantKey");
            customerAddress = getIntent().getStringExtra("customerAddress");
            customerCity = getIntent().getStringExtra("customerCity");
            customerState = getIntent().getStringExtra("customerState");
            customerCountry = getIntent().getStringExtra("customerCountry");
            customerZip = getIntent().getStringExtra("customerZip");
            transactionSalt = getIntent().getStringExtra("transactionSalt");
            // When both extras are present, this overwrites the customerId read above, even with
            // null.
            customerId = getIntent().getStringExtra("customerId");
            payMode = getIntent().getStringExtra("payMode");
            subMerchantId = getIntent().getStringExtra("subMerchantId");
        }

        // The screen closes when a field the checkout needs is missing or empty; the sub-merchant
        // id may be empty (a store without one sends it so) but must be passed.
        if (TextUtils.isEmpty(transactionId) ||
                TextUtils.isEmpty(transactionAmount) ||
                TextUtils.isEmpty(customerName) ||
                TextUtils.isEmpty(customerEmail) ||
                TextUtils.isEmpty(merchantKey) ||
                TextUtils.isEmpty(transactionSalt) ||
                TextUtils.isEmpty(customerId) ||
                TextUtils.isEmpty(payMode) ||
                subMerchantId == null) {
            Toast.makeText(getApplicationContext(), "Parameters are missing, please try after sometime", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Intent intent = new Intent(this, PWECouponsActivity.class);
            intent.putExtra("trxn_id", transactionId);
            // The amount goes over as a float, so "499.00" becomes 499.0f; text that is not a
            // number makes Float.valueOf throw NumberFormatException.
            intent.putExtra("trxn_amount", Float.valueOf(transactionAmount));
            intent.putExtra("trxn_prod_info", "Online Order Payment");
            intent.putExtra("trxn_firstname", customerName);
            intent.putExtra("trxn_email_id", customerEmail);
            intent.putExtra("trxn_phone", customerPhone);
            intent.putExtra("trxn_key", merchantKey);
            // The five user-defined fields and the second address line are always sent empty.
            intent.putExtra("trxn_udf1", "");
            intent.putExtra("trxn_udf2", "");
            intent.putExtra("trxn_udf3", "");
            intent.putExtra("trxn_udf4", "");
            intent.putExtra("trxn_udf5", "");
            intent.putExtra("trxn_address1", customerAddress);
            intent.putExtra("trxn_address2", "");
            intent.putExtra("trxn_city", customerCity);
            intent.putExtra("trxn_state", customerState);
            intent.putExtra("trxn_country", customerCountry);
            intent.putExtra("trxn_zipcode", customerZip);
            // Passing 0 turns the coupon feature off; enable_save_card below uses 0 the same way.
            intent.putExtra("trxn_is_coupon_enabled", 0);
            intent.putExtra("trxn_salt", transactionSalt);
            // The customer id is sent as unique_id, which is why the check above requires it.
            intent.putExtra("unique_id", customerId);
            intent.putExtra("enable_save_card", 0);
            intent.putExtra("pay_mode", payMode);
            intent.putExtra("sub_merchant_id", subMerchantId);
            // Request code 100 is what onActivityResult matches to recognise this checkout's
            // answer.
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // Backing out of the checkout returns no intent, which is taken as a cancelled order.
            String result = data == null ? "" : data.getStringExtra("result");
            Log.d(TAG, result);
            // Only RESULT_OK looks at the result string; any other result code is treated as a
            // cancelled order.
            if (resultCode == RESULT_OK) {
                switch (result) {
                    // Only this exact string counts as success; any other result under RESULT_OK
                    // falls to default and shows Payment Cancelled.
                    case "payment_successfull":
                        String payment_response = data.getStringExtra("payment_response");
                        try {
                            // The response is JSON whose txnid is read below; a missing txnid or
                            // malformed text throws JSONException and leads to onBackPressed
                            // instead of the response screen.
                            JSONObject jsonObject = new JSONObject(payment_response);

                            Intent successIntent = new Intent(EasebuzzPaymentActivity.this, PaymentGatewayResponseActivity.class);
                            // Forwarded as read, so it is null when the launching intent had no
                            // homeActivity extra.
                            successIntent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
                            successIntent.putExtra("webUrl", webUrl);
                            successIntent.putExtra("customerId", customerId);
                            successIntent.putExtra("prefName", prefName);
                            // The gateway's txnid goes out as transactionId, while this screen's
                            // own transactionId goes out below as orderId.
                            successIntent.putExtra("transactionId", jsonObject.getString("txnid"));
                            successIntent.putExtra("amount", transactionAmount);
                            successIntent.putExtra("orderId", transactionId);
                            successIntent.putExtra("mode", "Easebuzz");
                            successIntent.putExtra("desc", "Payment received through Easebuzz");
                            startActivity(successIntent);
                            finish();
                            // Called after startActivity and finish so the slide animation applies
                            // to this switch to the response screen.
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Closes this screen and returns to whatever launched it, skipping the
                            // response screen.
                            onBackPressed();
                        }
                        break;

                    default:
                        Toast.makeText(getApplicationContext(), "Payment Cancelled", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            } else {
                Toast.makeText(getApplicationContext(), "Order Cancelled", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // A result for any other request code also closes this screen.
            finish();
        }
    }
}
