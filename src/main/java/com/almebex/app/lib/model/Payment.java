package com.almebex.app.lib.model;

import java.util.Map;

/**
 * A payment method offered at checkout: its gateway type ("cod", "easebuzz", "paypal", "cashfree",
 * "ccavenue") and the store's settings for that gateway, named as the gateway screen's extras.
 */
public class Payment {

    private String id;
    private String type;
    private String name;
    /**
     * The map is stored as given, not copied: null stays null, and a caller's later changes to it
     * show here.
     */
    private Map<String, String> settings;

    public Payment(String id, String type, String name, Map<String, String> settings) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.settings = settings;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
