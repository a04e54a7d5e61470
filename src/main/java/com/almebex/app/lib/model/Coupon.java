package com.almebex.app.lib.model;

import java.io.Serializable;

/**
 * A coupon of a CouponGroup; Serializable so the group can be written.
 */
public class Coupon implements Serializable {
}
