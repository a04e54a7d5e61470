/*
 * Holds one product line of an order as text fields, a return flag and the identifiers of the
 * order and customer it belongs to. It has plain accessors and no logic.
 */
package com.almebex.app.lib.model;

/**
 * One product line of an order's details.
 */
public class OrderProducts {

    private String id;
    private String productName;
    /**
     * Quantity and rate are both text. A line total needs the caller to parse them, and
     * Integer.parseInt or Double.parseDouble throws NumberFormatException on non-numeric text.
     */
    private String qty;
    private String rate;
    private String sku;
    private String variant;
    private String imgUrl;
    /**
     * Defaults to false, so a line whose flag was never set reads as not returnable.
     */
    private boolean returnAvailable;
    /**
     * Stored on each line next to orderId and customerId, so a holder of only this object has all
     * three identifiers without the parent order.
     */
    private String storeProductId;
    private String orderId;
    private String customerId;
    /**
     * A base address stored per line; nothing here joins it with a path.
     */
    private String webUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isReturnAvailable() {
        return returnAvailable;
    }

    public void setReturnAvailable(boolean returnAvailable) {
        this.returnAvailable = returnAvailable;
    }

    public String getStoreProductId() {
        return storeProductId;
    }

    public void setStoreProductId(String storeProductId) {
        this.storeProductId = storeProductId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
