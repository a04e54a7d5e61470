package com.almebex.app.lib.helper;

import android.view.View;

/**
 * Tells a screen which item of a list or pager was tapped.
 */
public interface CustomItemClickListener {
    /**
     * position is the index of the tapped item in the caller's list or pager.
     */
    void onItemClick(View v, int position);
}
