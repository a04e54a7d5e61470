/*
 * Reserves room after each list item through getItemOffsets and draws the theme's listDivider
 * drawable into that room in onDraw: along the bottom of each child for a vertical list, or along
 * its right side otherwise. Both methods do nothing when the theme has no divider, so no space is
 * reserved either.
 */
package com.almebex.app.lib.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between the items of a vertical or horizontal list, inset by a
 * margin in dp at both ends.
 */
public class MyDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;
    private int mOrientation;
    private int margin;

    public MyDividerItemDecoration(Context context, int orientation, int margin) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
        // Converts the margin from dp to pixels once; for example, 16 dp at density 2.0 gives 32
        // px, trimmed from each end of every divider.
        this.margin = Math.round(margin * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Any orientation other than LinearLayoutManager.VERTICAL is drawn as horizontal.
        boolean vertical = mOrientation == LinearLayoutManager.VERTICAL;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (vertical) {
                // The divider starts just past the child's bottom margin, inside the space
                // getItemOffsets reserved. It is drawn for every visible child, including the
                // last.
                int top = child.getBottom() + params.bottomMargin;
                mDivider.setBounds(parent.getPaddingLeft() + margin, top,
                        parent.getWidth() - parent.getPaddingRight() - margin, top + size(true));
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop() + margin,
                        left + size(false), parent.getHeight() - parent.getPaddingBottom() - margin);
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // Adds the divider's thickness below each item, or to its right, so drawing it never
            // covers the next item.
            outRect.set(0, 0, 0, size(true));
        } else {
            outRect.set(0, 0, size(false), 0);
        }
    }

    // A divider without an intrinsic size (a plain colour) reports -1: draw it 1px thick.
    private int size(boolean vertical) {
        return Math.max(1, vertical ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth());
    }
}
