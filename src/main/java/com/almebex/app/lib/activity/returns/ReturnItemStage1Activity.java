/*
 * Lets a customer ask to return one ordered product. It loads the product, the shipping address
 * and a list of return reasons from the server, lets the user pick one reason, and posts the
 * return with an optional comment. onCreate reads the order, customer and product ids from the
 * intent and starts the details request at once. That response fills the views, the shared
 * reasonList behind the adapter, and the quantity that submitReturn later sends. reasonId stays
 * "0" until a reason row is tapped, and the submit button will not send before then; a successful
 * submission opens the home activity, looked up by class name, and closes this form.
 */
package com.almebex.app.lib.activity.returns;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.ProductReturnAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.model.Reason;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnItemStage1Activity extends AppCompatActivity  {
    private static final String TAG = ReturnItemStage1Activity.class.getSimpleName();
    private Toolbar mToolbar;
    private Context mContext;

    private ProgressDialog pDialog;
    /**
     * Only reasonId has a starting value, and "0" marks that no reason is chosen. The ids stay
     * null unless the intent carries a webUrl extra, and quantity stays null until the details
     * response has been parsed.
     */
    private String webUrl, orderId, customerId, orderProductId, quantity, reasonId = "0";
    private ProductReturnAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * every change needs notifyDataSetChanged.
     */
    private ArrayList<Reason> reasonList = new ArrayList<>();
    private TextView txtProductName, txtSKU, txtQtyRate, txtVariantCount, txtAddress;
    private EditText inputComments;
    private ImageView imgProduct;
    private Button btnSubmit;
    private RecyclerView itemRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_return_item_stage1);
        // The other three ids are read only when webUrl is present, since every request is built
        // on it.
        if(getIntent().hasExtra("webUrl")) {
            webUrl = getIntent().getStringExtra("webUrl");
            orderId = getIntent().getStringExtra("orderId");
            customerId = getIntent().getStringExtra("customerId");
            orderProductId = getIntent().getStringExtra("orderProductId");
        }

        // mContext must be set before dpToPx and the adapter below use it.
        mContext = this;

        pDialog = new ProgressDialog(this);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_close_black_24);
        getSupportActionBar().setTitle("Return Product");
        mToolbar.setTitleTextColor(Color.BLACK);

        mAdapter = new ProductReturnAdapter(mContext, reasonList);

        itemRecyclerView = findViewById(R.id.itemRecyclerView);
        itemRecyclerView.setHasFixedSize(false);
        // One span turns the grid into a single-column list, and the decoration gets the same span
        // count with 8 dp converted to pixels.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        itemRecyclerView.setLayoutManager(mLayoutManager);
        itemRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), true));
        itemRecyclerView.setItemAnimator(new DefaultItemAnimator());
        itemRecyclerView.setAdapter(mAdapter);
        itemRecyclerView.setNestedScrollingEnabled(false);
        imgProduct = findViewById(R.id.imgProduct);
        txtProductName = findViewById(R.id.txtProductName);
        txtSKU = findViewById(R.id.txtSKU);
        txtQtyRate = findViewById(R.id.txtQtyRate);
        txtVariantCount = findViewById(R.id.txtVariantCount);
        txtAddress = findViewById(R.id.txtAddress);
        inputComments = findViewById(R.id.inputComments);
        btnSubmit = findViewById(R.id.btnSubmit);
        // The details request starts before the listeners are attached; Volley delivers its reply
        // later on the main thread, so taps before then find an empty reason list.
        getOrdersDetails();
        itemRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, itemRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Selection is exclusive: the tapped row is marked and every other row cleared.
                // With reason ids "4", "7" and "9", a tap at position 1 sets reasonId to "7" and
                // leaves only that row selected.
                for (int x = 0; x < reasonList.size(); x++) {
                    if(x==position) {
                        reasonId =reasonList.get(x).getId();
                        reasonList.get(x).setSelected(true);
                    } else {
                        reasonList.get(x).setSelected(false);
                    }
                }
                // Redraws all rows so the old selection mark disappears.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reason whose own id is "0" counts as no choice here; the comment field is
                // optional and never checked.
                if(reasonId.equals("0")) {
                    Toast.makeText(mContext, "Please select a reason first", Toast.LENGTH_LONG).show();
                } else
                    submitReturn();
            }
        });
    }
    private  void getOrdersDetails() {

        // Tag used to cancel the request
        String tag_string_req = "req_order_details";

        // The dialog is shown before the request is queued and hidden in both the success and
        // error listeners.
        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.GET_PRODUCT_RETURN_DATA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject r = jObj.getJSONObject("response");

                    boolean success = r.getBoolean("success");
                    // The list is emptied before success is checked, so a failed reply also clears
                    // any reasons shown earlier.
                    reasonList.clear();
                    if (success) {
                        JSONObject dataObj = r.getJSONObject("data");
                        JSONObject productObj = dataObj.getJSONObject("order_product");
                        // Picasso loads the image in the background; the empty callbacks mean a
                        // failed load leaves the view unchanged and shows no message.
                        Picasso.get().load(productObj.getString("medium_image"))
                                .into(imgProduct, new Callback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                        txtProductName.setText(productObj.getString("product_name"));
                        txtSKU.setText(productObj.getString("sku"));
                        // Stored for submitReturn, which sends the full ordered quantity, since
                        // the screen has no quantity input.
                        quantity = productObj.getString("quantity");
                        // With quantity "2" and product_price "15.00" the line reads 2 x 15.00.
                        txtQtyRate.setText(productObj.getString("quantity") + " x " +  productObj.getString("product_price"));
                        txtVariantCount.setText(productObj.getString("variant_description"));
                        // An empty variant description hides the row entirely instead of showing a
                        // blank line.
                        if(productObj.getString("variant_description").isEmpty()) {
                            txtVariantCount.setVisibility(View.GONE);
                        }
                        JSONArray reasonArr = dataObj.getJSONArray("return_reasons");

                        if (reasonArr.length() > 0) {
                            // Each entry becomes an unselected Reason, so a refreshed list keeps
                            // no earlier selection mark; reasonId itself is not reset.
                            for (int inc = 0; inc < reasonArr.length(); inc++) {
                                JSONObject reasonObj = reasonArr.getJSONObject(inc);
                                Reason reason = new Reason();
                                reason.setId(reasonObj.getString("reason_id"));
                                reason.setName(reasonObj.getString("return_reason"));
                                reason.setSelected(false);
                                reasonList.add(reason);
                            }
                        }

                        JSONObject orderInfoObj = dataObj.getJSONObject("order_info");
                        // The address is read from order_info.StoreOrder; any missing field throws
                        // and skips the rest of this block, including the adapter refresh.
                        JSONObject storeOrderObj = orderInfoObj.getJSONObject("StoreOrder");
                        String addr1= storeOrderObj.getString("shipping_address");
                        String addr2= storeOrderObj.getString("shipping_city");
                        String addr3= storeOrderObj.getString("shipping_state");
                        String addr4= storeOrderObj.getString("shipping_country");
                        String addr5= storeOrderObj.getString("shipping_postal_code");

                        // With the parts "1 Main St", "Springfield", "IL", "US" and "62701", the
                        // text is 1 Main St, Springfield, IL, US - 62701.
                        txtAddress.setText(addr1 + ", " + addr2 + ", " + addr3 + ", " + addr4 + " - " + addr5);

                    } else {
                        String errorMsg = r.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                    // Runs after either branch so the adapter sees the filled or emptied list.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                // The dialog is dismissed on network failure too, so the screen is not left
                // blocked.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to return data url
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, and the three ids go as
                // form fields.
                params.put("order_id", orderId);
                params.put("customer_id", customerId);
                params.put("store_product_id", orderProductId);

                Log.d(TAG, params.toString());

                return params;
            }



        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialog() {
        // These guards make repeated show or hide calls harmless, since the success and error
        // paths each call hideDialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Converts density-independent pixels to pixels using the current display density and rounds
     * to the nearest whole pixel; 8 dp gives 16 px at density 2.0 and 12 px at 1.5.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with ViewPumpContextWrapper so that views inflated here pass
        // through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
                // The close button shares the back key's exit path and animation.
                onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
            // Called after super.onBackPressed so it applies to the finishing transition; this
            // screen always slides out downward.
            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
    }

    private void submitReturn() {

        // Tag used to cancel the request
        String tag_string_req = "req_order_details";

        // The dialog is handled as in the details request: shown here and hidden in both
        // listeners.
        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.SUBMIT_RETURN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Orders Response: " + response.toString());

                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject r = jObj.getJSONObject("response");

                    boolean success = r.getBoolean("success");

                    if (success) {
                        // This call makes "data" a required object in a success reply; without it
                        // the JSONException branch runs and no navigation happens.
                        r.getJSONObject("data");

                        String msg = r.getString("message");

                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();

                        Intent intent1 = null;
                        // The home screen is found by name at runtime from the app's package. When
                        // the name contains the one prefix checked below, every ".app" substring
                        // is removed, so for such a package X.app.activity.HomeActivity becomes
                        // X.activity.HomeActivity.
                        String className = mContext.getPackageName() + ".activity.HomeActivity";
                        className = className.contains("com.njrefresh") ? className.replace(".app", "") : className;
                        try {

                            Class<?> c = Class.forName(className);
                            intent1 = new Intent(mContext, c);
                        } catch (ClassNotFoundException e) {
                            // If the class is absent, intent1 stays null and no screen is started,
                            // but the form still closes below.
                            e.printStackTrace();
                        }

                        if(intent1 != null) {
                            startActivity(intent1);
                            overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        }
                        // The sent form closes, so back cannot bring it up to be sent again.
                        finish();

                    } else {
                        // A rejected return keeps the form open with the server's message, so the
                        // user can change the reason or comment and submit again.
                        String errorMsg = r.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Orders Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                // The form stays open after a network failure, so the user can press submit again.
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to submit return url
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                params.put("customer_id", customerId);
                params.put("store_product_id", orderProductId);
                // reasonId is never "0" here, since the button handler only calls submitReturn
                // after a reason has been tapped.
                params.put("reason_id", reasonId);
                // quantity comes from the details response and is still null if that response has
                // not been parsed.
                params.put("quantity", quantity);
                // The comment is read when the body is built and then trimmed, so "  too small "
                // is sent as too small; it may be empty.
                params.put("comment", inputComments.getText().toString().trim());

                Log.d(TAG, params.toString());

                return params;
            }



        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off so that each submission goes to the server; the tag is the same one the
        // details request uses.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
