package com.almebex.app.lib.model;

/**
 * A payment method offered at checkout.
 */
public class Payment {

    private String name;

    public String getName() {
        return name;
    }
}
