package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A customer's review of a product, with the images attached to it.
 */
public class Review {

    private String rating;
    private String subject;
    private String comment;
    private String customerName;
    private String date;
    private boolean verified;
    private ArrayList<String> imageList;

    public String getRating() {
        return rating;
    }

    public String getSubject() {
        return subject;
    }

    public String getComment() {
        return comment;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDate() {
        return date;
    }

    public boolean isVerified() {
        return verified;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }
}
