/*
 * Shows a customer's past orders as list rows and lets the user view an order's details or repeat
 * it. Each bound row fills its status, amount, date and order-number text and hands the order's
 * item list to a nested vertical list backed by TextAdapter. "View details" starts
 * OrderDetailsActivity with the order id, number and store settings as extras. "Repeat order"
 * posts a form request through the shared Volley queue in AppController. If the reply reports
 * success, the new cart order id and product count are saved in SessionManager and the cart
 * activity class given to the constructor is opened.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.OrderDetailsActivity;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Order;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private static final String TAG = OrderAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied, so the caller must notify the adapter after changing the
     * list.
     */
    private List<Order> orderList;
    private Context mContext;
    private SessionManager session;
    /**
     * Store and customer settings that are sent unchanged as repeat-order form fields (domain,
     * webUrl, storeId, token, customerId) or as detail-screen extras (webUrl, dbName, prefName).
     */
    private String mainUrl, domain, webUrl, storeId, token, customerId, dbName, prefName;
    /**
     * Cart screen opened after a successful repeat. It is passed in as a class rather than
     * referenced directly, so the caller chooses which activity shows the cart.
     */
    private Class cartListActivity;

    public OrderAdapter(Context mContext, List<Order> orderList, SessionManager session, String mainUrl,
                        String domain, String webUrl, String storeId, String token, String customerId, Class cartListActivity,
                        String dbName, String prefName) {
        this.orderList = orderList;
        this.mContext = mContext;
        this.session = session;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        this.cartListActivity = cartListActivity;
        this.dbName = dbName;
        this.prefName = prefName;
    }

    /**
     * Finds the row's views once and sets up the nested item list's layout manager once per
     * holder. Binding only swaps that list's adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtStatus, txtAmount, txtDate, txtOrderNo, btnViewDetails;
        private LinearLayout btnRepeatOrder;
        private RecyclerView itemsRecyclerView;

        public MyViewHolder(View view) {
            super(view);
            txtStatus = view.findViewById(R.id.txtStatus);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtDate = view.findViewById(R.id.txtDate);
            txtOrderNo = view.findViewById(R.id.txtOrderNo);
            itemsRecyclerView = view.findViewById(R.id.itemsRecyclerView);
            btnViewDetails = view.findViewById(R.id.btnViewDetails);
            // The number of nested items differs from order to order, so the nested list must
            // re-measure for each bound order.
            itemsRecyclerView.setHasFixedSize(false);
            itemsRecyclerView.setLayoutManager(
                    new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            itemsRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, scroll gestures go to the outer order list and the inner
            // item list shows every item at full height.
            itemsRecyclerView.setNestedScrollingEnabled(false);
            btnRepeatOrder = view.findViewById(R.id.btnRepeatOrder);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orders, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The order is final so that both click listeners capture the order bound at this position
        // rather than reading the position again later.
        final Order order = orderList.get(position);
        holder.txtStatus.setText(order.getStatus());
        holder.txtAmount.setText(order.getAmount());
        holder.txtDate.setText(order.getOrderDate());
        holder.txtOrderNo.setText(order.getOrderNo());

        //Nested Recycler View
        TextAdapter adapter = new TextAdapter(mContext, order.getItemList());
        // A new TextAdapter is built on every bind and replaces any adapter a recycled holder
        // still held, so a row never shows another order's items.
        holder.itemsRecyclerView.setAdapter(adapter);

        // Both listeners are replaced on every bind, so a recycled row acts on its current order
        // and not on the one it showed before.
        holder.btnRepeatOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatOrder(order.getId());
            }
        });
        holder.btnViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String orderId = order.getId();
                String orderNo = order.getOrderNo();
                // mContext must be an Activity, because the transition call after startActivity
                // casts it to one.
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("orderId", orderId);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("dbName", dbName);
                intent.putExtra("prefName", prefName);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    /**
     * Sends one repeat-order request for the given order id. The response is handled later on
     * Volley's callbacks, so this method returns before any result is known.
     */
    private void repeatOrder(final String repeatOrderId) {
        // Tag used to cancel the request
        String tag_string_req = "req_login";

        // A POST to mainUrl whose form fields come from getParams below. The server action is
        // chosen by the controller and action fields, not by the URL.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);

                    // Expected reply shape: a "response" array whose first object holds "status",
                    // plus a "data" array whose first object holds "success" and, on success,
                    // "cart_response"[0]."cart".
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject jsonObj = responseArray.getJSONObject(0);
                    String status = jsonObj.getString("status");
                    // Only the string "1" counts as accepted. Any other status shows the server's
                    // "errormsg" text instead.
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArray.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if (success) {
                            JSONArray cartResponseArray = dataObj.getJSONArray("cart_response");
                            JSONObject cartResponseObj = cartResponseArray.getJSONObject(0);
                            JSONObject cartObj = cartResponseObj.getJSONObject("cart");
                            // The session is updated before the cart screen starts, so that screen
                            // reads the new cart order id and product count. For example, a cart
                            // of {"order_id":"55","total_products":"3"} stores "55" and "3".
                            session.setCartOrderId(cartObj.getString("order_id"));
                            session.setCartCount(cartObj.getString("total_products"));

                            Intent intent = new Intent(mContext, cartListActivity);
                            mContext.startActivity(intent);
                            ((Activity)mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
                        } else {
                            // The server accepted the request but could not repeat the order, so
                            // its own message is shown.
                            String message = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Request failed. Get the error message
                        String errorMessage = jsonObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // Also reached when any expected key or array element is missing, because
                    // getJSONArray, getJSONObject and getString throw JSONException instead of
                    // returning null.
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures arrive here instead of onResponse. The user sees
                // Volley's error message.
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley calls this when it builds the request body, so the session values are read at
            // send time, not when repeatOrder was called.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters for the repeat order request
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "order");
                params.put("action", "repeat_order");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                // Sends the cart order currently held in the session. A successful reply then
                // replaces it with the returned order_id.
                params.put("current_order_id", session.getCartOrderId());
                params.put("repeat_order_id", repeatOrderId);

                return params;
            }

        };

        // Turns off response caching, so every repeat press reaches the server instead of reusing
        // an earlier reply.
        strReq.setShouldCache(false); // disable cache

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

}
