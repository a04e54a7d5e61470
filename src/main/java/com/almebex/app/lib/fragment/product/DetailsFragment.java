/*
 * Shows one store product and lets the user act on it. getProductDetails posts to mainUrl, and its
 * handler fills the views bound in onCreateView and the image, color, option and add-on lists. It
 * also sets the fields proId, variantId, isAvailable, isWishList and isGiftCard, which onClick and
 * the other requests then read. Picking an option value calls getVariantInfo to refresh stock,
 * price and variantId. A cart add may lead to the add-on dialog, then addAddonToProduct, then the
 * confirm dialog. session, mainUrl, domain, webUrl, token and storeId must be set before
 * onCreateView, and getProductDetails must run after it.
 */
package com.almebex.app.lib.fragment.product;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.PhotoGalleryActivity;
import com.almebex.app.lib.activity.ProductDetailsActivity;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.adapter.ColorsAdapter;
import com.almebex.app.lib.adapter.ImageViewPagerAdapter;
import com.almebex.app.lib.adapter.SwatchesAttributeAdapter;
import com.almebex.app.lib.app.AppConfig;
import com.almebex.app.lib.app.AppController;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.GridSpacingItemDecoration;
import com.almebex.app.lib.helper.ProgressDialog;
import com.almebex.app.lib.helper.SQLiteHandler;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.helper.ToastManager;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.model.Swatches;
import com.almebex.app.lib.model.SwatchesAttribute;
import com.almebex.app.lib.multispinner.KeyPairBoolData;
import com.almebex.app.lib.multispinner.MultiSpinnerSearch;
import com.almebex.app.lib.multispinner.SpinnerListener;
import com.almebex.app.lib.utils.SearchableListDialog;
import com.almebex.app.lib.view.WrapContentHeightViewPager;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view that registers this fragment as its listener and tells them apart
 * by view id. The delivery-date field is the one view with its own listener instead.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DetailsFragment.class.getSimpleName();
    /**
     * Set from getActivity() in onCreate. Every toast, dialog, intent and adapter in this class is
     * built with it.
     */
    public Context mContext;
    public ToastManager toastManager;
    /**
     * Store identity and endpoints sent with each request. mainUrl is the target of the product,
     * variant, cart and wishlist posts. webUrl is both a parameter and the base for the add-on and
     * pincode URLs. This class reads these fields but never assigns them.
     */
    public String domain, webUrl, mainUrl, token, storeId;
    /**
     * Passed only to SwatchesAttributeAdapter; no other code in this class reads it.
     */
    public SQLiteHandler db;
    /**
     * Read from onCreateView onward for display settings, currency and language values, login
     * state, and the cart session and order ids. It must be non-null before the view is created,
     * because onCreateView calls it at once.
     */
    public SessionManager session;
    /**
     * Built once in onCreate. showDialog and hideDialog toggle it around the product and pincode
     * requests.
     */
    public ProgressDialog pDialog;

    /**
     * Sent as customer_id in every request. It stays "0" unless assigned through this public
     * field.
     */
    public String customerId = "0";

    // Orders info
    public Button btnAddToCart;
    public TextView txtCategoryName;
    public RecyclerView colorsRecyclerView, swatchesRecyclerView;
    private LinearLayout colorsLayout;
    public LinearLayout swatchesLayout;
    public LinearLayout layoutSKUVariantCount;
    /**
     * Activity class started by the Go to Cart button of both post-add dialogs. Because it is
     * static, one value is shared by every instance of this fragment, and it must hold a class
     * before either button is tapped.
     */
    public static Class cartListActivity;

    // Add to Wishlist
    public boolean isAvailable = false, isWishList = false;
    /**
     * Its icon follows isWishList. A tap calls removeFavourite or addFavourite depending on that
     * flag.
     */
    public FloatingActionButton fabFavourite;
    private ColorsAdapter colorsAdapter;
    private RelativeLayout btnShare;
    public TextView txtOption;

    // Product Info
    public ImageViewPagerAdapter imageViewPagerAdapter;
    public WrapContentHeightViewPager sliderViewPager;
    public WormDotsIndicator wormDotsIndicator;
    /**
     * One Masters per product image, with only the image URL set, for the slider adapter. Cleared
     * on each product response that has status "1".
     */
    public ArrayList<Masters> imagesList = new ArrayList<>();
    /**
     * The same big-image URLs as imagesList, in the same order, kept as plain strings. A slider
     * tap can then hand the whole list and the tapped position to PhotoGalleryActivity through a
     * Bundle.
     */
    public ArrayList<String> gallaryList = new ArrayList<>();
    /**
     * Backs colorsAdapter, which is built over this same list object. Clearing and refilling it,
     * then calling notifyDataSetChanged, redraws the grid without a new adapter.
     */
    public ArrayList<Masters> colorsList = new ArrayList<>();
    /**
     * Choices for the three option pickers, filled from option_values_1, option_values_2 and
     * option_values_3. The picker dialog lists their names and stores the id of the chosen entry.
     */
    private ArrayList<Masters> optionValueList1 = new ArrayList<>();
    private ArrayList<Masters> optionValueList2 = new ArrayList<>();
    private ArrayList<Masters> optionValueList3 = new ArrayList<>();
    private TextView txtVariantOneName, txtVariantTwoName, txtVariantThreeName;
    /**
     * These fields are click targets, not typing fields. Each opens the searchable option picker,
     * then shows the name of the chosen value.
     */
    private EditText spinnerVariantOne, spinnerVariantTwo, spinnerVariantThree;
    private LinearLayout layoutVariantOne, layoutVariantTwo, layoutVariantThree;
    private TextView txtSKU, txtVariantCount, txtSummary;
    /**
     * WebView for product_summary_append below the quantity row, filled through loadWebView.
     */
    public AdvancedWebView txtSummaryBelowQty;
    private LinearLayout layoutVariant, layoutSizeRatingReview;
    /**
     * variantId is the concrete variant sent with add to cart. The three option ids are the
     * current picks sent to getVariantInfo. All four start at "0" and are replaced by the
     * show_as_main row of the product response or by the pickers.
     */
    private String variantId = "0", variantOneId = "0", variantTwoId = "0", variantThreeId = "0";
    /**
     * proId names the product in every request, and the product response overwrites it with the
     * returned id, which matters when the lookup was by seo_url. productUrl is what the share
     * button sends and stays empty until a response sets it.
     */
    public String proId, productUrl = "";

    public TextView txtProductName, txtNetAmount, txtAmount;

    /**
     * Re-decoded product_description, kept after the description WebView has been loaded.
     */
    public String description = "";

    // Shipping Days
    private LinearLayout layoutShippingDays;
    public TextView txtShippingDays;
    /**
     * Raw estimated_shipping_days text. "0" hides the shipping row, and checkDeliveryPincode sends
     * the value back as it stands.
     */
    public String estimatedShippingDays = "0";

    // Availability
    private LinearLayout layoutAvailability, layoutSizeChart, layoutAvailabilityQty;
    private TextView txtStockCount;
    /**
     * Title and HTML of the first size chart, handed to WebViewActivity when the size chart row is
     * tapped.
     */
    private String sizeTitle, sizeContent;

    // Quantity
    private LinearLayout layoutQty;
    private TextView txtQty;
    private ImageView imgRemove, imgAdd;

    // Reward Points
    private LinearLayout pointsLayout;
    private LinearLayout spendLayout, earnedLayout;
    private TextView txtEarnedPoints, txtPricePoints;

    // Description
    private LinearLayout descriptionLayout;
    public AdvancedWebView txtDescription;
    private CardView bottomLayout;

    // Ratings and Reviews
    private LinearLayout layoutRatingReview;
    public TextView txtRating, txtReviews;

    public LinearLayout checkDeliveryLayout;
    public EditText inputPincode;
    public TextView txtPincodeResult;
    public Button btnCheckPinCode;

    // Addon
    public ArrayList<Masters> addOnList = new ArrayList<>();
    /**
     * Ids of the add-ons ticked in the add-on dialog, as strings. addAddonToProduct posts each one
     * as an indexed field.
     */
    private ArrayList<String> addons = new ArrayList<String>();

    // Attributes
    private List<SwatchesAttribute> swatchesAttributeList = new ArrayList<>();

    // Whatsapp
    public ImageView imgWhatsApp;
    public String categoryId = "0";
    /**
     * True when the product response marks the product as a gift card. It swaps the quantity,
     * delivery and points rows for the gift form. It also makes add to cart validate that form and
     * send quantity "1".
     */
    private boolean isGiftCard = false;
    private LinearLayout layoutGiftInfo;
    private EditText inputRecipientName, inputRecipientEmail, inputGiftMessage, inputDeliveryDate;
    /**
     * Delivery date in the server format month/day/year, set only by the date picker. Add to cart
     * for a gift card requires it to be non-empty.
     */
    private String deliveryDate = "";
    /**
     * Current day, month and year, read when the picker opens and used as its starting selection.
     */
    int mYear;
    int mMonth;
    int mDay;
    /**
     * Reference time for the picker. It is moved 90 days forward after the minimum date has been
     * taken from it, to give the maximum date.
     */
    Calendar currentDate;
    /**
     * Rebuilt on each product response that has attributes. It receives the same endpoints, token,
     * db and session that this fragment uses.
     */
    public SwatchesAttributeAdapter swtachesAttributeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything built here needs only a context, not views, so it is done before
        // onCreateView. The ToastManager and ProgressDialog then last for the whole fragment.
        mContext = getActivity();
        toastManager = new ToastManager(mContext);
        pDialog = new ProgressDialog(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, as Fragment.onCreateView requires, because the fragment manager
        // adds the returned view to the container itself.
        View view = inflater.inflate(R.layout.fragment_product_details, container, false);
        txtOption = view.findViewById(R.id.txtOption);
        // The same session flag picks this label and the grid cell width below: 75dp option cells
        // when it is set, 50dp color cells when it is not.
        if (session.getProductColorVariantSettings()){
            txtOption.setText("Options");
        } else {
            txtOption.setText("Color");
        }
        imgWhatsApp = view.findViewById(R.id.imgWhatsApp);
        imgWhatsApp.setVisibility(View.GONE);

        sliderViewPager = view.findViewById(R.id.sliderViewPager);
        wormDotsIndicator = view.findViewById(R.id.wormDotsIndicator);

        btnShare = view.findViewById(R.id.btnShare);
        // These views share the fragment's onClick, which tells them apart by view id.
        btnShare.setOnClickListener(this);
        fabFavourite = view.findViewById(R.id.fabFavourite);
        fabFavourite.setOnClickListener(this);
        btnAddToCart = view.findViewById(R.id.btnAddToCart);
        btnAddToCart.setOnClickListener(this);

        txtNetAmount = view.findViewById(R.id.txtNetAmount);
        txtAmount = view.findViewById(R.id.txtAmount);
        txtProductName = view.findViewById(R.id.txtProductName);

        layoutShippingDays = view.findViewById(R.id.layoutShippingDays);
        txtShippingDays = view.findViewById(R.id.txtShippingDays);

        layoutAvailability = view.findViewById(R.id.layoutAvailability);
        txtStockCount = view.findViewById(R.id.txtStockCount);
        layoutSizeChart = view.findViewById(R.id.layoutSizeChart);
        layoutSizeChart.setOnClickListener(this);
        imgRemove = view.findViewById(R.id.imgRemove);
        imgRemove.setOnClickListener(this);
        imgAdd = view.findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(this);
        txtQty = view.findViewById(R.id.txtQty);

        colorsLayout = view.findViewById(R.id.colorsLayout);
        // Width available to the colors grid: the screen width in pixels minus 32 pixels.
        int screenWidth = (mContext.getResources().getDisplayMetrics().widthPixels / 1) - 32;
        int columns;
        // The column count is how many cells fit, by integer division. On a 1080-pixel screen at
        // density 2.0, 1048 / dpToPx(75) = 1048 / 150 = 6 columns, or 1048 / 100 = 10 columns with
        // 50dp cells.
        if (session.getProductColorVariantSettings()){
            columns = screenWidth / dpToPx(75);
        } else {
            columns = screenWidth / dpToPx(50);
        }
        colorsRecyclerView = view.findViewById(R.id.colorsRecyclerView);
        colorsAdapter = new ColorsAdapter(mContext, colorsList, session);
        colorsRecyclerView.setHasFixedSize(false);
        // Adapter, layout manager and decoration are set once here. Later responses only change
        // the contents of colorsList.
        RecyclerView.LayoutManager eLayoutManager = new GridLayoutManager(mContext, columns);
        colorsRecyclerView.setLayoutManager(eLayoutManager);
        // The decoration gets the same column count as the layout manager, with 8dp gaps, so its
        // per-column spacing matches the grid.
        colorsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(columns, dpToPx(8), false));
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        colorsRecyclerView.setAdapter(colorsAdapter);
        // With nested scrolling off, the grid moves with the page around it instead of scrolling
        // by itself.
        colorsRecyclerView.setNestedScrollingEnabled(false);

        layoutVariant = view.findViewById(R.id.layoutVariant);
        layoutVariantOne = view.findViewById(R.id.layoutVariantOne);
        layoutVariantTwo = view.findViewById(R.id.layoutVariantTwo);
        layoutVariantThree = view.findViewById(R.id.layoutVariantThree);

        txtVariantOneName = view.findViewById(R.id.txtVariantOneName);
        txtVariantTwoName = view.findViewById(R.id.txtVariantTwoName);
        txtVariantThreeName = view.findViewById(R.id.txtVariantThreeName);
        spinnerVariantOne = view.findViewById(R.id.spinnerVariantOne);
        spinnerVariantTwo = view.findViewById(R.id.spinnerVariantTwo);
        spinnerVariantThree = view.findViewById(R.id.spinnerVariantThree);

        // A tap on any of these opens the picker for that slot's own option list.
        spinnerVariantOne.setOnClickListener(this);
        spinnerVariantTwo.setOnClickListener(this);
        spinnerVariantThree.setOnClickListener(this);

        pointsLayout = view.findViewById(R.id.pointsLayout);
        spendLayout = view.findViewById(R.id.spendLayout);
        earnedLayout = view.findViewById(R.id.earnedLayout);
        txtEarnedPoints = view.findViewById(R.id.txtEarnedPoints);
        txtPricePoints = view.findViewById(R.id.txtPricePoints);

        descriptionLayout = view.findViewById(R.id.descriptionLayout);
        txtDescription = view.findViewById(R.id.txtDescription);
        bottomLayout = view.findViewById(R.id.bottomLayout);

        layoutRatingReview = view.findViewById(R.id.layoutRatingReview);
        layoutSizeRatingReview = view.findViewById(R.id.layoutSizeRatingReview);
        txtRating = view.findViewById(R.id.txtRating);
        txtReviews = view.findViewById(R.id.txtReviews);

        checkDeliveryLayout = view.findViewById(R.id.checkDeliveryLayout);
        inputPincode = view.findViewById(R.id.inputPincode);
        txtPincodeResult = view.findViewById(R.id.txtPincodeResult);
        btnCheckPinCode = view.findViewById(R.id.btnCheckPinCode);
        btnCheckPinCode.setOnClickListener(this);

        swatchesLayout = view.findViewById(R.id.swatchesLayout);
        swatchesRecyclerView = view.findViewById(R.id.swatches_recycler_view);

        txtCategoryName = view.findViewById(R.id.txtCategoryName);
        txtCategoryName.setOnClickListener(this);

        layoutQty = view.findViewById(R.id.layoutQty);
        layoutAvailabilityQty = view.findViewById(R.id.layoutAvailabilityQty);

        layoutGiftInfo = view.findViewById(R.id.layoutGiftInfo);
        inputRecipientName = view.findViewById(R.id.inputRecipientName);
        inputRecipientEmail = view.findViewById(R.id.inputRecipientEmail);
        inputGiftMessage = view.findViewById(R.id.inputGiftMessage);
        inputDeliveryDate = view.findViewById(R.id.inputDeliveryDate);

        // Uses its own listener, outside onClick, to open the date picker that fills both this
        // field and deliveryDate.
        inputDeliveryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(inputDeliveryDate);
            }
        });

        layoutSKUVariantCount = view.findViewById(R.id.layoutSKUVariantCount);
        txtVariantCount = view.findViewById(R.id.txtVariantCount);
        txtSKU = view.findViewById(R.id.txtSKU);
        txtSummary = view.findViewById(R.id.txtSummary);
        txtSummaryBelowQty = view.findViewById(R.id.txtSummaryBelowQty);

        return view;
    }

    /**
     * Loads the product and rebuilds the page from it. It shows the progress dialog and posts
     * controller "product", action "get_by_id". On success it fills every section, sets the shared
     * state that later actions read, and hides each empty section. The lookup key, seo_url or
     * proId, is chosen in getParams.
     */
    public void getProductDetails() {
        // Tag used to cancel the request
        String req_product_details = "req_login";
        // Both the response and the error listener hide the dialog first, so it closes whatever
        // the outcome.
        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response.toString());
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Response Array
                    JSONArray responseArray = jObj.getJSONArray("response");
                    // The reply wraps a status object in the first element of the "response" array
                    // and the payload in the first element of the "data" array. A missing key or
                    // an empty array throws JSONException, which ends in the error toast of the
                    // catch block.
                    JSONObject responseObject = responseArray.getJSONObject(0);
                    String status = responseObject.getString("status");
                    // status "1" means the call was accepted; anything else shows errormsg. Inside
                    // an accepted call, success false means no product came back, and its message
                    // is shown.
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        boolean success = dataObject.getBoolean("success");
                        // Emptied before success is checked. A reply that finds no product
                        // therefore leaves these lists empty instead of holding the previous
                        // product's data.
                        imagesList.clear();
                        colorsList.clear();
                        addOnList.clear();
                        gallaryList.clear();
                        swatchesAttributeList.clear();
                        if (success) {
                            JSONObject productObject = dataObject.getJSONObject("product");

                            JSONArray addonsArray = productObject.getJSONArray("product_addon_values");
                            for (int i = 0; i < addonsArray.length(); i++) {
                                JSONObject addonObject = addonsArray.getJSONObject(i);
                                Masters list = new Masters();
                                list.setId(addonObject.getString("id"));
                                // Value and price are joined into one label. For example, value
                                // "Gift wrap" and price "2.00" give "Gift wrap @ 2.00". A
                                // non-empty addOnList later makes a successful cart add open the
                                // add-on dialog.
                                list.setName(addonObject.getString("addon_value") + " @ " + addonObject.getString("addon_price"));
                                addOnList.add(list);
                            }

                            // proId is replaced before the color loop, so the color whose id
                            // equals it is marked selected. Later requests then use the returned
                            // id, even when the lookup went by seo_url.
                            proId = productObject.getString("id");
                            // Share does nothing until this is non-empty.
                            productUrl = productObject.getString("product_link_url");

                            // Only stored here; its layout effects are applied near the end of
                            // this handler.
                            isGiftCard = productObject.getBoolean("is_gift_card");

                            // The category name may carry HTML entities, so it is rendered through
                            // Html.fromHtml.
                            txtCategoryName.setText(Html.fromHtml(productObject.getString("category_name")));
                            categoryId = productObject.getString("category_id");

                            // Product Availability
                            isAvailable = productObject.getBoolean("available");
                            // isAvailable gates add to cart in onClick, and the button colour and
                            // label mirror it. A show_as_main variant row further down may
                            // overwrite both.
                            if (isAvailable) {
                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                btnAddToCart.setText("Add to Cart");
                            } else {
                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                btnAddToCart.setText("Sold Out");
                            }
                            // Favourite
                            isWishList = productObject.getString("is_wishlist").equals("1");
                            // is_wishlist arrives as a string, and only "1" counts as being on the
                            // wishlist.
                            if (isWishList) {
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                            } else {
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_black_18));
                            }

                            // Show Quantity
                            boolean displayQuantity = productObject.getBoolean("display_quantity");
                            // INVISIBLE, unlike GONE, keeps the row's space in the layout. The
                            // size chart and rating halves below follow the same rule.
                            if (displayQuantity) {
                                layoutAvailability.setVisibility(View.VISIBLE);
                                // The quantity text is shown as it comes; for example, "12" gives
                                // "12 in Stock".
                                txtStockCount.setText(productObject.getString("quantity") + " in Stock");
                            } else {
                                layoutAvailability.setVisibility(View.INVISIBLE);
                            }

                            // Size Chart
                            JSONArray sizeArray = productObject.getJSONArray("product_size_charts");
                            // Only the first size chart is used, even if the array holds several.
                            if (sizeArray.length() > 0) {
                                JSONObject sizeObject = sizeArray.getJSONObject(0);
                                sizeTitle = sizeObject.getString("size_chart_name");
                                sizeContent = sizeObject.getString("size_chart_description");
                                layoutSizeChart.setVisibility(View.VISIBLE);
                            } else {
                                layoutSizeChart.setVisibility(View.INVISIBLE);
                            }


                            // Product Reviews
                            JSONArray reviewsArray = productObject.getJSONArray("product_review");
                            // Only the first review summary is read, for average_rating and
                            // total_review.
                            if (reviewsArray.length() > 0) {
                                layoutRatingReview.setVisibility(View.VISIBLE);
                                JSONObject currentObject = reviewsArray.getJSONObject(0);
                                txtRating.setText(currentObject.getString("average_rating"));
                                txtReviews.setText(currentObject.getString("total_review") + " reviews");

                            } else {
                                layoutRatingReview.setVisibility(View.INVISIBLE);
                            }

                            // Only when there is neither a size chart nor a review does the shared
                            // row go GONE. Otherwise its two halves stay as set above.
                            if (reviewsArray.length() < 1 && sizeArray.length() < 1) {
                                layoutSizeRatingReview.setVisibility(View.GONE);
                            }


                            // Product Images
                            JSONArray imagesArray = productObject.getJSONArray("product_images");
                            // With no images the slider keeps whatever adapter it had before.
                            // imagesList and gallaryList were already emptied above.
                            if (imagesArray.length() > 0) {

                                for (int i = 0; i < imagesArray.length(); i++) {
                                    JSONObject object = imagesArray.getJSONObject(i);
                                    Masters list = new Masters();
                                    list.setImgUrl(object.getString("big_image_url"));
                                    imagesList.add(list);
                                    gallaryList.add(object.getString("big_image_url"));
                                }

                                // A new adapter is built over imagesList on each response that has
                                // images. Its click listener opens the gallery at the tapped
                                // position.
                                imageViewPagerAdapter = new ImageViewPagerAdapter(mContext, imagesList, false, true, new CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {
                                        Intent i = new Intent(mContext, PhotoGalleryActivity.class);
                                        Bundle bundle = new Bundle();
                                        // gallaryList is passed instead of imagesList because the
                                        // Bundle carries a list of strings.
                                        bundle.putStringArrayList("imageList", gallaryList);
                                        i.putExtras(bundle);
                                        i.putExtra("position", position);
                                        startActivity(i);
                                        // Fade in and out while switching to the gallery activity.
                                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                });
                                // Setting adapter
                                sliderViewPager.setAdapter(imageViewPagerAdapter);
                                wormDotsIndicator.setViewPager(sliderViewPager);

                            }

                            // Category Name and Summary
                            txtProductName.setText(productObject.getString("product_name"));

                            // For store id "27" the SKU and variant-count row is always hidden.
                            // Other stores show whichever of sku and variant_count_text is
                            // non-empty, and hide the row when both are empty.
                            if (storeId.equals("27")) {
                                layoutSKUVariantCount.setVisibility(View.GONE);
                            } else {
                                String variantCountText = productObject.getString("variant_count_text");
                                String sku = productObject.getString("sku");

                                if (variantCountText.isEmpty() && sku.isEmpty()) {
                                    layoutSKUVariantCount.setVisibility(View.GONE);
                                } else {
                                    layoutSKUVariantCount.setVisibility(View.VISIBLE);

                                    if (sku.isEmpty()) {
                                        txtSKU.setVisibility(View.GONE);
                                    } else {
                                        txtSKU.setText("SKU: " + sku);
                                        txtSKU.setVisibility(View.VISIBLE);
                                    }

                                    if (variantCountText.isEmpty()) {
                                        txtVariantCount.setVisibility(View.GONE);
                                    } else {
                                        txtVariantCount.setText(variantCountText);
                                        txtVariantCount.setVisibility(View.VISIBLE);
                                    }
                                }
                            }


                            String generalDescription = productObject.getString("product_summary");
                            // An empty summary hides the view. Otherwise the text is rendered
                            // through the two HTML passes described below.
                            if (generalDescription.isEmpty()) {
                                txtSummary.setVisibility(View.GONE);
                            } else {
                                txtSummary.setVisibility(View.VISIBLE);
                                // The HTML is parsed twice: the first pass turns escaped markup
                                // such as "&lt;b&gt;" into real tags, and the second renders them.
                                String str = String.valueOf(Html.fromHtml(generalDescription));
                                txtSummary.setText(Html.fromHtml(str));
                            }

                            String generalDescriptionSummary = productObject.getString("product_summary_append");
                            // The appended summary is HTML shown in a WebView, not a TextView, so
                            // its images and the CSS below apply.
                            if (generalDescriptionSummary.isEmpty()) {
                                txtSummaryBelowQty.setVisibility(View.GONE);
                            } else {
                                txtSummaryBelowQty.setVisibility(View.VISIBLE);
                                try {
                                    // getBytes("ISO-8859-1") turns each char up to U+00FF into one
                                    // byte, and new String(..., "UTF-8") reads those bytes as
                                    // UTF-8. UTF-8 text that was read as Latin-1, such as "Ã©",
                                    // becomes "é" again. Chars above U+00FF become '?' in the
                                    // first step.
                                    String byte_string = new String((generalDescriptionSummary).getBytes("ISO-8859-1"), "UTF-8");

                                    // The inline CSS strips body margins, sets grey 12px text,
                                    // scales images down to the view width and hides every link.
                                    loadWebView(txtSummaryBelowQty, "<style>body { padding: 0 !important; margin: 0 !important; font-size: 12px; font-family: 'Futura'; color:#757575;}img{display: inline;height: auto;max-width: 100%;}a{display:none !important}</style><body>" + byte_string + "</body>");

                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            estimatedShippingDays = productObject.getString("estimated_shipping_days");
                            // Only the exact string "0" hides the shipping row. Any other value is
                            // shown; for example, "3" gives "Ships in 3 business days".
                            if (estimatedShippingDays.equals("0")) {
                                layoutShippingDays.setVisibility(View.GONE);
                            } else {
                                layoutShippingDays.setVisibility(View.VISIBLE);
                                txtShippingDays.setText("Ships in " + estimatedShippingDays + " business days");
                            }


                            // Price and Amount
                            float discountPrice = Float.parseFloat(productObject.getString("discount_price"));
                            // discount_price must parse as a float. Above zero, product_price is
                            // shown struck through beside net_price; zero or below hides it. The
                            // strike flag is OR-ed into the current paint flags so the others stay
                            // set.
                            if (discountPrice > 0) {
                                txtAmount.setVisibility(View.VISIBLE);
                                txtAmount.setText(productObject.getString("product_price"));
                                txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            } else {
                                txtAmount.setVisibility(View.GONE);
                            }
                            // net_price is prefixed with the session currency code; for example,
                            // code "INR" and price "450" give "INR 450".
                            txtNetAmount.setText(session.getCurrencyCode() + " " + productObject.getString("net_price"));


                            // Product Variants
                            JSONArray colorsArray = productObject.getJSONArray("product_color_variants");
                            // Each color variant becomes a Masters with id, name, color code and
                            // thumbnail. An empty array hides the whole colors block.
                            if (colorsArray.length() > 0) {
                                colorsLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < colorsArray.length(); i++) {
                                    JSONObject colorJSONObject = colorsArray.getJSONObject(i);
                                    Masters data = new Masters();
                                    data.setId(colorJSONObject.getString("id"));
                                    data.setName(colorJSONObject.getString("product_name"));
                                    data.setColorCode(colorJSONObject.getString("color_code"));
                                    data.setImgUrl(colorJSONObject.getString("thumb_image_url"));
                                    // The color whose id equals the proId set above is marked
                                    // selected, so the grid shows the product now on screen.
                                    if (proId.equals(colorJSONObject.getString("id"))) {
                                        data.setSelected(true);
                                    } else {
                                        data.setSelected(false);
                                    }
                                    colorsList.add(data);
                                }
                                // colorsList is the adapter's own list, so a notify is enough to
                                // redraw it.
                                colorsAdapter.notifyDataSetChanged();
                            } else {
                                colorsLayout.setVisibility(View.GONE);
                            }

                            // Names are set even for empty option slots; those slots are hidden
                            // further down.
                            txtVariantOneName.setText(Html.fromHtml(productObject.getString("option_name_1")));
                            txtVariantTwoName.setText(Html.fromHtml(productObject.getString("option_name_2")));
                            txtVariantThreeName.setText(Html.fromHtml(productObject.getString("option_name_3")));

                            // First Variant Option
                            optionValueList1.clear();
                            // Each of the three slots is emptied, filled from its own array and
                            // shown only if non-empty. A product with a single option therefore
                            // shows a single picker.
                            JSONArray valueAray1 = productObject.getJSONArray("option_values_1");
                            if (valueAray1.length() > 0) {
                                for (int i = 0; i < valueAray1.length(); i++) {
                                    JSONObject currentObject = valueAray1.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setId(currentObject.getString("id"));
                                    // Names are stored as plain text after HTML decoding, so the
                                    // picker lists readable labels and the field shows the same
                                    // text.
                                    masters.setName(String.valueOf(Html.fromHtml(currentObject.getString("option_value_name"))));
                                    optionValueList1.add(masters);
                                }
                                layoutVariantOne.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantOne.setVisibility(View.GONE);
                            }

                            // Second Variant Option
                            optionValueList2.clear();
                            JSONArray valueAray2 = productObject.getJSONArray("option_values_2");
                            if (valueAray2.length() > 0) {
                                for (int i = 0; i < valueAray2.length(); i++) {
                                    JSONObject currentObject = valueAray2.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setId(currentObject.getString("id"));
                                    masters.setName(String.valueOf(Html.fromHtml(currentObject.getString("option_value_name"))));
                                    optionValueList2.add(masters);
                                }
                                layoutVariantTwo.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantTwo.setVisibility(View.GONE);
                            }

                            // Third Variant Option
                            optionValueList3.clear();
                            JSONArray valueAray3 = productObject.getJSONArray("option_values_3");
                            if (valueAray3.length() > 0) {
                                for (int i = 0; i < valueAray3.length(); i++) {
                                    JSONObject currentObject = valueAray3.getJSONObject(i);
                                    Masters masters = new Masters();
                                    masters.setId(currentObject.getString("id"));
                                    masters.setName(String.valueOf(Html.fromHtml(currentObject.getString("option_value_name"))));
                                    optionValueList3.add(masters);
                                }
                                layoutVariantThree.setVisibility(View.VISIBLE);
                            } else {
                                layoutVariantThree.setVisibility(View.GONE);
                            }

                            // product_option_values is read only when at least one slot has
                            // values. Otherwise the whole variant block is hidden and variantId
                            // keeps its previous value.
                            if (optionValueList1.size() > 0 || optionValueList2.size() > 0 || optionValueList3.size() > 0) {
                                layoutVariant.setVisibility(View.VISIBLE);
                                // Variant Info
                                JSONArray valueVariantAray = productObject.getJSONArray("product_option_values");
                                if (valueVariantAray.length() > 0) {
                                    for (int i = 0; i < valueVariantAray.length(); i++) {
                                        JSONObject currentObject = valueVariantAray.getJSONObject(i);
                                        String showAsMain = currentObject.getString("show_as_main");
                                        // Every row flagged show_as_main "1" overwrites the state,
                                        // so when several are flagged the last one wins. With none
                                        // flagged, variantId, the option ids and the product-level
                                        // values set above stay as they are.
                                        if (showAsMain.equals("1")) {
                                            // Product Availability
                                            isAvailable = currentObject.getBoolean("available");

                                            // These ids become the starting picks: getVariantInfo
                                            // sends the option ids, and add to cart sends
                                            // variantId.
                                            variantId = currentObject.getString("id");
                                            variantOneId = currentObject.getString("option_value_id_1");
                                            variantTwoId = currentObject.getString("option_value_id_2");
                                            variantThreeId = currentObject.getString("option_value_id_3");

                                            // The picker fields show the main variant's value
                                            // names, HTML-decoded.
                                            spinnerVariantOne.setText(Html.fromHtml(currentObject.getString("option_value_name_1")));
                                            spinnerVariantTwo.setText(Html.fromHtml(currentObject.getString("option_value_name_2")));
                                            spinnerVariantThree.setText(Html.fromHtml(currentObject.getString("option_value_name_3")));

                                            // Stock and SKU come from the main variant and replace
                                            // the product-level values set above.
                                            txtStockCount.setText(currentObject.getString("quantity") + " in Stock");
                                            txtSKU.setText("SKU: " + currentObject.getString("sku"));

                                            if (isAvailable) {
                                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                                btnAddToCart.setText("Add to Cart");
                                            } else {
                                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                                btnAddToCart.setText("Sold Out");
                                            }
                                        }
                                    }
                                }
                            } else {
                                layoutVariant.setVisibility(View.GONE);
                            }

                            // Reward Points
                            String spendPoints = productObject.getString("spend_reward_points");
                            // Points are compared as strings, so only the exact text "0" counts as
                            // none, and "0.00" would still show its half. When both are "0" the
                            // whole points row is hidden.
                            String earnPoints = productObject.getString("earn_reward_points");

                            if (spendPoints.equals("0") && earnPoints.equals("0")) {
                                pointsLayout.setVisibility(View.GONE);
                            } else {
                                pointsLayout.setVisibility(View.VISIBLE);

                                // INVISIBLE keeps the empty half's space, so the other half stays
                                // in place.
                                if (spendPoints.equals("0")) {
                                    spendLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    spendLayout.setVisibility(View.VISIBLE);
                                    txtPricePoints.setText(spendPoints);
                                }

                                if (earnPoints.equals("0")) {
                                    earnedLayout.setVisibility(View.INVISIBLE);
                                } else {
                                    earnedLayout.setVisibility(View.VISIBLE);
                                    txtEarnedPoints.setText(earnPoints);
                                }
                            }


                            // Description
                            if (productObject.getString("product_description").isEmpty() && productObject.getString("product_description_append").isEmpty()) {
                                // The description block is hidden only when both the description
                                // and its appended part are empty.
                                descriptionLayout.setVisibility(View.GONE);
                            } else {
                                descriptionLayout.setVisibility(View.VISIBLE);
                                // Reset before decoding, so a decode that throws leaves "" instead
                                // of the previous product's text.
                                description = "";
                                String generalDescriptionAppend = "";
                                try {
                                    // Same Latin-1 to UTF-8 re-decoding as for the summary. If it
                                    // throws, the parts not yet decoded stay empty.
                                    description = new String((productObject.getString("product_description")).getBytes("ISO-8859-1"), "UTF-8");
                                    generalDescriptionAppend = new String((productObject.getString("product_description_append")).getBytes("ISO-8859-1"), "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                                // Base CSS like the summary's, but with !important on the font
                                // size. Store-specific blocks below are appended after it.
                                String cssContent = "<style>body { padding: 0 !important; margin: 0 !important; font-size: 12px !important; font-family: 'Futura'; color:#757575;} img{display: inline;height: auto;max-width: 100%;} a{display:none !important}</style>";

                                // For store id "2881", extra styles lay out div-based tables
                                // (.desc-table, .tab-row, .tab-cell) as real tables, and stack
                                // them as blocks at 480px wide or less.
                                if (storeId.equals("2881")) {
                                    cssContent = cssContent +
                                            "<style>.desc-table { display: table;}        " +
                                            ".tab-heading, .tab-row { display: table-row;}        " +
                                            ".tab-heading { display: table-row-group;}        " +
                                            ".tab-row .tab-cell, .tab-heading .tab-cell " +
                                            "{ display: table-cell;padding:0.4em;}" +
                                            "        " +
                                            ".tab-heading div.tab-cell:first-child, .tab-row div.tab-cell:first-child.tab-cell { width: 200px;}        " +
                                            ".tab-heading .tab-cell, .tab-row div.tab-cell:first-child {" +
                                            " font-weight: bold;background-color: #f8f8f8;}        " +
                                            "@media only screen and (max-width:480px){" +
                                            "            .desc-table,.tab-heading, .tab-row, .tab-row .tab-cell, .tab-heading .tab-cell " +
                                            "{ display: block; width: 100%;}            .tab-row div.tab-cell:first-child.tab-cell, " +
                                            ".tab-row .tab-cell {width:auto; border-bottom: none;}            .tab-heading .tab-cell, .tab-heading div.tab-cell:first-child, .tab-row div.tab-cell { padding:0.5em; width:auto;}            .tab-heading, .tab-heading .tab-cell, .tab-heading div.tab-cell:first-child {display:flex; width:100%;}        }</style>";

                                    // Appended later, so on matching selectors these rules win
                                    // over the block above. Cells turn blue, padding shrinks, and
                                    // the heading loses its grey background and bold. Below 767px
                                    // each cell becomes a half-width inline block.
                                    cssContent = cssContent + "<style>\n" +
                                            ".desc-table {width: 100%;font-size: 12px;}\n" +
                                            ".desc-table .tab-heading {line-height: 2.5; font-weight:bold;letter-spacing: 2px;}\n" +
                                            ".tab-row .tab-cell, .tab-heading .tab-cell {\n" +
                                            "color: #4476b2;\n" +
                                            "padding: .2em;\n" +
                                            "}\n" +
                                            ".tab-heading .tab-cell, .tab-row div.tab-cell:first-child {background:none; font-weight: normal;}\n" +
                                            ".tab-row div.tab-cell:first-child {padding-left: 0;}\n" +
                                            "\n" +
                                            "@media (max-width: 767px) { \n" +
                                            "\n" +
                                            ".tab-row div.tab-cell:first-child.tab-cell, .tab-row .tab-cell {\n" +
                                            "display: inline-block;\n" +
                                            "width: 50%;\n" +
                                            "}\n" +
                                            "}\n" +
                                            "</style>";
                                }

                                // For store id "2868", tables get 12px text.
                                if (storeId.equals("2868")) {
                                    cssContent = cssContent + "<style>table { font-size: 12px;}</style>";
                                }

                                // The description and its appended part share one body,
                                // description first, after the CSS.
                                loadWebView(txtDescription, cssContent + "<body>" + description + generalDescriptionAppend + "</body>");
                            }

                            // Hide/Show Price
                            if (session.isHidePrice()) {
                                // The hide-price setting wins over show-after-login, removing the
                                // bottom bar and both prices. With show-after-login, a guest sees
                                // no prices. A logged-in user, or anyone when neither flag is set,
                                // gets the bar and net price, while txtAmount keeps the visibility
                                // the discount check gave it.
                                bottomLayout.setVisibility(View.GONE);
                                txtNetAmount.setVisibility(View.GONE);
                                txtAmount.setVisibility(View.GONE);
                            } else if (session.isShowPriceAfterLogin()) {
                                if (session.isLoggedIn()) {
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    txtNetAmount.setVisibility(View.VISIBLE);
                                    if (txtAmount.getVisibility() == View.VISIBLE) {
                                        txtAmount.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    bottomLayout.setVisibility(View.GONE);
                                    txtNetAmount.setVisibility(View.GONE);
                                    txtAmount.setVisibility(View.GONE);
                                }
                            } else {
                                bottomLayout.setVisibility(View.VISIBLE);
                                txtNetAmount.setVisibility(View.VISIBLE);
                                if (txtAmount.getVisibility() == View.VISIBLE) {
                                    txtAmount.setVisibility(View.VISIBLE);
                                }
                            }

                            // A gift card hides quantity, delivery check and points, and shows the
                            // recipient form that onClick validates.
                            if (isGiftCard) {
                                // Hide Delivery Check, Add Qty, Reward Points
                                layoutAvailabilityQty.setVisibility(View.GONE);
                                checkDeliveryLayout.setVisibility(View.GONE);
                                pointsLayout.setVisibility(View.GONE);
                                layoutGiftInfo.setVisibility(View.VISIBLE);
                            } else {
                                layoutGiftInfo.setVisibility(View.GONE);
                            }

                            // Each attribute becomes a SwatchesAttribute holding its values as
                            // Swatches, all unchecked.
                            JSONArray attributeArray = productObject.getJSONArray("product_attributes");
                            if (attributeArray.length() > 0) {
                                swatchesLayout.setVisibility(View.VISIBLE);
                                for (int i = 0; i < attributeArray.length(); i++) {
                                    JSONObject currentObject = attributeArray.getJSONObject(i);
                                    SwatchesAttribute attribute = new SwatchesAttribute();
                                    attribute.setId(currentObject.getString("attribute_id"));
                                    attribute.setTitle(currentObject.getString("attribute_name"));
                                    attribute.setDescription(currentObject.getString("attribute_description"));

                                    ArrayList<Swatches> swatchesList = new ArrayList<>();
                                    JSONArray swatchesAray = currentObject.getJSONArray("product_attribute_values");
                                    // An attribute whose value array is empty is left out of
                                    // swatchesAttributeList.
                                    if (swatchesAray.length() > 0) {
                                        for (int j = 0; j < swatchesAray.length(); j++) {
                                            JSONObject currentObject1 = swatchesAray.getJSONObject(j);
                                            Swatches swatches = new Swatches();
                                            swatches.setId(currentObject1.getString("attribute_value_id"));
                                            swatches.setImgUrl(currentObject1.getString("attribute_thumb_image"));
                                            swatches.setBigImgUrl(currentObject1.getString("attribute_big_image"));
                                            swatches.setName(currentObject1.getString("attribute_value_name"));
                                            swatches.setChecked(false);
                                            swatches.setDescription(currentObject1.getString("attribute_value_description"));
                                            // getBoolean needs a JSON boolean or the string "true"
                                            // or "false". Anything else throws JSONException.
                                            swatches.setDisplayCheckbox(currentObject1.getBoolean("is_checkbox"));
                                            swatches.setProductId(currentObject1.getString("product_id"));
                                            swatchesList.add(swatches);
                                        }
                                        attribute.setSwatchesList(swatchesList);
                                        swatchesAttributeList.add(attribute);
                                    }
                                }
                                // A new adapter and layout manager are created on each response
                                // that has attributes, built over the freshly filled list.
                                swtachesAttributeAdapter = new SwatchesAttributeAdapter(mContext, swatchesAttributeList, mainUrl, domain, webUrl, storeId, token, db, session);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext.getApplicationContext());
                                swatchesRecyclerView.setLayoutManager(mLayoutManager);
                                swatchesRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                swatchesRecyclerView.setAdapter(swtachesAttributeAdapter);
                                swatchesRecyclerView.setNestedScrollingEnabled(false);
                                swatchesLayout.setVisibility(View.VISIBLE);
                            } else {
                                swatchesLayout.setVisibility(View.GONE);
                            }

                        } else {
                            // success is false, so the server's message says why no product came
                            // back.
                            String message = dataObject.getString("message");
                            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errormessage = responseObject.getString("errormsg");
                        Toast.makeText(mContext, errormessage, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A missing key or a wrong type in any section ends here. Sections handled
                    // before the failure keep their new values; later sections keep their old
                    // ones.
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure closes the dialog and shows Volley's message.
                hideDialog();
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so these values are read
                // at send time, not when getProductDetails ran.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_by_id");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                // An SEO slug held in ProductDetailsActivity takes priority: the lookup uses
                // seo_url with product_id "0". Without a slug it uses proId with an empty seo_url.
                if (ProductDetailsActivity.pageSlug.isEmpty()) {
                    params.put("seo_url", "");
                    params.put("product_id", proId);
                } else {
                    params.put("seo_url", ProductDetailsActivity.pageSlug);
                    params.put("product_id", "0");
                }
                // Language, currency and conversion values come from the session, so the reply can
                // use the matching language and currency.
                params.put("language_id", session.getLanguageId());
                params.put("customer_id", customerId);
                params.put("currency_id", session.getCurrencyId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                // Keep the app token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                // The token is dropped only from the copy that is logged; the sent params still
                // carry it.
                logParams.remove("app_token");
                Log.d(TAG, logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Caching is off, so each load goes to the server. The tag travels with the request into
        // the app-wide queue.
        AppController.getInstance().addToRequestQueue(strReq, req_product_details);
    }

    // Click Listener
    @Override
    public void onClick(View view) {
        // Every branch keys off the tapped view's id; an id with no branch does nothing.
        int id = view.getId();
        if (id == R.id.imgAdd) {
            // txtQty must hold an integer, since parseInt throws otherwise. Plus adds 1 with no
            // upper limit in this code.
            int i = Integer.parseInt(txtQty.getText().toString().trim());
            i = i + 1;
            txtQty.setText(String.valueOf(i));
        } else if (id == R.id.imgRemove) {
            int j = Integer.parseInt(txtQty.getText().toString().trim());
            // Minus stops at 1: with "1" shown it returns unchanged, and with "3" it shows "2".
            if (j < 2) {
                return;
            }
            j = j - 1;
            txtQty.setText(String.valueOf(j));
        } else if (id == R.id.layoutSizeChart) {
            // Opens the size chart title and HTML from the product response in WebViewActivity,
            // sliding up from the bottom.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", sizeTitle);
            intent.putExtra("content", sizeContent);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
        } else if (id == R.id.spinnerVariantOne) {
            // Each picker gets its own list, field and slot number. The slot number tells the
            // selection handler which option id to replace.
            showVariantSpinner(optionValueList1, spinnerVariantOne, 1);
        } else if (id == R.id.spinnerVariantTwo) {
            showVariantSpinner(optionValueList2, spinnerVariantTwo, 2);
        } else if (id == R.id.spinnerVariantThree) {
            showVariantSpinner(optionValueList3, spinnerVariantThree, 3);
        } else if (id == R.id.btnShare) {
            // Shares only after a product URL has loaded, sending it as plain text through
            // ACTION_SEND.
            if (!productUrl.isEmpty()) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, productUrl);
                share.setType("text/plain");
                startActivity(share);
            }
        } else if (id == R.id.btnAddToCart) {
            // isAvailable comes from the last product or variant reply. When it is false, nothing
            // is sent and a toast explains why.
            if (isAvailable) {

                // Gift fields are checked in order: name, email, message, then date. The first
                // empty one gets focus and a message. Only when all are filled does the add go
                // out, with quantity fixed at "1".
                if (isGiftCard) {
                    String recipientName = inputRecipientName.getText().toString().trim();
                    String recipientEmail = inputRecipientEmail.getText().toString().trim();
                    String giftMessage = inputGiftMessage.getText().toString().trim();

                    if (recipientName.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Recipient's Full Name");
                        inputRecipientName.requestFocus();
                    } else if (recipientEmail.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Recipient's Email Address");
                        inputRecipientEmail.requestFocus();
                    } else if (giftMessage.isEmpty()) {
                        toastManager.showInfoMessage("Please enter Gift Message");
                        inputGiftMessage.requestFocus();
                    } else if (deliveryDate.isEmpty()) {
                        toastManager.showInfoMessage("Please select Delivery Date");
                        inputDeliveryDate.requestFocus();
                    } else {
                        addProductToCart("1");
                    }

                } else {
                    // Other products send the trimmed quantity shown in txtQty.
                    addProductToCart(txtQty.getText().toString().trim());
                }
            } else {
                Toast.makeText(mContext, "Product is not available right now, Please try later", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.fabFavourite) {
            // isWishList picks the call, and each call flips the flag only when the server
            // confirms.
            if (isWishList) {
                removeFavourite();
            } else {
                addFavourite();
            }
        } else if (id == R.id.btnCheckPinCode) {
            // The old result is hidden before a new check. Only an empty field is rejected here.
            txtPincodeResult.setVisibility(View.GONE);
            if (inputPincode.getText().toString().isEmpty()) {
                toastManager.showInfoMessage("Please enter a valid pincode");
            } else {
                checkDeliveryPincode();
            }
        }
    }

    /**
     * Opens a searchable list of one slot's option names. The chosen entry's id replaces that
     * slot's option id, then getVariantInfo runs with all three ids to fetch the matching variant.
     */
    private void showVariantSpinner(final ArrayList<Masters> arrayList, final EditText inputValue, final int type) {
        final ArrayList<String> lables = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            lables.add(arrayList.get(i).getName());
        }
        // Labels are added in list order, so a label's index is also its index in arrayList.
        SearchableListDialog slidialog = SearchableListDialog.newInstance(lables);
        slidialog.setTitle("Select Option Value");
        slidialog.setOnSearchableItemClickListener(new SearchableListDialog.SearchableItem() {
            @Override
            public void onSearchableItemClicked(Object item, int position) {
                // Hides the keyboard that the dialog's search field may have opened.
                InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(inputValue.getWindowToken(), 0);

                // Finds the clicked label's index in lables; when two names are equal, the first
                // match is used.
                int selectedIndex = lables.indexOf(item);
                inputValue.setText(arrayList.get(selectedIndex).getName());
                // The slot number passed by onClick decides which of the three option ids changes.
                switch (type) {
                    case 1:
                        variantOneId = arrayList.get(selectedIndex).getId();
                        break;
                    case 2:
                        variantTwoId = arrayList.get(selectedIndex).getId();
                        break;
                    case 3:
                        variantThreeId = arrayList.get(selectedIndex).getId();
                        break;
                }
                // The new combination is sent at once. Until the reply arrives, variantId still
                // names the earlier variant.
                getVariantInfo();
            }
        });
        slidialog.show(getActivity().getFragmentManager(), TAG);
    }

    /**
     * Posts the current three option ids for proId and applies the first returned variant: its id,
     * availability, stock, SKU and prices. An empty result means the combination has no variant,
     * so the page shows Sold Out and Unavailable. No progress dialog is shown for this request.
     */
    private void getVariantInfo() {
        // Tag used to cancel the request
        String req_variant_info = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Variant Info Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Response Array
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject responseObject = responseArray.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        boolean success = dataObject.getBoolean("success");
                        if (success) {
                            JSONArray valueVariantAray = dataObject.getJSONArray("product_option_values");
                            if (valueVariantAray.length() > 0) {

                                // Only the first row is used, even if the server returns several.
                                JSONObject currentObject = valueVariantAray.getJSONObject(0);

                                // Product Availability
                                isAvailable = currentObject.getBoolean("available");

                                // From now on, add to cart sends this variant.
                                variantId = currentObject.getString("id");

                                if (isAvailable) {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_accent));
                                    btnAddToCart.setText("Add to Cart");
                                } else {
                                    btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                    btnAddToCart.setText("Sold Out");
                                }

                                txtStockCount.setText(currentObject.getString("quantity") + " in Stock");
                                txtSKU.setText("SKU: " + currentObject.getString("sku"));
                                // Price and Amount
                                float discountPrice = Float.parseFloat(currentObject.getString("discount_price"));
                                // Same list-price and net-price logic as in getProductDetails,
                                // using the variant's values.
                                if (discountPrice > 0) {
                                    txtAmount.setVisibility(View.VISIBLE);
                                    txtAmount.setText(currentObject.getString("product_price"));
                                    txtAmount.setPaintFlags(txtAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                } else {
                                    txtAmount.setVisibility(View.GONE);
                                }
                                txtNetAmount.setText(session.getCurrencyCode() + " " + currentObject.getString("net_price"));

                            } else {
                                // variantId "0" with isAvailable false makes add to cart refuse
                                // with the unavailable toast.
                                variantId = "0";
                                isAvailable = false;
                                txtStockCount.setText("0 in Stock");
                                txtSKU.setText("");
                                btnAddToCart.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_red));
                                btnAddToCart.setText("Sold Out");
                                txtAmount.setVisibility(View.GONE);
                                txtNetAmount.setText("Unavailable");
                            }
                        } else {
                            String message = dataObject.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errormessage = responseObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errormessage, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Variant Info Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The option ids are read from the fields when the request is sent, so they hold
                // the pick that triggered this call.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "get_product_variant_info_by_option_values");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                params.put("language_id", session.getLanguageId());
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("option_value_id_1", variantOneId);
                params.put("option_value_id_2", variantTwoId);
                params.put("option_value_id_3", variantThreeId);
                params.put("currency_id", session.getCurrencyId());
                // Keep the app token out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("app_token");
                Log.d("params", logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, req_variant_info);
    }

    /**
     * Posts controller "cart", action "add_cart" with product, variant, quantity, gift fields and
     * the session cart ids. On success it stores the returned order id and product count in the
     * session and rebuilds the activity's options menu. It then shows the add-on dialog if the
     * product has add-ons, or the confirm dialog otherwise.
     */
    private void addProductToCart(final String quantity) {

        // Tag used to cancel the request
        String req_login = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add to Cart Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Response Array
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject responseObject = responseArray.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        boolean success = dataObject.getBoolean("success");
                        if (success) {

                            // The cart object in the reply carries order_id and total_products.
                            JSONObject cartObject = dataObject.getJSONObject("cart");

                            // Stored in the session, so later cart requests, addAddonToProduct
                            // among them, send this order id.
                            session.setCartOrderId(cartObject.getString("order_id"));
                            session.setCartCount(cartObject.getString("total_products"));

                            // Rebuilds the host activity's options menu, so items built from the
                            // session pick up the new values.
                            getActivity().invalidateOptionsMenu();

                            String message = dataObject.getString("message");
                            // The server's message heads whichever dialog opens.
                            if (addOnList.size() > 0) {
                                displayAddOnDialog(message);
                            } else {
                                displayConfirmDialog(message);
                            }


                        } else {
                            String message = dataObject.getString("message");
                            toastManager.showInfoMessage(message);
                        }
                    } else {
                        String errormessage = responseObject.getString("errormsg");
                        toastManager.showErrorMessage(errormessage);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Add to Cart Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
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
                // session_id and order_id tie the add to the current cart. order_id is whatever
                // the session holds at send time.
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", proId);
                params.put("product_variant_id", variantId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("quantity", quantity);
                params.put("order_id", session.getCartOrderId());
                // The gift fields are sent with every add, as empty strings for ordinary products.
                params.put("recipient_name", inputRecipientName.getText().toString().trim());
                params.put("recipient_email", inputRecipientEmail.getText().toString().trim());
                params.put("gift_message", inputGiftMessage.getText().toString().trim());
                params.put("delivery_date", deliveryDate);

                // Keep the app token and cart session out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("app_token");
                logParams.remove("session_id");
                Log.d("addToCartparams", logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, req_login);
    }

    /**
     * Posts action "delete_wishlist" for proId and customerId. Only success true with status "1"
     * clears isWishList and switches the icon. Every other reply leaves the state as it is and
     * shows the server's message.
     */
    private void removeFavourite() {

        // Tag used to cancel the request
        String req_remove_wishlist = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Remove Wishlist Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Response Array
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject responseObject = responseArray.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        boolean success = dataObject.getBoolean("success");
                        if (success) {

                            // A second status inside data tells a completed delete from a refused
                            // one.
                            String deleteStatus = dataObject.getString("status");
                            if (deleteStatus.equals("1")) {
                                isWishList = false;
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_border_white_18));
                                String message = dataObject.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            } else {
                                String message = dataObject.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            String message = dataObject.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String errormessage = responseObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errormessage, Toast.LENGTH_SHORT).show();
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
                Log.e(TAG, "Remove Wishlist Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Unlike the product and cart requests, no language or currency values are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "delete_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, req_remove_wishlist);
    }

    /**
     * Same flow as removeFavourite but with action "add_wishlist". Only success true with status
     * "1" sets isWishList and the filled heart icon.
     */
    private void addFavourite() {

        // Tag used to cancel the request
        String req_add_wishlist = "req_login";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mainUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add Wishlist Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Response Array
                    JSONArray responseArray = jObj.getJSONArray("response");
                    JSONObject responseObject = responseArray.getJSONObject(0);
                    String status = responseObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray dataArray = jObj.getJSONArray("data");
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        boolean success = dataObject.getBoolean("success");
                        if (success) {

                            // A second status inside data tells a completed add from a refused
                            // one.
                            String addStatus = dataObject.getString("status");
                            if (addStatus.equals("1")) {
                                isWishList = true;
                                fabFavourite.setImageDrawable(getResources().getDrawable(R.drawable.baseline_favorite_black_18));
                                String message = dataObject.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                String message = dataObject.getString("message");
                                Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = dataObject.getString("message");
                            Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String errormessage = responseObject.getString("errormsg");
                        Toast.makeText(mContext.getApplicationContext(), errormessage, Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Add Wishlist Error: " + error.getMessage());
                Toast.makeText(mContext.getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("controller", "product");
                params.put("action", "add_wishlist");
                params.put("store_domain_name", domain);
                params.put("store_website_url", webUrl);
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("product_id", proId);
                params.put("customer_id", customerId);
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, req_add_wishlist);
    }


    /**
     * Centred dialog headed by the server's message, with two exits. Continue Shopping only
     * dismisses it. Go to Cart dismisses it and opens cartListActivity, sliding up from the
     * bottom.
     */
    private void displayConfirmDialog(String content) {

        View contentView = getLayoutInflater().inflate(R.layout.dialog_product_confirm, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        txtHeader.setText(content);

        Button btnGoToCart = contentView.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = contentView.findViewById(R.id.btnContinueShopping);

        // setCancelable(false) stops back presses and outside taps from closing it, so the buttons
        // are the only way out.
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.CENTER)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(contentView))
                .setExpanded(false)
                .create();
        dialog.show();

        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnGoToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The cart screen is whatever class cartListActivity holds at tap time.
                Intent intent = new Intent(mContext, cartListActivity);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

    }

    /**
     * Shows the add-on picker after a cart add. The ids chosen in it are kept in addons, which the
     * add button sends.
     */
    private void displayAddOnDialog(String content) {
        // The content view is inflated fresh on each call, so every dialog starts with its own
        // widgets.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_addon, null);

        TextView txtHeader = contentView.findViewById(R.id.txtHeader);
        txtHeader.setText(content);
        Button btnGoToCart = contentView.findViewById(R.id.btnGoToCart);
        Button btnContinueShopping = contentView.findViewById(R.id.btnContinueShopping);
        MultiSpinnerSearch spinnerAddOn = contentView.findViewById(R.id.spinnerAddOn);
        Button btnNow = contentView.findViewById(R.id.btnAdd);
        // A new dialog starts with nothing ticked, so add-ons chosen in an earlier one are dropped.
        addons.clear();

        // Each add-on becomes an unticked KeyPairBoolData. Its id must be a numeric string, since
        // Long.parseLong throws otherwise.
        List<KeyPairBoolData> listArray = new ArrayList<>();
        for (int i = 0; i < addOnList.size(); i++) {
            KeyPairBoolData addOnItem = new KeyPairBoolData();
            addOnItem.setId(Long.parseLong(addOnList.get(i).getId()));
            addOnItem.setName(addOnList.get(i).getName());
            addOnItem.setSelected(false);
            listArray.add(addOnItem);
        }

        spinnerAddOn.setItems(listArray, -1, new SpinnerListener() {

            @Override
            public void onItemsSelected(List<KeyPairBoolData> items) {

                // Rebuilt from scratch on each change, keeping only ticked items, so unticking an
                // add-on drops its id.
                addons.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        addons.add(String.valueOf(items.get(i).getId()));
                    }
                }
            }
        });

        // Anchored at the bottom and not cancelable, so only its three buttons close it.
        final DialogPlus dialog = DialogPlus.newDialog(mContext)
                .setGravity(Gravity.BOTTOM)
                .setCancelable(false)
                .setContentHolder(new ViewHolder(contentView))
                .setExpanded(false)
                .create();
        dialog.show();

        btnContinueShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnGoToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(mContext, cartListActivity);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one add-on must be ticked. With none, it only shows a toast and the
                // dialog stays open.
                if (addons.isEmpty()) {
                    Toast.makeText(mContext, "Please select an Addon.", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog closes without waiting for the reply. addAddonToProduct opens the
                    // confirm dialog on success.
                    addAddonToProduct();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts the ticked add-on ids for proId to webUrl plus AppConfig.ADDONURL. Its reply differs
     * from the mainUrl replies: "response" is a single object with success and message, not an
     * array. On success it rebuilds the options menu and shows the confirm dialog with that
     * message.
     */
    private void addAddonToProduct() {

        String req_page = "req_change_password";

        final StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.ADDONURL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Page Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Here "response" is an object, not the array the mainUrl calls return.
                    JSONObject dataObject = jObj.getJSONObject("response");
                    boolean success = dataObject.getBoolean("success");
                    if (success) {
                        // Rebuilds the options menu after the cart has changed.
                        getActivity().invalidateOptionsMenu();
                        String content = dataObject.getString("message");
                        displayConfirmDialog(content);
                    } else {
                        String message = dataObject.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(mContext, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Page Error: " + error.getMessage());
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", storeId);
                params.put("app_token", token);
                params.put("session_id", session.getCartSessionId());
                params.put("customer_id", customerId);
                params.put("product_id", proId);
                params.put("conversion_rate", session.getConversionRate());
                params.put("currency_value_format", session.getCurrencyValueFormat());
                params.put("currency_id", session.getCurrencyId());
                params.put("order_id", session.getCartOrderId());

                // Add Addons
                for (int i = 0; i < addons.size(); i++) {
                    // Ids go out as indexed form fields; for example, addons ["4","9"] give
                    // product_addon_value_id[0]=4 and product_addon_value_id[1]=9.
                    params.put("product_addon_value_id[" + i + "]", addons.get(i));
                }
                // Keep the app token and cart session out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("app_token");
                logParams.remove("session_id");
                Log.d("addOnparams", logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, req_page);
    }

    /**
     * Converts dp to whole pixels with the display density, rounding to the nearest pixel. At
     * density 2.625, 8dp is exactly 21 pixels, and 75dp is 196.875, rounded to 197.
     */
    private int dpToPx(int dp) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Posts the entered pincode to webUrl plus AppConfig.CHECK_DELIVERY_COD while the progress
     * dialog shows. On success the server's message appears under the field. On failure the result
     * stays hidden and the message is shown as an error toast.
     */
    public void checkDeliveryPincode() {
        // Tag used to cancel the request
        String req_login = "req_login";
        pDialog.setMessage("Please Wait");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                webUrl + AppConfig.CHECK_DELIVERY_COD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response);
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Like the add-on reply, "response" here is a single object carrying success
                    // and message.
                    JSONObject dataObject = jObj.getJSONObject("response");
                    boolean success = dataObject.getBoolean("success");
                    if (success) {
                        txtPincodeResult.setText(dataObject.getString("message"));
                        txtPincodeResult.setVisibility(View.VISIBLE);
                    } else {
                        txtPincodeResult.setVisibility(View.GONE);
                        String message = dataObject.getString("message");
                        toastManager.showErrorMessage(message);
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    toastManager.showWarningMessage("Json error: " + e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                toastManager.showErrorMessage(error.getMessage());
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("session_id", session.getCartSessionId());
                params.put("currency_id", session.getCurrencyId());
                params.put("language_id", session.getLanguageId());
                params.put("customer_id", customerId);
                params.put("store_id", storeId);
                // Taken from the last product reply, or "0" if none has loaded.
                params.put("estimated_shipping_days", estimatedShippingDays);
                // The pincode is trimmed at send time.
                params.put("shipping_pincode", inputPincode.getText().toString().trim());
                // Keep the cart session out of the log
                Map<String, String> logParams = new HashMap<String, String>(params);
                logParams.remove("session_id");
                Log.d(TAG + "checkpincode", logParams.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setShouldCache(false);
        // Each attempt may take up to 30000 ms, far above Volley's default 2500 ms. The retry
        // count and backoff stay at Volley's defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, req_login);
    }

    /**
     * Showing the ProgressDialog
     */
    private void showDialog() {
        // Shows the dialog only when it is not already showing, so requests that overlap share one
        // dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismissing the ProgressDialog
     */
    private void hideDialog() {
        // Dismisses only when showing, so both the response and error paths can call this without
        // harm.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Opens a date picker limited to the span from now to 90 days ahead. On a pick, it writes
     * day/month/year into the field and month/day/year into deliveryDate.
     */
    private void showDatePickerDialog(final EditText input) {

        currentDate = Calendar.getInstance();
        // Cleared each time the picker opens, so only a date set in the latest picker passes the
        // gift-card check.
        deliveryDate = "";

        // Get Current Date
        mDay = currentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
        // unchanged.
        mMonth = currentDate.get(Calendar.MONTH);
        mYear = currentDate.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The display uses day/month/year. monthOfYear is zero-based, hence the
                        // +1: month 2 and day 5 give "5/3/" followed by the year.
                        input.setText(dayOfMonth + "/"
                                + (monthOfYear + 1) + "/" + year);

                        // The server gets month/day/year, so the same pick gives "3/5/" followed
                        // by the year.
                        deliveryDate = (monthOfYear + 1) + "/"
                                + dayOfMonth + "/" + year;

                    }
                }, mYear, mMonth, mDay);
        // Minimum Date
        datePickerDialog.getDatePicker().setMinDate(currentDate.getTimeInMillis());
        // currentDate moves 90 days only after setMinDate has read it. The minimum stays at the
        // present moment and the maximum falls 90 days later.
        currentDate.add(Calendar.DATE, 90);
        datePickerDialog.getDatePicker().setMaxDate(currentDate.getTimeInMillis());
        datePickerDialog.show();
    }

    /**
     * Renders an HTML string in an AdvancedWebView, scaled to the view width, with zoom off, links
     * blocked and JavaScript on. Any exception while setting up or loading is printed, and the
     * view is left as it was.
     */
    private void loadWebView(AdvancedWebView webView, String htmlContent) {
        try {
            WebViewClient webViewClient = new WebViewClient() {

                // Block navigation from links inside the content
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Returning true tells the WebView that the app handled the URL, so no page is
                    // loaded.
                    return true;
                }
            };
            // A wide viewport together with overview mode scales the content to fit the view's
            // width.
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(webViewClient);
            webView.addPermittedHostname(webUrl);
            webView.setDesktopMode(false);
            // JavaScript is turned on for scripts inside the product HTML.
            webView.getSettings().setJavaScriptEnabled(true);
            // Relative references in the HTML resolve against the app's assets folder, and the
            // string is read as UTF-8.
            webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8", "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
