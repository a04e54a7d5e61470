package com.almebex.app.lib.model;

/**
 * A shipping option offered at checkout, shown as two title lines.
 */
public class Shipping {

    private String title1;
    private String title2;

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }
}
