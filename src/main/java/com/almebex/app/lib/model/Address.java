/*
 * Holds one address record as plain mutable state: a shipping block and a payment block of string
 * fields, an address type given both as a label and an id, and a boolean selection flag. There is
 * no declared constructor, so a new instance starts with every String field null and the flag
 * false until the setters fill them. Each getter returns its field unchanged and each setter
 * stores its argument as given, with no checks, trimming or conversion.
 */
package com.almebex.app.lib.model;

public class Address {

    /**
     * Identifier kept as a String, so numeric and non-numeric ids are stored the same way; it
     * stays null until setId is called.
     */
    private String id;

    private String shipping_first_name;

    private String shipping_last_name;

    private String shipping_email;

    private String shipping_company_name;

    /**
     * Only the shipping block carries a company name and this gstin field; the payment block has
     * no counterpart for either.
     */
    private String shipping_gstin;

    private String shipping_phone;

    private String shipping_address;

    /**
     * Country, state and city are each held twice in a block, as an _id field and a separate name
     * field; nothing here keeps the pair consistent, so setting one leaves the other as it was.
     */
    private String shipping_country_id;

    private String shipping_state_id;

    private String shipping_state_name;

    private String shipping_city_id;

    private String shipping_city_name;

    private String shipping_zip;

    private String shipping_country;

    /**
     * Payment fields mirror the shipping ones name for name, apart from company name and gstin;
     * the two blocks are independent, so copying shipping data into payment means calling each
     * payment setter.
     */
    private String payment_first_name;

    private String payment_last_name;

    private String payment_email;

    private String payment_phone;

    private String payment_address;

    private String payment_country_id;

    private String payment_state_id;

    private String payment_state_name;

    private String payment_city_id;

    private String payment_city_name;

    private String payment_zip;

    private String payment_country;

    /**
     * The address type is kept as a free-text label plus a separate id; the two have their own
     * setters and are not linked here.
     */
    private String addressType;

    private String addressTypeId;

    /**
     * Plain primitive flag, so it defaults to false and can never be null, unlike every other
     * field in this class.
     */
    private boolean isSelected;

    /**
     * Returns null for a fresh instance that was never given an id.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShipping_first_name() {
        return shipping_first_name;
    }

    public void setShipping_first_name(String shipping_first_name) {
        this.shipping_first_name = shipping_first_name;
    }

    public String getShipping_last_name() {
        return shipping_last_name;
    }

    public void setShipping_last_name(String shipping_last_name) {
        this.shipping_last_name = shipping_last_name;
    }

    public String getShipping_email() {
        return shipping_email;
    }

    public void setShipping_email(String shipping_email) {
        this.shipping_email = shipping_email;
    }

    public String getShipping_company_name() {
        return shipping_company_name;
    }

    public void setShipping_company_name(String shipping_company_name) {
        this.shipping_company_name = shipping_company_name;
    }

    /**
     * Returns whatever was last stored, including null or an empty string, since no format is
     * enforced on set.
     */
    public String getShipping_gstin() {
        return shipping_gstin;
    }

    public void setShipping_gstin(String shipping_gstin) {
        this.shipping_gstin = shipping_gstin;
    }

    public String getShipping_phone() {
        return shipping_phone;
    }

    public void setShipping_phone(String shipping_phone) {
        this.shipping_phone = shipping_phone;
    }

    public String getShipping_address() {
        return shipping_address;
    }

    public void setShipping_address(String shipping_address) {
        this.shipping_address = shipping_address;
    }

    public String getShipping_country_id() {
        return shipping_country_id;
    }

    public void setShipping_country_id(String shipping_country_id) {
        this.shipping_country_id = shipping_country_id;
    }

    public String getShipping_state_id() {
        return shipping_state_id;
    }

    public void setShipping_state_id(String shipping_state_id) {
        this.shipping_state_id = shipping_state_id;
    }

    public String getShipping_state_name() {
        return shipping_state_name;
    }

    public void setShipping_state_name(String shipping_state_name) {
        this.shipping_state_name = shipping_state_name;
    }

    public String getShipping_city_id() {
        return shipping_city_id;
    }

    public void setShipping_city_id(String shipping_city_id) {
        this.shipping_city_id = shipping_city_id;
    }

    public String getShipping_city_name() {
        return shipping_city_name;
    }

    public void setShipping_city_name(String shipping_city_name) {
        this.shipping_city_name = shipping_city_name;
    }

    public String getShipping_zip() {
        return shipping_zip;
    }

    public void setShipping_zip(String shipping_zip) {
        this.shipping_zip = shipping_zip;
    }

    public String getShipping_country() {
        return shipping_country;
    }

    public void setShipping_country(String shipping_country) {
        this.shipping_country = shipping_country;
    }

    public String getPayment_first_name() {
        return payment_first_name;
    }

    public void setPayment_first_name(String payment_first_name) {
        this.payment_first_name = payment_first_name;
    }

    public String getPayment_last_name() {
        return payment_last_name;
    }

    public void setPayment_last_name(String payment_last_name) {
        this.payment_last_name = payment_last_name;
    }

    public String getPayment_email() {
        return payment_email;
    }

    public void setPayment_email(String payment_email) {
        this.payment_email = payment_email;
    }

    public String getPayment_phone() {
        return payment_phone;
    }

    public void setPayment_phone(String payment_phone) {
        this.payment_phone = payment_phone;
    }

    public String getPayment_address() {
        return payment_address;
    }

    public void setPayment_address(String payment_address) {
        this.payment_address = payment_address;
    }

    public String getPayment_country_id() {
        return payment_country_id;
    }

    public void setPayment_country_id(String payment_country_id) {
        this.payment_country_id = payment_country_id;
    }

    public String getPayment_state_id() {
        return payment_state_id;
    }

    public void setPayment_state_id(String payment_state_id) {
        this.payment_state_id = payment_state_id;
    }

    public String getPayment_state_name() {
        return payment_state_name;
    }

    public void setPayment_state_name(String payment_state_name) {
        this.payment_state_name = payment_state_name;
    }

    public String getPayment_city_id() {
        return payment_city_id;
    }

    public void setPayment_city_id(String payment_city_id) {
        this.payment_city_id = payment_city_id;
    }

    public String getPayment_city_name() {
        return payment_city_name;
    }

    public void setPayment_city_name(String payment_city_name) {
        this.payment_city_name = payment_city_name;
    }

    public String getPayment_zip() {
        return payment_zip;
    }

    public void setPayment_zip(String payment_zip) {
        this.payment_zip = payment_zip;
    }

    public String getPayment_country() {
        return payment_country;
    }

    public void setPayment_country(String payment_country) {
        this.payment_country = payment_country;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    /**
     * Returns the id half of the type pair; it can disagree with getAddressType because each is
     * set on its own.
     */
    public String getAddressTypeId() {
        return addressTypeId;
    }

    public void setAddressTypeId(String addressTypeId) {
        this.addressTypeId = addressTypeId;
    }

    /**
     * Boolean getter in the is-prefix style, so JavaBeans introspection sees a property called
     * selected rather than isSelected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The parameter is named selected, not isSelected, so the assignment reaches the field without
     * a this. prefix.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }


}
