/*
 * Groups swatches under one titled attribute, storing the list it is given as it is.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * An attribute of a product with its swatches.
 */
public class SwatchesAttribute {

    private String id;
    private String title;
    private String description;
    /**
     * Null until set. Because the caller's list object is stored, checked states changed on its
     * Swatches show through getSwatchesList.
     */
    private ArrayList<Swatches> swatchesList;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Swatches> getSwatchesList() {
        return swatchesList;
    }

    public void setSwatchesList(ArrayList<Swatches> swatchesList) {
        this.swatchesList = swatchesList;
    }
}
