/*
 * Keeps login state, currency and language choices, cart and notification counters, and a set of
 * display and feature flags in one private SharedPreferences file named by the caller. Each setter
 * and getter pair works on one key. The setter writes through a single Editor made in the
 * constructor and commits at once. The getter reads the same key and returns a fixed default when
 * nothing is stored yet. Identifiers and counters are kept as strings, the item-row setting is the
 * only integer, and every other value is a boolean.
 */
package com.almebex.app.lib.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * Getters read this directly, so a value committed by any setter is seen by the next getter
     * call on this instance.
     */
    private SharedPreferences preferences;
    /**
     * One Editor is reused for every write. Each setter commits right after its put, so no edit is
     * left pending between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Only this app can read the file.
     */
    private int PRIVATE_MODE = Context.MODE_PRIVATE;

    /**
     * These string values are the key names written to the file. Renaming one leaves data stored
     * under the old name unreachable, so spellings such as isMultiCurruncy must stay as they are.
     */
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_IS_LOGIN_WITH_MOBILE_OTP = "isLoginWithMobileOTP";
    private static final String KEY_CURRENCY_ID = "currencyId", KEY_CURRENCY_SYMBOL = "currencySymbol", KEY_CURRENCY_CODE = "currencyCode", KEY_CURRENCY_VALUE = "currencyValue" , KEY_CURRENCY_VALUE_FORMAT = "currencyValueFormat" , KEY_CONVERSION_RATE = "conversionRate"  ;
    private static final String KEY_LANGUAGE_ID = "languageId";
    private static final String KEY_MULTI_CURRENCY = "isMultiCurruncy", KEY_HIDE_CURRENCY = "hideCurrency";
    /**
     * KEY_SHOW_GSTIN is stored under the name hideGstin. Its setter and getter both go through the
     * constant, so they always match each other.
     */
    private static final String KEY_SHOW_GSTIN = "hideGstin", KEY_HIDE_PRICE = "hidePrice";
    private static final String KEY_IS_STORE_PICKUP = "isStorePickUp";
    private static final String KEY_IS_CATEGORY_LINEAR = "isCategoryLinear", KEY_CATEGORY_ITEM_ROW = "categoryItemRow", KEY_IS_CATEGORY_WITH_PRODUCTS = "isCategoryWithProducts";
    private static final String KEY_IS_SERVICEABLE_AREA = "isServiceableArea";
    private static final String KEY_IS_DISPLAY_ADD_IN_LIST = "isDisplayAddInList", KEY_IS_SHOW_VARIANT_COUNT = "isShowVariantCount";
    private static final String KEY_CART_SESSION_ID = "cartSessionId";
    private static final String KEY_CART_ORDER_ID = "cartOrderId";
    private static final String KEY_NOTIFICATION_COUNT = "notificationCount";
    private static final String KEY_CART_COUNT = "cartCount";
    private static final String KEY_SHOW_PRICE_AFTER_LOGIN = "showPriceAfterLogin";
    private static final String KEY_IS_SHOW_REWARD_POINT_LEDGER = "isShowRewardPointLedger";
    private static final String KEY_IS_DELIVERY_PINCODE_ENABLE = "isDeliveryPincodeEnable";
    private static final String KEY_IS_GIFT_VOUCHER_ENABLE = "isGiftVoucherEnable";
    private static final String KEY_ProductColorVariantSettings = "productColorVariantSettings";
    private static final String IS_FEEDBACK_SUBMITTED = "isFeedbackSubmitted";
    private static final String IS_SHOW_POPUP_IMAGE = "isShowPopUpImage";

    /**
     * packageName becomes the preferences file name, so every instance built with the same name
     * shares the same stored values.
     */
    public SessionManager(Context context, String packageName) {
        preferences = context.getSharedPreferences(packageName, PRIVATE_MODE);
        editor = preferences.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        // commit writes on the calling thread and returns a success flag. That flag is not checked
        // here or in any other setter.
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        editor.commit();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install reads as logged out until setLogin(true) is
        // committed.
        return preferences.getBoolean(KEY_IS_LOGGEDIN, false);
    }

    public void setLoginWithMobileOtp(boolean isLoginWithMobileOtp) {
        editor.putBoolean(KEY_IS_LOGIN_WITH_MOBILE_OTP, isLoginWithMobileOtp);
        editor.commit();
    }

    public boolean isLoginWithMobileOTP() {
        return preferences.getBoolean(KEY_IS_LOGIN_WITH_MOBILE_OTP, false);
    }


    public void setCurrencyId(String currencyId) {
        editor.putString(KEY_CURRENCY_ID, currencyId);
        editor.commit();
    }

    public String getCurrencyId() {
        // Returns the empty string until a currency id is saved. The other currency getters and
        // getLanguageId use the same empty default.
        return preferences.getString(KEY_CURRENCY_ID, "");
    }

    public void setCurrencySymbol(String currencySymbol) {
        editor.putString(KEY_CURRENCY_SYMBOL, currencySymbol);
        editor.commit();
    }

    public String getCurrencySymbol() {
        return preferences.getString(KEY_CURRENCY_SYMBOL, "");
    }


    public void setCurrencyCode(String currencyCode) {
        editor.putString(KEY_CURRENCY_CODE, currencyCode);
        editor.commit();
    }

    public String getCurrencyCode() {
        return preferences.getString(KEY_CURRENCY_CODE, "");
    }

    public void setConversionRate(String conversionRate) {
        // The rate is stored as the text it is given, with no parsing or range check. For example,
        // "1.25" is stored and read back as that exact string.
        editor.putString(KEY_CONVERSION_RATE, conversionRate);
        editor.commit();
    }

    public String getConversionRate() {
        return preferences.getString(KEY_CONVERSION_RATE, "");
    }

    public void setCurrencyValue(String currencyValue) {
        editor.putString(KEY_CURRENCY_VALUE, currencyValue);
        editor.commit();
    }

    public String getCurrencyValue() {
        return preferences.getString(KEY_CURRENCY_VALUE, "");
    }

    public void setCurrencyValueFormat(String currencyValueFormat) {
        editor.putString(KEY_CURRENCY_VALUE_FORMAT, currencyValueFormat);
        editor.commit();
    }

    public String getCurrencyValueFormat() {
        return preferences.getString(KEY_CURRENCY_VALUE_FORMAT, "");
    }


    public void setLanguageId(String languageId) {
        editor.putString(KEY_LANGUAGE_ID, languageId);
        editor.commit();
    }

    public String getLanguageId() {
        return preferences.getString(KEY_LANGUAGE_ID, "");
    }



    //Cart Session Id
    public void setCartSessionId(String cartSessionId) {
        editor.putString(KEY_CART_SESSION_ID, cartSessionId);
        // Under SharedPreferences rules, putString with null removes the key, so the next
        // getCartSessionId returns the empty default.
        editor.commit();
    }

    public String getCartSessionId() {
        return preferences.getString(KEY_CART_SESSION_ID, "");
    }

    //Cart Order Id
    public void setCartOrderId(String cartOrderId) {
        editor.putString(KEY_CART_ORDER_ID, cartOrderId);
        editor.commit();
    }

    public String getCartOrderId() {
        // Unlike the id getters above, this defaults to "0" rather than empty, as do the
        // notification and cart counts below.
        return preferences.getString(KEY_CART_ORDER_ID, "0");
    }


    //Notification Count
    public void setNotificationCount(String notificationCount) {
        // The count is kept as text. For example, setNotificationCount(null) removes the entry,
        // and getNotificationCount then returns "0".
        editor.putString(KEY_NOTIFICATION_COUNT, notificationCount);
        editor.commit();
    }

    public String getNotificationCount() {
        return preferences.getString(KEY_NOTIFICATION_COUNT, "0");
    }

    public void setCartCount(String cartCount) {
        editor.putString(KEY_CART_COUNT, cartCount);
        editor.commit();
    }

    public String getCartCount() {
        // Returns "0" before any cart count is stored. After setCartCount("4") it returns "4".
        return preferences.getString(KEY_CART_COUNT, "0");
    }


    //Multi Currency
    public void setMultiCurrency(boolean isMultiCurruncy) {
        editor.putBoolean(KEY_MULTI_CURRENCY, isMultiCurruncy);
        editor.commit();
    }

    public boolean isMultiCurrency() {
        // Reads the key stored as isMultiCurruncy and is false when unset.
        return preferences.getBoolean(KEY_MULTI_CURRENCY, false);
    }

    //Hide Currency
    public void setHideCurrency(boolean hideCurruncy) {
        editor.putBoolean(KEY_HIDE_CURRENCY, hideCurruncy);
        editor.commit();
    }

    public boolean isHideCurrency() {
        // Defaults to true, so this reports hidden until false is stored. It is one of three flags
        // here with a true default, along with isCategoryLinear and isShowPopUpImage.
        return preferences.getBoolean(KEY_HIDE_CURRENCY, true);
    }


//Show Gstin
    public void setShowGstin(boolean showGstin) {
        editor.putBoolean(KEY_SHOW_GSTIN, showGstin);
        editor.commit();
    }

    public boolean isShowGstin() {
        // Reads the hideGstin entry and returns false when nothing is stored.
        return preferences.getBoolean(KEY_SHOW_GSTIN, false);
    }


    public void setHidePrice(boolean hidePrice) {
        editor.putBoolean(KEY_HIDE_PRICE, hidePrice);
        editor.commit();
    }

    public boolean isHidePrice() {
        // False when unset. It is stored apart from showPriceAfterLogin, so the two flags are read
        // and written independently.
        return preferences.getBoolean(KEY_HIDE_PRICE, false);
    }


    public void setShowPriceAfterLogin(boolean showPriceAfterLogin) {
        editor.putBoolean(KEY_SHOW_PRICE_AFTER_LOGIN, showPriceAfterLogin);
        editor.commit();
    }

    public boolean isShowPriceAfterLogin() {
        return preferences.getBoolean(KEY_SHOW_PRICE_AFTER_LOGIN, false);
    }




    public void setStorePickUp(boolean isStorePickUp) {
        editor.putBoolean(KEY_IS_STORE_PICKUP, isStorePickUp);
        editor.commit();
    }

    public boolean isStorePickUp() {
        return preferences.getBoolean(KEY_IS_STORE_PICKUP, false);
    }


    public void setCategoryLinear(boolean categoryLinear) {
        editor.putBoolean(KEY_IS_CATEGORY_LINEAR, categoryLinear);
        editor.commit();
    }

    public boolean isCategoryLinear() {
        // Defaults to true, unlike most flags in this class, so it reports linear until false is
        // committed.
        return preferences.getBoolean(KEY_IS_CATEGORY_LINEAR, true);
    }

    public void setCategoryItemRow(int categoryItemRow) {
        // The only int value in the file. No range check is made, so zero or negative values are
        // stored as given.
        editor.putInt(KEY_CATEGORY_ITEM_ROW, categoryItemRow);
        editor.commit();
    }

    public int getCategoryItemRow() {
        // Returns three when no row count has been stored.
        return preferences.getInt(KEY_CATEGORY_ITEM_ROW, 3);
    }


    public void setCategoryWithProducts(boolean isCategoryWithProducts) {
        editor.putBoolean(KEY_IS_CATEGORY_WITH_PRODUCTS, isCategoryWithProducts);
        editor.commit();
    }

    public boolean isCategoryWithProducts() {
        // False when unset. It is independent of isCategoryLinear, so any combination of the two
        // can be stored.
        return preferences.getBoolean(KEY_IS_CATEGORY_WITH_PRODUCTS, false);
    }

    public void setDisplayAddInList(boolean isDisplayAddInList) {
        editor.putBoolean(KEY_IS_DISPLAY_ADD_IN_LIST, isDisplayAddInList);
        editor.commit();
    }

    public boolean isDisplayAddInList() {
        // Both this flag and isShowVariantCount read false until a setter stores true.
        return preferences.getBoolean(KEY_IS_DISPLAY_ADD_IN_LIST, false);
    }


    public void setShowVariantCount(boolean isShowVariantCount) {
        editor.putBoolean(KEY_IS_SHOW_VARIANT_COUNT, isShowVariantCount);
        editor.commit();
    }

    public boolean isShowVariantCount() {
        return preferences.getBoolean(KEY_IS_SHOW_VARIANT_COUNT, false);
    }



    //Reward Point Ledger
    public void setShowRewardPointLedger(boolean isShowRewardPointLedger) {
        editor.putBoolean(KEY_IS_SHOW_REWARD_POINT_LEDGER, isShowRewardPointLedger);
        editor.commit();
    }

    public boolean isShowRewardPointLedger() {
        // False when unset, like the serviceable-area, pincode and gift-voucher flags that follow.
        return preferences.getBoolean(KEY_IS_SHOW_REWARD_POINT_LEDGER, false);
    }


    //Serviceable Area
    public void setServiceableArea(boolean isServiceableArea) {
        editor.putBoolean(KEY_IS_SERVICEABLE_AREA, isServiceableArea);
        editor.commit();
    }

    public boolean isServiceableArea() {
        return preferences.getBoolean(KEY_IS_SERVICEABLE_AREA, false);
    }



    //Delivery Pincode
    public void setDeliveryPincodeEnable(boolean isDeliveryPincodeEnable) {
        editor.putBoolean(KEY_IS_DELIVERY_PINCODE_ENABLE, isDeliveryPincodeEnable);
        editor.commit();
    }

    public boolean isDeliveryPincodeEnable() {
        return preferences.getBoolean(KEY_IS_DELIVERY_PINCODE_ENABLE, false);
    }



    //Gift Voucher
    public void setGiftVoucherEnable(boolean isGiftVoucherEnable) {
        editor.putBoolean(KEY_IS_GIFT_VOUCHER_ENABLE, isGiftVoucherEnable);
        editor.commit();
    }

    public boolean isGiftVoucherEnable() {
        return preferences.getBoolean(KEY_IS_GIFT_VOUCHER_ENABLE, false);
    }




//Product Color Variant Settings
    public void setProductColorVariantSettings(boolean enable) {
        // The constant keeps mixed case, but the name written to the file is
        // productColorVariantSettings.
        editor.putBoolean(KEY_ProductColorVariantSettings, enable);
        editor.commit();
    }

    /**
     * Named with get rather than is, but like most flags it returns a boolean that is false when
     * unset.
     */
    public boolean getProductColorVariantSettings() {
        return preferences.getBoolean(KEY_ProductColorVariantSettings, false);
    }


    //Feedback
    public void setFeedbackSubmitted(boolean isFeedbackSubmitted) {
        // Storing false again clears the submitted mark, so isFeedbackSubmitted reads false
        // afterwards.
        editor.putBoolean(IS_FEEDBACK_SUBMITTED, isFeedbackSubmitted);
        editor.commit();
    }

    public boolean isFeedbackSubmitted() {
        return preferences.getBoolean(IS_FEEDBACK_SUBMITTED, false);
    }


    //Show Popup
    public void setShowPopupImage(boolean isShowPopupImage) {
        editor.putBoolean(IS_SHOW_POPUP_IMAGE, isShowPopupImage);
        editor.commit();
    }

    public boolean isShowPopUpImage() {
        // Defaults to true, so the popup reads as enabled until setShowPopupImage(false) is
        // committed.
        return preferences.getBoolean(IS_SHOW_POPUP_IMAGE, true);
    }
}
