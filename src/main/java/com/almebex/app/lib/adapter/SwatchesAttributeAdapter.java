/*
 * Lists swatch attribute groups, each with an HTML title, a WebView description, a nested
 * four-column grid of SwatchesAdapter cells and an add-to-cart button. Pressing the button walks
 * the group's swatches and sends one add-to-cart POST to mainUrl for each one checked in the grid.
 * A successful reply stores the cart order id and product count in the session, redraws the
 * options menu and shows a confirm dialog that can open the cart screen; other replies show a
 * toast. Store values come from the constructor, and cart and currency values are read from
 * SessionManager when each request is sent.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.SpacesItemDecoration;
import com.almebex.app.lib.model.Swatches;
import com.almebex.app.lib.model.SwatchesAttribute;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwatchesAttributeAdapter extends RecyclerView.Adapter<SwatchesAttributeAdapter.MyViewHolder> {

    private static final String TAG = SwatchesAttributeAdapter.class.getSimpleName();

    private List<SwatchesAttribute> swatchesAttributeList;
    /**
     * Reassigned on each bind, so after several rows it refers only to the adapter of the last
     * bound row.
     */
    private SwatchesAdapter swatchesAdapter;
    private Context mContext;

    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Resolved once in the constructor; a later login or logout does not change it for this
     * adapter.
     */
    private String customerId;
    public String mainUrl,domain,webUrl,storeId,token;

    public SwatchesAttributeAdapter(Context mContext,List<SwatchesAttribute> swatchesAttributeList,
                                    String mainUrl, String domain, String webUrl, String storeId, String token,
                                    SQLiteHandler db, SessionManager session) {

        this.swatchesAttributeList = swatchesAttributeList;
        this.mContext = mContext;

        this.db = db;
        this.session = session;

        // A logged-in customer's id is read from the local database; guests post customer id 0.
        if(session.isLoggedIn()) {
            HashMap<String, String> customer = db.getUserDetails();
            customerId = customer.get("customerId");
        }else{
            customerId ="0";
        }

        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitleName;
        public AdvancedWebView txtDescription;
        public Button btnAddToCart;
        public RecyclerView recycler_view;

        public MyViewHolder(View view) {
            super(view);
            txtTitleName = view.findViewById(R.id.txtTitleName);
            txtDescription = view.findViewById(R.id.txtDescription);
            btnAddToCart = view.findViewById(R.id.btnAddToCart);
            recycler_view = view.findViewById(R.id.recycler_view);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_attribute_swatchs, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final SwatchesAttribute swatchesAttribute = swatchesAttributeList.get(position);
        holder.txtTitleName.setText(Html.fromHtml(swatchesAttribute.getTitle()));

        String bodyStyle="<style>@font-face{ font-family: 'Futura'; font-weight: normal; src: url('fonts/futura_lt_book.ttf');} " +
                "  body { font-size: 14px; font-family: 'Futura'; color:#535353 } " +
                "a {font-weight:bold; text-decoration:none;color: #000000;} #faq ul {display:block !important;list-style:none; margin:0; padding:0; margin-left:0px;margin-bottom: 1.5em;} " +
                ".faq-qs span {color:#000;} .app-hide{display:none;} img{display: inline;height: auto;max-width: 100%;} .app-about{ width:48%; padding:1%; display: inline-block;} .table-bordered-new td { width: 100%; display:block;}</style><body>";
        // The description goes in as raw HTML between the style block and the closing body tag.
        String htmlText =  bodyStyle + swatchesAttribute.getDescription() + "</body>";

        // The asset base URL lets the font reference in the style resolve from the app's assets
        // folder.
        holder.txtDescription.loadDataWithBaseURL("file:///android_asset/",htmlText, "text/html", "utf-8",null);

        // A new nested adapter is built on every bind over this group's own swatch list, so checks
        // made in the grid land in swatchesAttribute's models.
        swatchesAdapter =new SwatchesAdapter(mContext,swatchesAttribute.getSwatchesList());

        holder.recycler_view.setHasFixedSize(true);
        // Four swatch cells per grid row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 4);
        holder.recycler_view.setLayoutManager(mLayoutManager);


        holder.recycler_view.setItemAnimator(new DefaultItemAnimator());

        int spacingInPixels = mContext.getResources().getDimensionPixelSize(R.dimen.padding1);
        // The decoration is added on the holder's first bind only, so a recycled holder keeps one
        // spacing instead of adding another each time it is reused.
        if (holder.recycler_view.getItemDecorationCount() == 0) {
            holder.recycler_view.addItemDecoration(new SpacesItemDecoration(spacingInPixels));
        }

        holder.recycler_view.setAdapter(swatchesAdapter);
        // With nested scrolling off, the outer list handles all scrolling for the inner grid.
        holder.recycler_view.setNestedScrollingEnabled(false);
        swatchesAdapter.notifyDataSetChanged();

        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loop checked items and get productid list
                ArrayList<Swatches> list = swatchesAttribute.getSwatchesList();
                ArrayList<String> productIdList = new ArrayList<>();
                // Each checked swatch gets its own request: with three checked, three separate
                // POSTs are queued, and each reply is handled on its own and may show its own
                // dialog or toast.
                for(int i=0; i<list.size(); i++ ) {
                    if(list.get(i).isChecked()) {
                        addProductToCart(list.get(i).getProductId());
                        productIdList.add(list.get(i).getProductId());
                    }
                }
                // The joined id list is used only for this debug log.
                if(productIdList.size()>0)
                    Log.d("Selected Swatches", TextUtils.join(",", productIdList));
            }
        });

    }

    @Override
    public int getItemCount() {
        return swatchesAttributeList.size();
    }


    // add product to cart
    private void addProductToCart(final String productId) {
        // The reply must hold a response array whose first entry has status; on status 1, a data
        // array whose first entry has success and message, plus a cart object with order_id and
        // total_products on success. A missing key throws JSONException and shows a toast with its
        // message.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject respObj = responseArray.getJSONObject(0);
                    String status = respObj.getString("status");

                    if (status.equals("1")) {

                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObj = dataArray.getJSONObject(0);
                        boolean success = dataObj.getBoolean("success");

                        //if success then display confirm dialog
                        if (success) {
                            // get cart data
                            JSONObject cartObj = dataObj.getJSONObject("cart");
                            String orderId = cartObj.getString("order_id");
                            String cartCount = cartObj.getString("total_products");

                            // save to local
                            session.setCartOrderId(orderId);
                            session.setCartCount(cartCount);

                            // Update cart badge in top menu, toolbar
                            ((Activity) mContext).invalidateOptionsMenu();

                            String message = dataObj.getString("message");
                            displayConfirmDialog(message);
                        } else {
                            // Something went wrong.
                            String message = dataObj.getString("message");
                            Toast.makeText(mContext.getApplicationContext(),
                                    message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // error status
                        String errormsg = respObj.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                errormsg, Toast.LENGTH_LONG).show();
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
                // Network and HTTP failures end here, and the toast shows Volley's error message
                // as it is.
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to add cart url
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "cart");
                params.put("action", "add_cart");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", productId);
                // Each swatch is added as its base product, one unit at a time.
                params.put("product_variant_id", "0");
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", "1");
                params.put("order_id", session.getCartOrderId());

                return params;
            }

        };

        // disable cache
        strReq.setShouldCache(false);

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }


    // display confirm dialog after add to cart pressed
    private void displayConfirmDialog(String message) {
        final DialogPlus dialog;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate confirm dialog content from xml layout
        View view = inflater.inflate(R.layout.dialog_product_confirm, null);
        TextView txtPopupHeader = view.findViewById(R.id.txtHeader);
        txtPopupHeader.setText(message);
        Button btnGoToCart = view.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = view.findViewById(R.id.btnContinueShopping);

        // The dialog cannot be dismissed by back or by tapping outside, so one of its two buttons
        // must close it.
        dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(view))
                .setExpanded(false)
                .create();
        dialog.show();

        // btn continue shopping clicked, just close the dialog panel
        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // btn goto cart clicked, close dialog panel and go to cart page
        btnGoToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("myClass", mContext.getPackageName() + ".activity.CartListActivity");
                Class<?> myClass = null;
                try {
                    // The cart screen is looked up by name in the running app's package at run
                    // time. If no such class exists, the stack trace is printed and the dialog
                    // stays open, because dismiss is skipped.
                    myClass = Class.forName(mContext.getPackageName() + ".activity.CartListActivity");

                    Intent intent = new Intent(mContext, myClass);
                    mContext.startActivity(intent);
                    dialog.dismiss();

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
