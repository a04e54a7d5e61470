/*
 * Binds a list of Product items into cards for a RecyclerView. Cards are either a third of the
 * screen wide in a horizontal strip or full width otherwise. Each bind fills the name, label,
 * variant count, prices and discount, then uses SessionManager flags to pick which price block and
 * cart controls to show. The cart controls post add_cart or delete_cart form requests through
 * Volley to mainUrl. Their responses write the cart order id, the product count and sometimes a
 * fresh cart session id back into the session, then redraw the activity's options menu. The
 * context must be an Activity, because binding and responses cast it.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.almebex.app.lib.R;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GridProductAdapter extends RecyclerView.Adapter<GridProductAdapter.MyViewHolder> {

    public static final String TAG = GridProductAdapter.class.getSimpleName();
    /**
     * Rows shown by the adapter. getItemCount reads its size, and dataSetChanged replaces the
     * reference.
     */
    public List<Product> productList;
    /**
     * Cast to Activity for display metrics and for invalidateOptionsMenu, so any other Context
     * type fails with ClassCastException at bind or response time.
     */
    public Context mContext;
    /**
     * Receives the tapped view and the bound position when the image, the name or any price text
     * is tapped.
     */
    private CustomItemClickListener listener;
    /**
     * Chooses both the card sizing in onBindViewHolder and which price block short prices use.
     */
    private boolean isHorizontal = false;
    private SessionManager session;
    /**
     * Random source for nextSessionId, created once per adapter.
     */
    private SecureRandom random;
    /**
     * Shows the messages from addProductToCart; removeCartItem uses plain Toast instead.
     */
    private ToastManager toastManager;

    /**
     * Store and user values sent unchanged as form params in both cart requests; storeId also
     * switches the price wording during binding.
     */
    public String storeId, mainUrl, domain, webUrl, token, customerId;

    /**
     * Keeps the caller's list reference as is, so later changes to that list show only after a
     * notify call or dataSetChanged.
     */
    public GridProductAdapter(Context context, List<Product> productList, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, CustomItemClickListener listener, boolean isHorizontal) {
        this.productList = productList;
        this.mContext = context;
        this.session = session;
        this.storeId = storeId;
        this.listener = listener;
        this.isHorizontal = isHorizontal;

        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.token = token;
        this.customerId = customerId;

        toastManager = new ToastManager(context);

        random = new SecureRandom();

        Log.d("HomeFragment", customerId);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_grid_product, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Horizontal strip: the card gets a third of the screen width, for example 1080 px / 3 =
        // 360 px, and fills the RecyclerView's height.
        if(isHorizontal){
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int itemWidth = displaymetrics.widthPixels;
            int cardWidth = itemWidth / 3 ;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            params.height = RecyclerView.LayoutParams.MATCH_PARENT;
            params.width = cardWidth;
            holder.cardView.setLayoutParams(params);
        }else{
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Full width with wrapped height. Params are set on every bind, so a holder always
            // gets the sizing of the current mode.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.cardView.getLayoutParams();
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            params.width = RecyclerView.LayoutParams.MATCH_PARENT;
            holder.cardView.setLayoutParams(params);
        }




        final Product product = productList.get(position);
        holder.txtProductName.setText(product.getName());

        // getLabel and getVariantInfo are called with isEmpty directly, so they must not return
        // null. An empty label hides the chip.
        if (product.getLabel().isEmpty()) {
            holder.txtLabel.setVisibility(View.GONE);
        } else {
            holder.txtLabel.setText(product.getLabel());
            holder.txtLabel.setVisibility(View.VISIBLE);
        }

        // The variant count shows only when the session flag is on and the text is non-empty;
        // otherwise it is GONE.
        if (session.isShowVariantCount()) {
            if (product.getVariantInfo().isEmpty()) {
                holder.txtVariantCount.setVisibility(View.GONE);
            } else {
                holder.txtVariantCount.setVisibility(View.VISIBLE);
                holder.txtVariantCount.setText(product.getVariantInfo());
            }
        } else {
            holder.txtVariantCount.setVisibility(View.GONE);
        }

        // For storeId "27", both net-price views read "Starts At " plus the currency code and net
        // price, and the name is shown in capitals. Both price-view sets always get the same text.
        if (storeId.equals("27")) {

            holder.txtNetAmount.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText("Starts At " + session.getCurrencyCode() + " " + product.getNetprice());

            holder.txtProductName.setAllCaps(true);

        } else {
            holder.txtNetAmount.setText(session.getCurrencyCode() + " " + product.getNetprice());
            holder.txtNetAmount1.setText(session.getCurrencyCode() + " " + product.getNetprice());
        }

        // A non-empty discount percent shows, for example, "Save AED 10 (20% Off)". Otherwise the
        // line is hidden.
        if (!product.getDiscountPercent().isEmpty()) {
            holder.txtDiscount.setVisibility(View.VISIBLE);
            holder.txtDiscount.setText("Save " + session.getCurrencyCode() + " " + product.getDiscount() + " (" + product.getDiscountPercent() + "% Off)");

        } else {

            holder.txtDiscount.setVisibility(View.GONE);
        }

        // Picasso loads the image asynchronously. The progress bar is hidden on both success and
        // error, so the spinner stops even when the image fails.
        Picasso.get()
                .load(product.getImgUrl())
                .into(holder.imgProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });


        // Picks the price block from the length of the net-amount text. "AED 99.00" (9 chars) uses
        // the horizontal block in full-width mode and the vertical one in the strip. "Starts At
        // AED 99.00" (19 chars) always uses the vertical block.
        if (holder.txtNetAmount.getText().toString().length() > 13) {
            holder.priceLayoutVertical.setVisibility(View.VISIBLE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);
        }else{

            if(isHorizontal){
                holder.priceLayoutVertical.setVisibility(View.VISIBLE);
                holder.priceLayoutHorizontal.setVisibility(View.GONE);
            }else{
                holder.priceLayoutVertical.setVisibility(View.GONE);
                holder.priceLayoutHorizontal.setVisibility(View.VISIBLE);
            }

        }

        // These visibility rules run after the block choice and override it. hidePrice hides both
        // price blocks and the cart controls for every product.
        if (session.isHidePrice()) {
            holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);

            holder.layoutCart.setVisibility(View.GONE);

        } else if (session.isShowPriceAfterLogin()) {

            // With price-after-login, a logged-in user gets the same handling as the default
            // branch below. A guest gets both price blocks and the cart controls hidden.
            if (session.isLoggedIn()) {
                holder.txtNetAmount.setVisibility(View.VISIBLE);
                holder.txtNetAmount1.setVisibility(View.VISIBLE);


                // Only discounted products show the original price, struck through and without the
                // currency code. Otherwise both original-price views are hidden.
                if (!product.getDiscountPercent().isEmpty()) {
                    holder.txtAmount.setText(product.getPrice());
                    holder.txtAmount.setPaintFlags(holder.txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.txtAmount1.setText(product.getPrice());
                    holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    holder.txtAmount.setVisibility(View.VISIBLE);
                    holder.txtAmount1.setVisibility(View.VISIBLE);
                } else {
                    holder.txtAmount.setVisibility(View.GONE);
                    holder.txtAmount1.setVisibility(View.GONE);
                }


                // Cart controls follow isDisplayAddInList once prices are visible.
                if (session.isDisplayAddInList()) {
                    holder.layoutCart.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutCart.setVisibility(View.GONE);
                }
            } else {
                holder.priceLayoutVertical.setVisibility(View.GONE);
            holder.priceLayoutHorizontal.setVisibility(View.GONE);

                holder.layoutCart.setVisibility(View.GONE);
            }


        } else {
            // Default branch: prices always visible. The struck-through original price and the
            // cart controls follow the same rules as the logged-in branch.
            holder.txtNetAmount.setVisibility(View.VISIBLE);
            holder.txtNetAmount1.setVisibility(View.VISIBLE);

            if (!product.getDiscountPercent().isEmpty()) {
                holder.txtAmount.setText(product.getPrice());
                holder.txtAmount.setPaintFlags(holder.txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.txtAmount1.setText(product.getPrice());
                holder.txtAmount1.setPaintFlags(holder.txtAmount1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.txtAmount.setVisibility(View.VISIBLE);
                holder.txtAmount1.setVisibility(View.VISIBLE);
            } else {
                holder.txtAmount.setVisibility(View.GONE);
                holder.txtAmount1.setVisibility(View.GONE);
            }

            if (session.isDisplayAddInList()) {
                holder.layoutCart.setVisibility(View.VISIBLE);
            } else {
                holder.layoutCart.setVisibility(View.GONE);
            }

        }

        // A recycled card may still show another product's quantity, so each bind starts from the
        // add button and a quantity of 1.
        holder.btnAddToCart.setVisibility(View.VISIBLE);
        holder.layoutAddToCart.setVisibility(View.GONE);
        holder.txtQty.setText("1");

        // Loaded on each bind and shared by this row's three cart click handlers.
        final Animation slideUp = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
        final Animation slideDown = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);

        // Sends the shown quantity plus one as the new absolute quantity, for example 2 sends "3".
        // txtQty changes only when the server reports success, so a failed request leaves the old
        // number.
        holder.imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = holder.txtQty.getText().toString().trim();
                int Qty = Integer.parseInt(qty);
                Qty = Qty + 1;
                String strQty = String.valueOf(Qty);

                addProductToCart(holder, strQty, product.getId(), product.getVariantId());

            }
        });

        // At quantity 1 (below 2), swaps the stepper back to the Add button and deletes the cart
        // line. Otherwise it sends one less as the absolute quantity, for example 3 sends "2".
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String qty = holder.txtQty.getText().toString().trim();
                int Qty = Integer.parseInt(qty);

                if (Qty < 2) {

                    holder.layoutAddToCart.setVisibility(View.GONE);
                    holder.layoutAddToCart.startAnimation(slideDown);

                    holder.btnAddToCart.setVisibility(View.VISIBLE);
                    holder.btnAddToCart.startAnimation(slideUp);

                    removeCartItem(position, product.getId(), product.getVariantId());
                } else {
                    Qty = Qty - 1;
                    String strQty = String.valueOf(Qty);

                    addProductToCart(holder, strQty, product.getId(), product.getVariantId());
                }

            }
        });

        // Shows the stepper at once, before any response, and asks for quantity "1". The displayed
        // "1" was set during binding.
        holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.btnAddToCart.setVisibility(View.GONE);
                holder.btnAddToCart.startAnimation(slideDown);

                holder.layoutAddToCart.setVisibility(View.VISIBLE);
                holder.layoutAddToCart.startAnimation(slideUp);


                addProductToCart(holder, "1", product.getId(), product.getVariantId());

            }
        });


        // Taps on the image, the name and every price text all forward the position captured at
        // bind time to the listener.
        holder.imgProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtProductName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtNetAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtDiscount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtNetAmount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });

        holder.txtAmount1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, position);
            }
        });


        // Runs last, so gift cards never show cart controls, whatever the price rules above chose.
        if(product.isGiftCard()) {
            holder.layoutCart.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return productList.size();
    }


    /**
     * Looks views up once per inflated row. Binding fills the two price-view sets identically, and
     * only one of priceLayoutVertical and priceLayoutHorizontal is visible at a time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgProduct;
        private TextView txtProductName, txtNetAmount, txtAmount, txtVariantCount, txtLabel,
                txtAmount1,txtNetAmount1, txtDiscount, txtQty;

        private LinearLayout btnAddToCart, layoutAddToCart,
                layoutCart;
        private ProgressBar progressBar;
        private ImageView imgRemove, imgAdd;

        private LinearLayout priceLayoutVertical, priceLayoutHorizontal;

        private CardView cardView;

        public MyViewHolder(View view) {
            super(view);

            txtProductName = view.findViewById(R.id.txtProductName);
            imgProduct = view.findViewById(R.id.imgProduct);
            progressBar = view.findViewById(R.id.progressBar);

            txtNetAmount = view.findViewById(R.id.txtNetAmount);
            txtAmount = view.findViewById(R.id.txtAmount);
            txtDiscount = view.findViewById(R.id.txtDiscount);

            txtNetAmount1 = view.findViewById(R.id.txtNetAmount1);
            txtAmount1 = view.findViewById(R.id.txtAmount1);

            btnAddToCart = view.findViewById(R.id.btnAddToCart);

            layoutAddToCart = view.findViewById(R.id.layoutAddToCart);

            layoutCart = view.findViewById(R.id.layoutCart);

            imgRemove = view.findViewById(R.id.imgRemove);
            imgAdd = view.findViewById(R.id.imgAdd);
            txtQty = view.findViewById(R.id.txtQty);

            priceLayoutVertical = view.findViewById(R.id.priceLayoutVertical);
            priceLayoutHorizontal = view.findViewById(R.id.priceLayoutHorizontal);
            txtVariantCount = view.findViewById(R.id.txtVariantCount);
            txtLabel = view.findViewById(R.id.txtLabel);
            cardView = view.findViewById(R.id.cardView);

        }
    }

    /**
     * Swaps in the new list and rebinds every row. No item-level change events are sent.
     */
    public void dataSetChanged(List<Product> productList) {
        this.productList = productList;
        notifyDataSetChanged();
    }

    /**
     * Sets the cart line to the given absolute quantity. On success it stores the cart order id
     * and count and refreshes the menu badge; server, JSON and network errors show a toast.
     */
    private void addProductToCart(final MyViewHolder holder, final String quantity, final String productId, final String variantId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The first object of the "response" array carries a status. "1" means the
                    // request was accepted, and the outcome is then read from the first object of
                    // "data" via its success flag.
                    JSONObject main = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = main.getString("status");

                    if (status.equals("1")) {

                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                        boolean success = data.getBoolean("success");

                        if (success) {
                            JSONObject object = data.getJSONObject("cart");
                            // The stored order id is sent by later add and delete requests.
                            // total_products becomes the cart count shown in the menu once
                            // invalidateOptionsMenu makes the activity rebuild it.
                            session.setCartOrderId(object.getString("order_id"));
                            session.setCartCount(object.getString("total_products"));

                            //Refresh action bar count
                            ((Activity) mContext).invalidateOptionsMenu();

                            // The only place the quantity text changes after binding, so it shows
                            // only server-confirmed values.
                            holder.txtQty.setText(quantity);
                            String msg = data.getString("message");

                        } else {
                            String msg = data.getString("message");
                            toastManager.showErrorMessage(msg);
                        }

                    } else {
                        // A status other than "1" shows the server's errormsg.
                        String error_msg = main.getString("errormsg");
                        toastManager.showErrorMessage(error_msg);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key ends parsing here and shows a warning toast.
                    // Session values set before the failing key stay as written.
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reported by Volley; the message shown may be empty.
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these form params when it builds the request body, so session
                // values such as order_id and session_id are read then, not when the click
                // happened.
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
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);
                // Before any add succeeds, this is whatever the session holds. After a confirmed
                // reset in removeCartItem it is "0".
                params.put("order_id", session.getCartOrderId());

                return params;
            }

        };

        // Turns off Volley's response cache, so each cart change goes to the server and is never
        // answered from a stored reply.
        strReq.setShouldCache(false);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Posts delete_cart for the product and variant, with the same store and currency params as
     * add_cart.
     */
    private void removeCartItem(final int position, final String productId, final String variantId) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Cart Response: " + response.toString());

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject main = jsonObject.getJSONArray("response").getJSONObject(0);
                    String status = main.getString("status");

                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                        boolean success = data.getBoolean("success");

                        if (success) {
                            // "delete" equal to "1" means the server returned the updated cart, so
                            // only the count is refreshed.
                            String delete = data.getString("delete");

                            if (delete.equals("1")) {
                                JSONObject object = data.getJSONObject("cart");

                                session.setCartCount(object.getString("total_products"));

                            } else {
                                String isConfirmed = data.getString("is_confirmed");

                                // When is_confirmed is "1", the cart state is reset: count "0",
                                // order id "0" and a new random session id. The next add then
                                // starts under a new cart session.
                                if (isConfirmed.equals("1")) {
                                    session.setCartSessionId("");
                                    session.setCartCount("0");
                                    session.setCartOrderId("0");
                                    String sessionId = nextSessionId();
                                    session.setCartSessionId(sessionId);
                                }
                            }

                            //Refresh action bar count
                            ((Activity) mContext).invalidateOptionsMenu();

                        } else {
                            // Failure, rejection, JSON and network messages appear as long toasts
                            // on the application context.
                            String msg = data.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {

                        String error_msg = main.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(),
                                error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext.getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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

                params.put("order_id", session.getCartOrderId());
                params.put("customer_id", customerId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("product_variant_id", variantId);
                params.put("product_id", productId);

                return params;
            }

        };

        strReq.setShouldCache(false);

        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Returns a random 160-bit number in base 32, with digits 0-9 and a-v. Since 32^32 equals
     * 2^160, the result has at most 32 characters, fewer when leading bits are zero; the value 31
     * gives "v".
     */
    public String nextSessionId() {
        return new BigInteger(160, random).toString(32);
    }
}
