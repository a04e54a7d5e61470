/*
 * Wraps a list of FilterGroup entries in one Serializable holder; the constructor stores the given
 * list and the getter hands back that same list object.
 */
package com.almebex.app.lib.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterData implements Serializable {

    private ArrayList<FilterGroup> filterGroupList;

    public FilterData(ArrayList<FilterGroup> filterGroupList) {
        this.filterGroupList = filterGroupList;
    }

    public ArrayList<FilterGroup> getFilterGroupList() {
        return filterGroupList;
    }

}
