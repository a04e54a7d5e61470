/*
 * Shows the lines of a cart or a wishlist and keeps them in step with the store server.
 * onBindViewHolder fills each row and wires its buttons. The plus, minus and delete buttons call
 * one of three POST requests: addProductToCart, removeCartItem or removeWishlistItem. Each request
 * reads store identifiers and cart state from SessionManager and writes the returned order id,
 * cart count or a fresh session id back into it. Whether cartListActivity is null picks the mode:
 * null gives the wishlist layout with in-place removal, and non-null gives the cart layout, where
 * a successful cart change finishes the current Activity and starts cartListActivity again.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RecyclerView adapter whose rows and server calls both depend on the cart or wishlist mode chosen
 * at construction.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder> {

    private static final String TAG = CartAdapter.class.getSimpleName();

    /**
     * The caller's own list, stored without copying, so successful removals below also shrink the
     * list the caller holds.
     */
    private List<Product> productList;
    private Context mContext;
    private SessionManager session;
    /**
     * Null selects wishlist mode. Otherwise it is both the cart mode flag and the Activity class
     * started again after a successful cart change.
     */
    private Class cartListActivity;
    /**
     * Store identity and credentials sent unchanged as form parameters in every request.
     */
    private String mainUrl,domain,webUrl,storeId,token,customerId;
    /**
     * One generator per adapter, used only by nextSessionId to build new cart session ids.
     */
    private SecureRandom random;

    /**
     * View holder class
     * */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The txtNetAmount1, txtAmount1 and txtDiscount views live in priceLayoutVertical, the
         * wishlist price block; txtNetAmount is the single cart price.
         */
        private TextView txtProductName,txtVariantCount,txtQty,txtDiscount,txtNetAmount,txtNetAmount1,txtAmount1;
        private ImageView imgProduct, imgRemove, imgAdd, imgRemoveItem;
        private LinearLayout addQtyLayout,priceLayoutVertical;

        public MyViewHolder(View view) {
            super(view);
            txtProductName = view.findViewById(R.id.txtProductName);
            imgProduct = view.findViewById(R.id.imgProduct);
            txtNetAmount = view.findViewById(R.id.txtNetAmount);
            txtVariantCount = view.findViewById(R.id.txtVariantCount);
            txtQty = view.findViewById(R.id.txtQty);
            imgRemove = view.findViewById(R.id.imgRemove);
            imgAdd = view.findViewById(R.id.imgAdd);
            imgRemoveItem = view.findViewById(R.id.imgRemoveItem);
            addQtyLayout = view.findViewById(R.id.addQtyLayout);
            priceLayoutVertical = view.findViewById(R.id.priceLayoutVertical);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtNetAmount1 = view.findViewById(R.id.txtNetAmount1);
            txtAmount1 = view.findViewById(R.id.txtAmount1);
        }
    }

    /**
     * Keeps every argument as given; mContext must be an Activity, because the click and response
     * handlers cast it to call finish and overridePendingTransition.
     */
    public CartAdapter(Context mContext, List<Product> productList, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, Class cartListActivity) {
        this.productList = productList;
        this.mContext = mContext;
        this.session = session;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        this.cartListActivity = cartListActivity;
        this.random = new SecureRandom();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself when the holder is
        // used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_cart, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Captured as final so the click listeners below act on the product this row was bound to.
        final Product product = productList.get(position);

        // Picasso loads the image in the background and sets it on the ImageView when it arrives.
        Picasso.get().load(product.getImgUrl()).into(holder.imgProduct);
        holder.txtProductName.setText(product.getName());

        if (product.getVariantInfo().isEmpty()) {
            holder.txtVariantCount.setVisibility(View.GONE);
        }else{
            holder.txtVariantCount.setVisibility(View.VISIBLE);
            // The variant text is run through Html.fromHtml twice: the first pass turns escaped
            // markup into tags, and the second renders them, so "&lt;b&gt;Size&lt;/b&gt;" ends up
            // as a bold "Size".
            String finaldataModified = String.valueOf(Html.fromHtml(product.getVariantInfo()));
            holder.txtVariantCount.setText( Html.fromHtml(finaldataModified));
        }

        // The same net price goes to both price views; the mode block below decides which one is
        // visible.
        holder.txtNetAmount.setText( session.getCurrencyCode()+" "+product.getNetprice());
        holder.txtNetAmount1.setText( session.getCurrencyCode()+" "+product.getNetprice());
        holder.txtQty.setText(product.getQty());

        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new quantity is read back from the displayed text rather than from the
                // product, so taps made before the server answers keep adding up: "3" becomes 4.
                int count = Integer.parseInt(holder.txtQty.getText().toString().trim())+1;
                holder.txtQty.setText(String.valueOf(count));
                // Sends the displayed quantity as the new quantity of this product and variant; a
                // successful reply restarts the cart screen.
                addProductToCart(product.getId(),product.getVariantId(),holder.txtQty.getText().toString());
            }
        });

        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = Integer.parseInt(holder.txtQty.getText().toString().trim());
                // A quantity of 1 is never lowered to 0; that tap deletes the line instead. A
                // quantity of 3 becomes 2 and is sent through add_cart.
                if(count < 2){
                    removeCartItem(position,product.getId(),product.getVariantId());
                }else{
                    count = count-1;
                    holder.txtQty.setText(String.valueOf(count));
                    addProductToCart(product.getId(),product.getVariantId(),holder.txtQty.getText().toString());
                }
            }
        });

        holder.imgRemoveItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same delete button hits the wishlist endpoint or the cart endpoint,
                // depending on the mode.
                if(cartListActivity == null){
                    removeWishlistItem(position,product.getId());
                }else{
                    removeCartItem(position,product.getId(),product.getVariantId());
                }
            }
        });

        // Wishlist mode: quantity controls and the single cart price are hidden, and the vertical
        // price block is shown instead.
        if(cartListActivity == null){
            holder.addQtyLayout.setVisibility(View.GONE);
            holder.priceLayoutVertical.setVisibility(View.VISIBLE);
            holder.txtNetAmount.setVisibility(View.GONE);
            // An empty discount percent means no discount. Otherwise the original price is struck
            // through above a savings line.
            if(!product.getDiscountPercent().isEmpty()){
                holder.txtAmount1.setText(product.getPrice());
                holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.txtDiscount.setVisibility(View.VISIBLE);
                // With currency "USD", discount "5" and percent "10", this reads "Save USD 5 (10%
                // Off)".
                holder.txtDiscount.setText("Save "+session.getCurrencyCode() +" "+ product.getDiscount() + " "+"("+product.getDiscountPercent()+"% Off)");
                holder.txtAmount1.setVisibility(View.VISIBLE);
            }else{
                holder.txtAmount1.setVisibility(View.GONE);
                holder.txtDiscount.setVisibility(View.GONE);
            }
        }else{
            holder.txtNetAmount.setVisibility(View.VISIBLE);
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.txtDiscount.setVisibility(View.GONE);
            // Cart mode: gift cards get no quantity controls, so their quantity can only be
            // removed with the delete button.
            if(product.isGiftCard()){
                holder.addQtyLayout.setVisibility(View.GONE);
            }else{
                holder.addQtyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return productList.size();
    }

    /**
     * Sends delete_wishlist for one product. On a confirmed reply it drops that product from the
     * list and refreshes in place; any other outcome shows a toast.
     */
    private void removeWishlistItem(final int position,final String productId ) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply carries a "response" array, whose first entry's status must be
                    // "1", and a "data" array, whose first entry holds success, status and
                    // message.
                    JSONObject responseObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = responseObj.getString("status");
                    if( status.equals("1") ){
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if(success){
                            String statusMsg = dataObj.getString("status");
                            // For the wishlist the server's result flag is under "status"; the
                            // cart delete below reads "delete" instead.
                            if(statusMsg.equals("1")){
                                // The row is found again by its product id, as the list may have
                                // changed since the position was captured. In this wishlist branch
                                // the activity is not restarted, so the full notifyDataSetChanged
                                // is what refreshes the view.
                                for (int i = 0; i < productList.size(); i++) {
                                    if (productList.get(i).getId().equals(productId)) {
                                        productList.remove(i);
                                        break;
                                    }
                                }
                                CartAdapter.this.notifyDataSetChanged();
                            }else{
                                String error_msg = dataObj.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                            }
                        }else{
                            String error_msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        String error_msg = responseObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body lands here and is shown to the user as a
                    // JSON error toast, leaving the list unchanged.
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures reported by Volley; the list is left unchanged.
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so these values are read at
                // send time, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();

                params.put("controller", "product");
                // Wishlist removal is keyed by product only, so no variant id is sent.
                params.put("action", "delete_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("customer_id", customerId);
                params.put("product_id", productId);

                // Only parameter names are logged so the app token stays out of the log
                Log.d("params", params.keySet().toString());

                return params;
            }
        };

        // Disabling the cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Sends delete_cart for one product variant and, on a successful reply, updates the cart state
     * held in SessionManager. After any successful reply the cart Activity is started again;
     * failures only show a toast.
     */
    private void removeCartItem(final int position,final String productId, final String variantId) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject responseObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = responseObj.getString("status");
                    if( status.equals("1") ){
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if(success){
                            // "delete" equal to "1" means the line was removed; any other value
                            // leads to the is_confirmed check below.
                            String statusMsg = dataObj.getString("delete");
                            if(statusMsg.equals("1")){
                                // The line is found again by its product and variant ids, as the
                                // list may have changed since the position was captured.
                                for (int i = 0; i < productList.size(); i++) {
                                    if (productList.get(i).getId().equals(productId) && productList.get(i).getVariantId().equals(variantId)) {
                                        productList.remove(i);
                                        break;
                                    }
                                }

                                // The server's product count replaces the stored count, so this
                                // must come from the reply and not from the local list size.
                                JSONObject cartObj = dataObj.getJSONObject("cart");
                                String total_products = cartObj.getString("total_products");
                                session.setCartCount(total_products);
                            }else{
                                // When is_confirmed is "1", the stored cart is reset: count 0,
                                // order id "0" and a new session id, so later add_cart calls start
                                // from an empty cart.
                                statusMsg = dataObj.getString("is_confirmed");
                                if(statusMsg.equals("1")){
                                    session.setCartSessionId("");
                                    session.setCartCount("0");
                                    session.setCartOrderId("0");

                                    // Replaces the cleared id with a new random one from
                                    // nextSessionId.
                                    session.setCartSessionId(nextSessionId());
                                }
                            }
                            // This runs after either branch above; the Activity is then finished
                            // and started again, so the screen is rebuilt rather than only
                            // adjusted in place.
                            CartAdapter.this.notifyDataSetChanged();
                            ((Activity) mContext).finish();
                            mContext.startActivity(new Intent(mContext, cartListActivity));
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }else{
                            String error_msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        String error_msg = responseObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Remove Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("controller", "cart");
                params.put("action", "delete_cart");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                // The order id is the one stored from the last add_cart reply, or "0" after a
                // reset.
                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                // Both ids are sent because the same product can have several cart lines that
                // differ only by variant.
                params.put("product_variant_id", variantId);
                params.put("product_id", productId);

                // Only parameter names are logged so the app token stays out of the log
                Log.d("params", params.keySet().toString());

                return params;
            }
        };

        // Disabling the cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Sends add_cart with an explicit quantity; it is called only from the plus and minus buttons,
     * whose layout is visible only in cart mode, where cartListActivity is set for the restart
     * below.
     */
    private void addProductToCart(final String productId, final String variantId, final String quantity) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONObject responseObj = jObj.getJSONArray("response").getJSONObject(0);
                    String status = responseObj.getString("status");
                    if( status.equals("1") ){
                        JSONObject dataObj = jObj.getJSONArray("data").getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");
                        if(success){
                            JSONObject cartObj = dataObj.getJSONObject("cart");
                            // Stored so that later add_cart and delete_cart requests carry the
                            // same order_id.
                            String order_id = cartObj.getString("order_id");
                            String total_products = cartObj.getString("total_products");
                            session.setCartOrderId(order_id);
                            // The count comes from the server's cart totals, not from the quantity
                            // just sent.
                            session.setCartCount(total_products);

                            ((Activity) mContext).finish();
                            mContext.startActivity(new Intent(mContext, cartListActivity));
                            ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }else{
                            String error_msg = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        String error_msg = responseObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("controller", "cart");
                params.put("action", "add_cart");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                // The cart session id ties this request to the current cart; it is replaced by a
                // new one after a cart reset in removeCartItem.
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", productId);
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                // The quantity is the full count shown in the row, for example "2" after a minus
                // tap on 3.
                params.put("quantity", quantity);
                params.put("order_id", session.getCartOrderId());

                // Only parameter names are logged so the app token stays out of the log
                Log.d("params", params.keySet().toString());

                return params;
            }
        };

        // Disabling the cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");

    }

    /**
     * Makes a random 160-bit number from the SecureRandom and writes it in base 32. That gives at
     * most 32 characters (160 / 5 bits each), and fewer when the leading bits are zero.
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }

}
