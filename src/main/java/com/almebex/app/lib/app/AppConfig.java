package com.almebex.app.lib.app;

/**
 * The store's web paths, appended to the store's web URL, and PayPal's REST URLs.
 */
public class AppConfig {

    /**
     * These paths have no leading slash. The web URL they are joined to must end in a slash, as
     * webUrl + DELIVERY_ADDRESS shows.
     */
    public static final String PAGE = "app/page";
    public static final String ORDER_DETAIL_URL = "app/order_detail";
    public static final String GET_PRODUCT_RETURN_DATA = "app/get_product_return_data";
    public static final String SUBMIT_RETURN = "app/submit_return";
    public static final String ADDONURL = "app/addon";
    public static final String CHECK_DELIVERY_COD = "app/check_delivery_cod";
    public static final String DELIVERY_TYPE = "app/delivery_type";
    public static final String DELIVERY_ADDRESS = "app/delivery_address";
    public static final String CHECKOUT_UPDATE_DATA = "app/checkout_update_data";
    public static final String PROCESSING_URL = "app/processing";
    public static final String CCAVENUE_RESPONSE_URL = "app/ccavenue_response";
    public static final String GET_RSA_URL = "app/get_rsa";
    public static final String PAYMENT_RESPONSE_URL = "app/payment_response";

    /** PayPal's REST API; the "paypal.api" system property points it elsewhere, as runs and tests do. */
    private static final String PAYPAL_API = System.getProperty("paypal.api", "https://api.paypal.com");
    /**
     * The property is read once, when the class loads, so setting it later has no effect on these
     * URLs.
     */
    public static final String PAYPAL_LIVE_TOKEN = PAYPAL_API + "/v1/oauth2/token";
    public static final String PAYPAL_LIVE_PAYMENT = PAYPAL_API + "/v1/payments/payment";
}
