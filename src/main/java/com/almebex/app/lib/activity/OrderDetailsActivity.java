/*
 * Shows the details of one order. onCreate reads webUrl, orderId, orderNo, dbName and prefName
 * from the launching intent, looks up the signed-in customer's id in the local SQLite helper, and
 * binds every text view and the product list. Each onResume checks connectivity and either shows a
 * retry dialog or posts order_id and customer_id to the order-detail endpoint. The response
 * handler fills the billing, shipping, amount and status fields and refills productsList, the same
 * list object the adapter displays. The pending request is kept in strReq so that onDestroy can
 * cancel it.
 */
package com.almebex.app.lib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.OrderProductsAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.ConnectivityReceiver;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.OrderProducts;
import com.almebex.app.lib.utils.BadgeDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    private static final String TAG = OrderDetailsActivity.class.getSimpleName();
    private Toolbar mToolbar;
    private String webUrl;
    public TextView txtTitle;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * The adapter is built over this exact list instance, so any clear or add must be followed by
     * notifyDataSetChanged before the RecyclerView sees the change.
     */
    private List<OrderProducts> productsList = new ArrayList<>();
    private Context mContext;
    private RecyclerView recyclerView;
    private OrderProductsAdapter mAdapter;
    /**
     * userId comes from local storage, not from the intent. orderId is posted to the server, while
     * orderNo is only shown in the toolbar title.
     */
    private String userId, orderNo, orderId;
    private String dbName, prefName;
    private TextView txtBillingAddress, txtShippingAddress, txtCustomerName, txtCustomerPhone, txtCustomerEmail, txtCustomerName1, txtCustomerPhone1, txtOrderNo, txtOrderDate, txtSubTotal, txtBundleDiscount, txtTax, txtShipping, txtNetAmount, txtPaymentMode, txtPaymentStatus, txtOrderStatus;
    private RelativeLayout viewDiscount, viewTax, viewShipping;
    /**
     * Holds the most recent detail request so onDestroy can cancel a reply that is still in
     * flight.
     */
    private StringRequest strReq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // All five extras are read only when webUrl is present. Without it every one of these
        // fields stays null, and the request URL and the posted order_id are built from those
        // nulls.
        if (getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
            orderId = getIntent().getStringExtra("orderId");
            orderNo = getIntent().getStringExtra("orderNo");
            dbName = getIntent().getStringExtra("dbName");
            prefName = getIntent().getStringExtra("prefName");

        }
        txtTitle = findViewById(R.id.txtTitle);
        // Must run after txtTitle is found and orderNo is read, because it writes "Order No. "
        // plus orderNo into txtTitle.
        setupToolbar();

        mContext = OrderDetailsActivity.this;

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        db = new SQLiteHandler(getApplicationContext(), dbName);

        // session manager
        session = new SessionManager(getApplicationContext(), prefName);
        // userId is whatever the stored map holds under "customerId". A missing key gives null,
        // and that null is later posted as customer_id and copied into every product.
        HashMap<String, String> user = db.getUserDetails();
        userId = user.get("customerId");

        txtBillingAddress = findViewById(R.id.txtBillingAddress);
        txtShippingAddress = findViewById(R.id.txtShippingAddress);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCustomerPhone = findViewById(R.id.txtCustomerPhone);
        txtCustomerEmail = findViewById(R.id.txtCustomerEmail);
        txtCustomerName1 = findViewById(R.id.txtCustomerName1);
        txtCustomerPhone1 = findViewById(R.id.txtCustomerPhone1);
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtOrderDate = findViewById(R.id.txtOrderDate);
        txtSubTotal = findViewById(R.id.txtSubTotal);
        txtBundleDiscount = findViewById(R.id.txtBundleDiscount);
        txtTax = findViewById(R.id.txtTax);
        txtShipping = findViewById(R.id.txtShipping);
        txtNetAmount = findViewById(R.id.txtNetAmount);
        txtPaymentMode = findViewById(R.id.txtPaymentMode);
        txtPaymentStatus = findViewById(R.id.txtPaymentStatus);
        txtOrderStatus = findViewById(R.id.txtOrderStatus);
        viewDiscount = findViewById(R.id.viewDiscount);
        viewTax = findViewById(R.id.viewTax);
        viewShipping = findViewById(R.id.viewShipping);

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter receives productsList itself, so the network handler fills the adapter's
        // data simply by mutating this field.
        mAdapter = new OrderProductsAdapter(mContext, productsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Fixed size tells RecyclerView that content changes do not resize the view itself. Nested
        // scrolling is turned off for this list.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * The action bar's own title is blanked, and the order number goes into the custom txtTitle
     * view instead. If orderNo is null, string concatenation makes the title read "Order No.
     * null".
     */
    private void setupToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            txtTitle.setText("Order No. " + orderNo);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts a count badge into the ic_badge layer of a layered icon. An existing BadgeDrawable in
     * that layer is reused and only its count changes; any other drawable, or none, is replaced by
     * a new BadgeDrawable. The icon is mutated before the layer is swapped, so the change does not
     * spread to other users of the same drawable constant state.
     */
    @SuppressLint("ResourceAsColor")
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;
        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Used as the single entry point for loading. When offline it shows the retry dialog instead
     * of sending a request.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected)
            getOrdersDetails();
        else
            displayDialog();
    }

    /**
     * The dialog cannot be dismissed by touching outside it or pressing back. Its only button
     * calls checkConnection again, which either loads the details or opens a fresh copy of this
     * dialog if still offline.
     */
    private void displayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailsActivity.this);
        builder.setTitle(R.string.network_title)
                .setMessage(R.string.network_message)
                .setCancelable(false)
                .setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        checkConnection();
                    }
                });
        AlertDialog connectDialog = builder.create();
        connectDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return to this screen, so the order is fetched again
        // each time. invalidateOptionsMenu then asks the framework to rebuild the options menu.
        checkConnection();
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // A reply that comes after the screen is gone has no screen to fill, so it is cancelled.
        if (strReq != null) strReq.cancel();
        super.onDestroy();
    }

    /**
     * Posts to webUrl + AppConfig.ORDER_DETAIL_URL. A blocking progress dialog stays up until
     * either listener runs.
     */
    @SuppressLint("SetTextI18n")
    private void getOrdersDetails() {
        pDialog.setMessage("Please Wait");
        showDialog();
        strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.ORDER_DETAIL_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());
                hideDialog();
                try {
                    // Expected shape is an object whose "response" holds "success", plus either
                    // "message" or "data" with "order" and "order_products". Any missing key makes
                    // a get call throw JSONException, which jumps to the catch below.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject respObject = jObj.getJSONObject("response");
                    boolean isSuccess = respObject.getBoolean("success");
                    if (isSuccess) {
                        // Cleared inside the success branch, before parsing, so repeated loads
                        // from onResume replace the items instead of appending duplicates. A
                        // failed reply leaves the previous list untouched.
                        productsList.clear();
                        JSONObject dataObject = respObject.getJSONObject("data");
                        JSONObject orderObject = dataObject.getJSONObject("order");
                        txtOrderNo.setText(orderObject.getString("order_no"));
                        txtOrderDate.setText(orderObject.getString("order_date"));
                        txtCustomerName.setText(orderObject.getString("payment_first_name") + " " + orderObject.getString("payment_last_name"));
                        txtCustomerEmail.setText(orderObject.getString("payment_email"));
                        txtCustomerPhone.setText(orderObject.getString("payment_phone"));
                        String paymentAddress = orderObject.getString("payment_address");
                        String paymentCity = orderObject.getString("payment_city");
                        String paymentState = orderObject.getString("payment_state");
                        String paymentCountry = orderObject.getString("payment_country");
                        String paymentPinCode = orderObject.getString("payment_postal_code");
                        // Joins the parts as address, city, state, country, then " - " and the
                        // postal code, for example "12 Main St, Springfield, IL, US - 62701".
                        // Empty parts still leave their separators.
                        txtBillingAddress.setText(paymentAddress + ", " + paymentCity + ", " + paymentState + ", " + paymentCountry + " - " + paymentPinCode);

                        txtCustomerName1.setText(orderObject.getString("shipping_first_name") + " " + orderObject.getString("shipping_last_name"));
                        txtCustomerPhone1.setText(orderObject.getString("shipping_phone"));
                        String shippingAddress = orderObject.getString("shipping_address");
                        String shippingCity = orderObject.getString("shipping_city");
                        String shippingState = orderObject.getString("shipping_state");
                        String shippingCountry = orderObject.getString("shipping_country");
                        String shippingPinCode = orderObject.getString("shipping_postal_code");
                        txtShippingAddress.setText(shippingAddress + ", " + shippingCity + ", " + shippingState + ", " + shippingCountry + " - " + shippingPinCode);
                        String currencyCode = orderObject.getString("currency_code");
                        // Amounts are shown as the server sends them, prefixed by the currency
                        // code, for example "USD 120.00". No number formatting is applied here.
                        txtSubTotal.setText(currencyCode +" " + orderObject.getString("total_order_amount"));

                        // Parsed only to decide visibility. A blank or non-numeric value reads as
                        // NaN, which is not above zero, so its row is hidden like a zero.
                        float totalDiscount = (float) orderObject.optDouble("total_discount");
                        // The float only decides whether the row is visible; the text shown is the
                        // original string. For example "5.00" becomes 5.0, so the row shows "USD
                        // 5.00", while "0.00" hides the row.
                        if (totalDiscount > 0) {
                            viewDiscount.setVisibility(View.VISIBLE);
                            txtBundleDiscount.setText(currencyCode +" " + orderObject.getString("total_discount"));
                        } else
                            viewDiscount.setVisibility(View.GONE);

                        // Shipping follows the same rule as the discount: the row is shown only
                        // for a value parsing above zero, and the original string is displayed.
                        float totalShipping = (float) orderObject.optDouble("total_shipping");
                        if (totalShipping > 0) {
                            viewShipping.setVisibility(View.VISIBLE);
                            txtShipping.setText(currencyCode +" " + orderObject.getString("total_shipping"));
                        } else
                            viewShipping.setVisibility(View.GONE);

                        // Tax follows the same rule: a value parsing above zero shows the row with
                        // the original string, and anything else hides it.
                        float totalTax = (float) orderObject.optDouble("total_tax");
                        if (totalTax > 0) {
                            viewTax.setVisibility(View.VISIBLE);
                            txtTax.setText(currencyCode +" " + orderObject.getString("total_tax"));
                        } else
                            viewTax.setVisibility(View.GONE);

                        txtNetAmount.setText(currencyCode +" " + orderObject.getString("total_payable_amount"));

                        // Each row is stamped with this screen's customer id and base URL, along
                        // with the server's store-product id and order id.
                        JSONArray products = dataObject.getJSONArray("order_products");
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject products_ = products.getJSONObject(i);
                            OrderProducts product = new OrderProducts();
                            product.setId(products_.getString("product_id"));
                            product.setProductName(products_.getString("product_name"));
                            product.setQty(products_.getString("quantity"));
                            product.setRate(products_.getString("product_price"));
                            product.setSku(products_.getString("sku"));
                            product.setVariant(products_.getString("variant_description"));
                            product.setImgUrl(products_.getString("medium_image"));
                            product.setReturnAvailable(products_.getBoolean("return_allowed"));
                            product.setStoreProductId(products_.getString("id"));
                            product.setOrderId(products_.getString("order_id"));
                            product.setCustomerId(userId);
                            product.setWebUrl(webUrl);
                            productsList.add(product);
                        }
                        // Called once after the loop. The status fields below are set only after
                        // every product parses, so a product error leaves them as they were.
                        mAdapter.notifyDataSetChanged();

                        txtPaymentStatus.setText(orderObject.getString("payment_status_name"));
                        txtOrderStatus.setText(orderObject.getString("order_status_name"));

                    } else {
                        // On a reported failure only the server message is toasted. The fields and
                        // the list keep their earlier contents.
                        String errorMsg = respObject.getString("message");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The list may be cleared and part refilled by now, so the adapter is told.
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport or HTTP errors reach this listener instead of onResponse. The dialog
                // is hidden here so the screen does not stay blocked.
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to order details url
                Map<String, String> params = new HashMap<>();
                // Sent as form fields of the POST body. The values are read when Volley builds the
                // body, not when the request object is created.
                params.put("order_id", orderId);
                params.put("customer_id", userId);

                Log.d(TAG, params.toString());

                return params;
            }
        };
        // The reply is not kept in Volley's cache, so every onResume fetches fresh data from the
        // server.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_order_details");
    }

    /**
     * The isShowing checks make repeated show or hide calls harmless, for example when a new load
     * starts before the previous one has finished.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
