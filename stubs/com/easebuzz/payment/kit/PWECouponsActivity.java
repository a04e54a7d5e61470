/*
 * Billing stand-in for the Easebuzz checkout screen (com.easebuzz.payment.kit), which no registry
 * serves: an activity that reads the "trxn_*" extras EasebuzzPaymentActivity sends and answers at
 * once with RESULT_OK and a "result". It answers unpaid ("user_cancelled"); only a test's own call
 * to setPaid(true) makes it answer "payment_successfull" with a "payment_response" whose "txnid"
 * is the gateway's own id for the transaction. Input it cannot take answers "invalid_input_data".
 */
package com.easebuzz.payment.kit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class PWECouponsActivity extends Activity {

    private static volatile boolean paid;

    /** Whether the buyer pays: only a test's own call sets it. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String id = in.getStringExtra("trxn_id");
        float amount = in.getFloatExtra("trxn_amount", 0f);
        Intent result = new Intent();
        if (id == null || id.isEmpty() || amount <= 0 || isEmpty(in, "trxn_key") || isEmpty(in, "trxn_salt") || isEmpty(in, "trxn_email_id")) {
            result.putExtra("result", "invalid_input_data");
        } else if (!paid) {
            result.putExtra("result", "user_cancelled");
        } else {
            try {
                result.putExtra("result", "payment_successfull");
                result.putExtra("payment_response", new JSONObject().put("txnid", "EZ" + id).put("status", "success")
                        .put("amount", String.format(java.util.Locale.US, "%.2f", amount)).put("productinfo", in.getStringExtra("trxn_prod_info"))
                        .put("firstname", in.getStringExtra("trxn_firstname")).put("email", in.getStringExtra("trxn_email_id")).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private static boolean isEmpty(Intent in, String name) {
        String value = in.getStringExtra(name);
        return value == null || value.isEmpty();
    }
}
