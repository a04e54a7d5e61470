package com.almebex.app.lib.model;

/**
 * A shipping option offered at checkout, shown as two title lines.
 */
public class Shipping {

    private String id;
    private String title1;
    private String title2;

    /**
     * Nothing changes after construction; id and both titles are stored as given, nulls included.
     */
    public Shipping(String id, String title1, String title2) {
        this.id = id;
        this.title1 = title1;
        this.title2 = title2;
    }

    public String getId() {
        return id;
    }

    public String getTitle1() {
        return title1;
    }

    public String getTitle2() {
        return title2;
    }
}
