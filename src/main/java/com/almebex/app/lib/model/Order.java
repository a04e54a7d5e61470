/*
 * Holds one order's summary as text fields plus a list of item names, with plain getters and
 * setters and no logic.
 */
package com.almebex.app.lib.model;

import java.util.ArrayList;

/**
 * One order of the order history, with the names of its items.
 */
public class Order {

    private String id;
    private String orderNo;
    private String orderDate;
    /**
     * Status and amount are kept as the store's text. Nothing here compares statuses or does
     * arithmetic on the amount.
     */
    private String status;
    private String amount;
    /**
     * Null until set. The setter stores the caller's list itself, so later changes to that list
     * show through getItemList.
     */
    private ArrayList<String> itemList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public ArrayList<String> getItemList() {
        return itemList;
    }

    public void setItemList(ArrayList<String> itemList) {
        this.itemList = itemList;
    }
}
