/*
 * Holds one pickup store's details as text fields and a default flag, with plain setters and
 * mostly plain getters. The map position stays as text until a caller parses it.
 */
package com.almebex.app.lib.model;

/**
 * A store that offers pickup, with its address, phone and map position.
 */
public class StoreAddress {

    private String id;
    private String storeName;
    /**
     * Text rather than a number, so leading zeros and signs in the phone number survive.
     */
    private String phone;
    /**
     * The free-form address line is held apart from country, state, city and zip, which are stored
     * separately and not combined here.
     */
    private String address;
    private String country;
    private String state;
    private String city;
    /**
     * Text, so postcodes with leading zeros or letters keep their exact form.
     */
    private String zip;
    /**
     * Latitude and longitude are strings. Double.parseDouble throws NumberFormatException on empty
     * or malformed text and NullPointerException on null, so check before placing a map marker.
     */
    private String latitude;
    private String longitude;
    /**
     * Defaults to false. setDefault on one store does not clear the flag on the others.
     */
    private boolean isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
