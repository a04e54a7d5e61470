/*
 * Runs the payment step of checkout. On creation it posts two order actions to the store's main
 * URL, one for shipping options and one for payment methods, and fills two radio lists from the
 * replies. Pay posts confirm_order with the chosen option and method ids. From the order and
 * billing details in that reply, openGateway builds the intent for the method's screen, adds the
 * method's settings as extras and starts it. All three actions go through post, which unwraps the
 * reply and passes its data object to onData, which tells them apart by action name.
 */
package com.almebex.app.lib.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.PaymentAdapter;
import com.almebex.app.lib.adapter.ShippingAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Payment;
import com.almebex.app.lib.model.Shipping;
import com.almebex.app.lib.payment.PaymentGatewayResponseActivity;
import com.almebex.app.lib.payment.cashfree.CashfreePaymentActivity;
import com.almebex.app.lib.payment.ccavenue.CCAvenueActivity;
import com.almebex.app.lib.payment.easebuzz.EasebuzzPaymentActivity;
import com.almebex.app.lib.payment.paypal.PaypalAPIPaymentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment step: the store's shipping options and payment methods to choose from; "Pay"
 * confirms both with the store and opens the chosen method's gateway screen, or for cash on
 * delivery, which the store places at once, the result screen.
 */
public class CheckoutPaymentActivity extends AppCompatActivity {
    private static final String TAG = CheckoutPaymentActivity.class.getSimpleName();
    /**
     * Unlike in the address step these are instance fields; they stay null when the intent has no
     * 'homeActivity'.
     */
    private String prefName, dbName, webUrl, mainUrl, domain, storeId, token, customerId;
    private Context mContext;
    private SessionManager session;
    private ProgressDialog pDialog;
    private TextView txtAmount;
    private ArrayList<Shipping> shippingList = new ArrayList<>();
    private ArrayList<Payment> paymentList = new ArrayList<>();
    private ShippingAdapter shippingAdapter;
    private PaymentAdapter paymentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout_payment);
        mContext = this;
        if (getIntent().hasExtra("homeActivity")) {
            prefName = getIntent().getStringExtra("prefName");
            dbName = getIntent().getStringExtra("dbName");
            mainUrl = getIntent().getStringExtra("mainUrl");
            domain = getIntent().getStringExtra("domain");
            webUrl = getIntent().getStringExtra("webUrl");
            storeId = getIntent().getStringExtra("storeId");
            token = getIntent().getStringExtra("token");
        }
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Payment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(mContext);
        session = new SessionManager(mContext, prefName);
        customerId = new SQLiteHandler(mContext, dbName).getUserDetails().get("customerId");

        txtAmount = findViewById(R.id.txtAmount);
        // Shows the total passed from the address step until confirm_order returns the confirmed
        // amount.
        txtAmount.setText(getIntent().getStringExtra("payAmount"));
        shippingAdapter = new ShippingAdapter(mContext, shippingList);
        RecyclerView shippingRecyclerView = findViewById(R.id.shippingRecyclerView);
        shippingRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        shippingRecyclerView.setAdapter(shippingAdapter);
        paymentAdapter = new PaymentAdapter(mContext, paymentList);
        RecyclerView paymentRecyclerView = findViewById(R.id.paymentRecyclerView);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        paymentRecyclerView.setAdapter(paymentAdapter);
        findViewById(R.id.btnPay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists must hold at least one row, so the selected indexes read in post have
                // rows behind them.
                if (shippingList.isEmpty() || paymentList.isEmpty()) {
                    Toast.makeText(mContext, "Please choose a shipping option and a payment method", Toast.LENGTH_SHORT).show();
                } else {
                    post("confirm_order");
                }
            }
        });
        // Both requests are queued together and may return in either order; each one fills only
        // its own list.
        post("get_shipping_options");
        post("get_payment_methods");
    }

    /**
     * Posts an order action to the store's API and hands the reply's data to onData.
     */
    private void post(final String action) {
        pDialog.setMessage("Please Wait");
        // One dialog serves all requests: it is shown only if it is hidden, and whichever reply
        // comes first hides it.
        if (!pDialog.isShowing())
            pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, mainUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, action + " Response: " + response);
                if (pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Same envelope as the address form: a status of '1' in the first 'response'
                    // entry, with the payload in the first 'data' entry.
                    JSONObject status = jObj.getJSONArray("response").getJSONObject(0);
                    if (status.getString("status").equals("1")) {
                        onData(action, jObj.getJSONArray("data").getJSONObject(0));
                    } else {
                        Toast.makeText(getApplicationContext(), status.getString("errormsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, action + " Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "order");
                params.put("action", action);
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("order_id", session.getCartOrderId());
                params.put("currency_id", session.getCurrencyId());
                // Only confirm_order sends the choices, which are read from the adapters when
                // Volley builds the request body.
                if (action.equals("confirm_order")) {
                    params.put("shipping_option_id", shippingList.get(shippingAdapter.mSelectedItem).getId());
                    params.put("payment_method_id", paymentList.get(paymentAdapter.mSelectedItem).getId());
                }
                return params;
            }
        };
        strReq.setShouldCache(false);
        // Each action gets its own tag, for example 'req_confirm_order'.
        AppController.getInstance().addToRequestQueue(strReq, "req_" + action);
    }

    private void onData(String action, JSONObject data) throws JSONException {
        if (action.equals("get_shipping_options")) {
            String currencyCode = data.getString("currency_code");
            shippingList.clear();
            JSONArray options = data.getJSONArray("shipping_options");
            for (int i = 0; i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                // An amount above zero is shown with its currency, and anything else shows 'FREE'.
                // For example, currency_code 'INR', amount '40' and description 'Standard' give
                // 'INR 40 - Standard', while amount '0' with an empty description gives 'FREE'.
                String amount = Float.parseFloat(option.getString("amount")) > 0 ? currencyCode + " " + option.getString("amount") : "FREE";
                String description = option.getString("description");
                shippingList.add(new Shipping(option.getString("id"), option.getString("name"),
                        description.isEmpty() ? amount : amount + " - " + description));
                // If several options are flagged, the last one stays selected; if none is flagged,
                // the adapter keeps its current row, which is 0 at first.
                if (option.getBoolean("is_selected")) {
                    shippingAdapter.mSelectedItem = i;
                }
            }
            shippingAdapter.notifyDataSetChanged();
        } else if (action.equals("get_payment_methods")) {
            paymentList.clear();
            JSONArray methods = data.getJSONArray("payment_methods");
            for (int i = 0; i < methods.length(); i++) {
                JSONObject method = methods.getJSONObject(i);
                Map<String, String> settings = new HashMap<>();
                JSONObject settingsObj = method.getJSONObject("settings");
                // Every setting value is copied as a string; openGateway later passes the map on
                // to the gateway screen as extras.
                for (Iterator<String> keys = settingsObj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    settings.put(key, settingsObj.getString(key));
                }
                paymentList.add(new Payment(method.getString("id"), method.getString("type"), method.getString("name"), settings));
            }
            paymentAdapter.notifyDataSetChanged();
        } else {
            // Any other action here is confirm_order; the method used is the payment row selected
            // when the reply arrives.
            openGateway(paymentList.get(paymentAdapter.mSelectedItem), data);
        }
    }

    /**
     * Opens the method's screen with the extras it reads: the store's settings for the gateway, the
     * order's amount and the billing details the store confirmed.
     */
    private void openGateway(Payment method, JSONObject data) throws JSONException {
        // The names, phone and address are read from the billing object's shipping_* keys.
        JSONObject order = data.getJSONObject("order"), billing = data.getJSONObject("billing");
        String orderId = order.getString("order_id"), amount = order.getString("total_payable_amount"), currency = order.getString("currency_code");
        String firstName = billing.getString("shipping_first_name"), lastName = billing.getString("shipping_last_name");
        // The header switches to the total the store confirmed.
        txtAmount.setText(currency + " " + amount);
        Intent intent;
        // The method's type picks the screen, and each screen has its own extra names: the amount
        // goes out as 'transactionAmount' for easebuzz, 'orderAmount' for cashfree and 'amount'
        // for the rest.
        switch (method.getType()) {
            case "cod":
                // Cash on delivery needs no gateway: the result screen opens at once with the
                // transaction id and message from the confirm_order reply.
                intent = new Intent(mContext, PaymentGatewayResponseActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("amount", amount);
                intent.putExtra("mode", method.getName());
                intent.putExtra("transactionId", data.getString("transaction_id"));
                intent.putExtra("desc", data.getString("message"));
                break;
            case "easebuzz":
                intent = new Intent(mContext, EasebuzzPaymentActivity.class);
                // Easebuzz is given the order id as its transaction id.
                intent.putExtra("transactionId", orderId);
                intent.putExtra("transactionAmount", amount);
                intent.putExtra("customerName", firstName + " " + lastName);
                intent.putExtra("customerEmail", billing.getString("email"));
                intent.putExtra("customerPhone", billing.getString("shipping_phone"));
                intent.putExtra("customerAddress", billing.getString("shipping_address"));
                intent.putExtra("customerCity", billing.getString("shipping_city"));
                intent.putExtra("customerState", billing.getString("shipping_state"));
                intent.putExtra("customerCountry", billing.getString("shipping_country"));
                intent.putExtra("customerZip", billing.getString("shipping_postal_code"));
                break;
            case "paypal":
                intent = new Intent(mContext, PaypalAPIPaymentActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("currencyCode", currency);
                intent.putExtra("amount", amount);
                intent.putExtra("customerFirstName", firstName);
                intent.putExtra("customerLastName", lastName);
                intent.putExtra("customerAddress", billing.getString("shipping_address"));
                intent.putExtra("customerCity", billing.getString("shipping_city"));
                intent.putExtra("customerState", billing.getString("shipping_state"));
                intent.putExtra("customerPhone", billing.getString("shipping_phone"));
                intent.putExtra("customerEmail", billing.getString("email"));
                intent.putExtra("countryCode", billing.getString("country_code"));
                intent.putExtra("postalCode", billing.getString("shipping_postal_code"));
                break;
            case "cashfree":
                intent = new Intent(mContext, CashfreePaymentActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderAmount", amount);
                intent.putExtra("orderNote", "Online Order Payment");
                intent.putExtra("currencyCode", currency);
                intent.putExtra("customerName", firstName + " " + lastName);
                intent.putExtra("customerPhone", billing.getString("shipping_phone"));
                intent.putExtra("customerEmail", billing.getString("email"));
                break;
            case "ccavenue":
                intent = new Intent(mContext, CCAvenueActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("currencyCode", currency);
                intent.putExtra("amount", amount);
                break;
            default:
                // An unknown type stops here with a toast, so no screen is started.
                Toast.makeText(mContext, method.getName() + " is not supported in the app", Toast.LENGTH_LONG).show();
                return;
        }
        // Settings are added after the type-specific extras, so a setting with the same key, such
        // as 'amount', replaces that extra; the four extras added below replace any setting with
        // their key.
        for (Map.Entry<String, String> setting : method.getSettings().entrySet()) {
            intent.putExtra(setting.getKey(), setting.getValue());
        }
        // Every gateway passes these on to the result screen, which returns to the caller's home.
        intent.putExtra("homeActivity", getIntent().getStringExtra("homeActivity"));
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("prefName", prefName);
        intent.putExtra("customerId", customerId);
        startActivity(intent);
        // The same right-to-left slide as moving forward from the address step.
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide, back to the address step.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
