/*
 * Holds one product row as text fields plus a gift-card flag, with plain accessors. Prices,
 * discounts and quantity are kept as strings and never computed here, so any arithmetic or
 * comparison is up to the caller.
 */
package com.almebex.app.lib.model;

/**
 * One product row of a list, grid, cart or wishlist; prices and texts are kept as the store sends them.
 */
public class Product {

    private String id;
    private String name;
    private String imgUrl;
    /**
     * price, netprice, discount and discountPercent are four independent strings. No setter
     * derives one from another, so changing one leaves the others as they were unless the caller
     * updates them too.
     */
    private String price;
    private String netprice;
    private String discount;
    private String discountPercent;
    private String label;
    /**
     * Null until set. As text it cannot be incremented or compared without parsing.
     */
    private String qty;
    /**
     * variantId and variantInfo are set separately, and nothing checks that they describe the same
     * variant.
     */
    private String variantId;
    private String variantInfo;
    private String orderProductId;
    /**
     * Defaults to false, so rows whose flag was never set read as ordinary products.
     */
    private boolean giftCard;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNetprice() {
        return netprice;
    }

    public void setNetprice(String netprice) {
        this.netprice = netprice;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(String discountPercent) {
        this.discountPercent = discountPercent;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getVariantId() {
        return variantId;
    }

    public void setVariantId(String variantId) {
        this.variantId = variantId;
    }

    public String getVariantInfo() {
        return variantInfo;
    }

    public void setVariantInfo(String variantInfo) {
        this.variantInfo = variantInfo;
    }

    public void setOrderProductId(String orderProductId) {
        this.orderProductId = orderProductId;
    }

    public boolean isGiftCard() {
        return giftCard;
    }

    public void setGiftCard(boolean giftCard) {
        this.giftCard = giftCard;
    }
}
