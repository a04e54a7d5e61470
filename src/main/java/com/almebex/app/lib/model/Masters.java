/*
 * Carries one general-purpose entry as twelve independent mutable fields. Each field starts as
 * null or false and changes only through its setter. No field is derived from another. A consumer
 * decides from type, or from which fields are filled, which ones to read.
 */
package com.almebex.app.lib.model;

/**
 * A general list entry (slider image, banner, sort option, product image, colour, variant value or add-on).
 */
public class Masters {

    private String id;
    private String name;
    /**
     * Free text: this class neither checks it against a fixed set nor uses it to pick which fields
     * apply.
     */
    private String type;
    private String imgUrl;
    /**
     * linkUrl, categoryId, productId and pageSlug are all optional and stored side by side;
     * nothing here makes them exclusive, so more than one can be filled at once.
     */
    private String linkUrl;
    private String categoryId;
    private String productId;
    private String pageSlug;
    /**
     * Kept as the text received; nothing here parses or validates it as a colour.
     */
    private String colorCode;
    private boolean hasChild;
    private boolean autoplay;
    /**
     * Defaults to false. setSelected changes only this entry, so a single-choice rule across a
     * list must be kept by the caller.
     */
    private boolean selected;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPageSlug() {
        return pageSlug;
    }

    public void setPageSlug(String pageSlug) {
        this.pageSlug = pageSlug;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
