/*
 * Shows the customer's wishlist as a one-column list, with an empty-state layout when it has no
 * items. onCreate keeps the host activity, which dpToPx needs. onCreateView sets up the
 * RecyclerView's layout and spacing. getWishlist posts store, customer and currency parameters,
 * rebuilds productList from the reply, notifies cartAdapter and switches between the list and
 * emptyLayout. cartAdapter, session and customerId are read but never assigned in this class, so
 * they must be set before getWishlist sends its request and before the reply arrives.
 */
package com.almebex.app.lib.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.adapter.CartAdapter;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistFragment extends Fragment {

    private static final String TAG = ShortlistFragment.class.getSimpleName();
    public RelativeLayout emptyLayout;
    public RecyclerView productRecyclerView;
    public Context mContext;
    public ArrayList<Product> productList = new ArrayList<Product>();
    public CartAdapter cartAdapter;
    public SessionManager session;
    public SQLiteHandler db;
    public String customerId;
    public ShortlistFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_wishlist, container, false);

        emptyLayout = v.findViewById(R.id.emptyLayout);

        productRecyclerView = v.findViewById(R.id.productRecyclerView);
        // The list's size can change with its contents, which vary per reply.
        productRecyclerView.setHasFixedSize(false);

        // A grid with one span, so items stack as a single column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        productRecyclerView.setLayoutManager(mLayoutManager);
        // The 8dp spacing is converted to pixels for the current screen through dpToPx.
        productRecyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(8), false));
        productRecyclerView.setItemAnimator(new DefaultItemAnimator());

        return v;
    }

    /**
     * Multiplies dp by the display density and rounds to the nearest pixel. For example, 8dp at
     * density 2.0 is 16px, and at 2.625 it is 21px. It needs mContext, so it only works after
     * onCreate.
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Posts to productUrl through the app-wide Volley queue. The reply is handled on the main
     * thread and fills productList, then updates the adapter and the list or empty-state
     * visibility.
     */
    public void getWishlist(String productUrl, final String storeDomain, final String storeUrl, final String storeId, final String appToken) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, productUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Products Response: " + response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Same envelope as the category request: the first "response" object carries
                    // status and errormsg, and the first "data" object carries success, message
                    // and the "wishlists" array.
                    JSONObject responseObj = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = responseObj.getString("status");
                    // Any status other than the string "1" shows errormsg and leaves productList
                    // and the visibility as they were.
                    if (status.equals("1")) {

                        JSONObject dataObj = jsonObject.getJSONArray("data").getJSONObject(0);

                        boolean success = dataObj.getBoolean("success");
                        // Cleared before success is checked, so a failed reply also drops the old
                        // rows.
                        productList.clear();
                        if (success) {

                            JSONArray products = dataObj.getJSONArray("wishlists");
                            if (products.length() > 0) {

                                for (int i = 0; i < products.length(); i++) {

                                    JSONObject productObject = products.getJSONObject(i);
                                    Product product = new Product();
                                    product.setId(productObject.getString("product_id"));
                                    product.setName(productObject.getString("product_name"));
                                    product.setImgUrl(productObject.getString("medium_image_url"));

                                    product.setPrice(productObject.getString("product_price"));
                                    product.setDiscount(productObject.getString("discount_price"));
                                    // The percentage treats discount_price as the amount off and
                                    // uses integer division, so it is truncated. For example, a
                                    // discount of 33 on a price of 200 gives 3300 / 200 = 16. With
                                    // no discount, the percent is left empty.
                                    if (productObject.getInt("discount_price") > 0) {
                                        product.setDiscountPercent(String.valueOf((100 * productObject.getInt("discount_price")) / productObject.getInt("product_price")));
                                    } else {
                                        product.setDiscountPercent("");
                                    }

                                    // Net price is stored as the returned string, without parsing.
                                    product.setNetprice(productObject.getString("net_price"));
                                    product.setVariantInfo("");
                                    productList.add(product);
                                }

                                // Notified once after the whole loop rather than per item.
                                cartAdapter.notifyDataSetChanged();

                                productRecyclerView.setVisibility(View.VISIBLE);
                                emptyLayout.setVisibility(View.GONE);
                            } else {
                                // A successful reply with no items hides the list and shows the
                                // empty-state layout.
                                productRecyclerView.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // The list was cleared above, so the rows it showed go too.
                            cartAdapter.notifyDataSetChanged();
                            // On this path the visibility is not changed; only the server message
                            // is shown.
                            String errorMsg = dataObj.getString("message");
                            Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        String errorMsg = responseObj.getString("errormsg");
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures leave productList and the visibility untouched.
                Log.e(TAG, "Products Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to wishlist url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_wishlist");
                params.put("store_domain_name", storeDomain);
                params.put("store_website_url", storeUrl);
                params.put("store_id", storeId);
                params.put("app_token", appToken);
                // customerId and session are read when Volley builds the body, not when
                // getWishlist is called.
                params.put("customer_id", customerId);
                // The conversion rate and the currency value format come from the session at send
                // time.
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());

                return params;
            }

        };

        // Disable caching for this request
        stringRequest.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "req_login");
    }

}
