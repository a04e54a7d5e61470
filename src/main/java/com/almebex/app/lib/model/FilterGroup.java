package com.almebex.app.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every FilterValue in the list must be serializable as well for the group to be
 * written.
 */
public class FilterGroup implements Serializable {

    private String name;
    /**
     * The selected count is held as a String, not as a number, and it is the only field with a
     * setter, so it can be changed after the group is built.
     */
    private String selcetedCount;
    private ArrayList<FilterValue> filterValues;
    private String key;
    private String inputType;
    private boolean isHaxCode;

    /**
     * @param name name of the filter Group (Can be Category, Brand, Sizes etc)
     * @param key The key of the filter group.
     * @param selcetedCount The count of selected values of filter values.
     * @param inputType The input type of the filter group.
     * @param isHaxCode Whether the filter values are hex codes.
     * @param filterValues The Values of the filter.
     */
    public FilterGroup(String name, String key, String selcetedCount, String inputType, boolean isHaxCode, ArrayList<FilterValue> filterValues) {
        this.name = name;
        this.selcetedCount = selcetedCount;
        // Keeps the caller's list itself, and the getter returns that same list, so changes from
        // either side are shared.
        this.filterValues = filterValues;
        this.key = key;
        this.inputType = inputType;
        this.isHaxCode = isHaxCode;
    }

    public String getName() {
        return name;
    }

    public String getSelcetedCount() {
        return selcetedCount;
    }

    public ArrayList<FilterValue> getFilterValues() {
        return filterValues;
    }

    public String getKey() {
        return key;
    }

    public void setSelcetedCount(String selcetedCount) {
        this.selcetedCount = selcetedCount;
    }

    public String getInputType() {
        return inputType;
    }

    public boolean isHaxCode() {
        return isHaxCode;
    }

}
