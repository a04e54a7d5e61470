/*
 * Holds one selectable swatch: its name, description, two image addresses, the product it stands
 * for and two independent flags. It has plain accessors and no logic.
 */
package com.almebex.app.lib.model;

/**
 * One swatch of an attribute: a product shown as an image with a check box.
 */
public class Swatches {

    private String id;
    private String name;
    /**
     * imgUrl and bigImgUrl are separate addresses for the same swatch; nothing derives one from
     * the other, so both must be set.
     */
    private String imgUrl;
    private String bigImgUrl;
    private String description;
    /**
     * The product this swatch stands for, kept separately from the swatch's own id.
     */
    private String productId;
    /**
     * checked and displayCheckbox are independent. A swatch can be checked while its box is not
     * displayed, and nothing here prevents that.
     */
    private boolean checked;
    private boolean displayCheckbox;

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

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDisplayCheckbox() {
        return displayCheckbox;
    }

    public void setDisplayCheckbox(boolean displayCheckbox) {
        this.displayCheckbox = displayCheckbox;
    }
}
