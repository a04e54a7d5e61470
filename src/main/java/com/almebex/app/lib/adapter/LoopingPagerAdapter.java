package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list that, when infinite and holding more than one item, adds a copy of
 * the last item before the first page and of the first after the last, so LoopingViewPager can
 * jump across the ends. Subclasses inflate and bind a page by its index in itemList.
 */
public abstract class LoopingPagerAdapter<T> extends PagerAdapter {

    protected Context context;
    protected ArrayList<T> itemList;
    protected boolean isInfinite;

    public LoopingPagerAdapter(Context context, ArrayList<T> itemList, boolean isInfinite) {
        this.context = context;
        this.itemList = itemList;
        this.isInfinite = isInfinite;
    }

    protected abstract View inflateView(int viewType, ViewGroup container, int listPosition);

    protected abstract void bindView(View convertView, int listPosition, int viewType);

    /** True when the pager holds the two copies at its ends. */
    public boolean isLooping() {
        // One item or none means no copies, so a single page never scrolls onto itself.
        return isInfinite && itemList.size() > 1;
    }

    /** The index in itemList shown at a pager position. */
    public int getListPosition(int position) {
        // With 3 items the pager has 5 positions, and positions 0 to 4 show items 2, 0, 1, 2, 0.
        return isLooping() ? (position - 1 + itemList.size()) % itemList.size() : position;
    }

    @Override
    public int getCount() {
        // Two extra pages hold the copies at the ends.
        return isLooping() ? itemList.size() + 2 : itemList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        int listPosition = getListPosition(position);
        // Always view type 0; subclasses get no other.
        View view = inflateView(0, container, listPosition);
        bindView(view, listPosition, 0);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == object;
    }
}
