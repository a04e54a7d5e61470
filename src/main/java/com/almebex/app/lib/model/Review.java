/*
 * Holds one review as text fields, a verified flag and a list of image entries, with plain
 * accessors and no logic.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * A customer's review of a product, with the images attached to it.
 */
public class Review {

    /**
     * Kept as text. A star count or an average needs the caller to parse it, and parsing fails on
     * empty or non-numeric text.
     */
    private String rating;
    private String subject;
    private String comment;
    private String customerName;
    /**
     * The date text is stored as received, neither parsed nor formatted here.
     */
    private String date;
    /**
     * Defaults to false, so a review whose flag was never set shows as unverified.
     */
    private boolean verified;
    /**
     * Null until set, so readers must treat null apart from an empty list. The caller's list
     * object is stored as it is.
     */
    private ArrayList<String> imageList;

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }
}
