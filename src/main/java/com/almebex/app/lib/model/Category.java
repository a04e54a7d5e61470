/*
 * Holds one node of a category tree: plain getters and setters over an id, a name, an image
 * address, a child flag and two lists. The setters store the caller's list objects as they are, so
 * later changes the caller makes to those lists show through the getters.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A category, with its child categories or the products shown under it.
 */
public class Category {

    private String id;
    private String name;
    private String imgUrl;
    /**
     * Set separately from categoryList, and nothing here checks that a true flag comes with a
     * non-empty list.
     */
    private boolean hasChild;
    /**
     * Both lists stay null until set, because no empty default list is created.
     */
    private ArrayList<Category> categoryList;
    private ArrayList<Product> productsList;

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

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public ArrayList<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(ArrayList<Category> categoryList) {
        this.categoryList = categoryList;
    }

    public ArrayList<Product> getProductsList() {
        return productsList;
    }

    public void setProductsList(ArrayList<Product> productsList) {
        this.productsList = productsList;
    }
}
