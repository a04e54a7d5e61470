/*
 * Wraps a list of Coupon objects in one Serializable holder; the constructor keeps the given list
 * and the getter returns that same object.
 */
package com.almebex.app.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponGroup implements Serializable {

    private ArrayList<Coupon> couponList;

    public CouponGroup(ArrayList<Coupon> couponList) {
        this.couponList = couponList;
    }

    public ArrayList<Coupon> getCouponList() {
        return couponList;
    }
}
