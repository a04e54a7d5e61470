/*
 * Each holder owns a three-column grid of GridCategoryAdapter cells. Binding stores the group's
 * children on the holder and gives the grid a new adapter for them. The touch listener, added once
 * when the holder is created, reads holder.children at tap time, so it follows whichever group the
 * holder is bound to. Taps go through LinearExpandCategoryAdapter.openProductList. Each bind shows
 * the grid again, so a folded group unfolds when it is rebound after scrolling.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.model.Category;

import java.util.List;

/**
 * One group per category: its name (hidden for the nameless group of categories without
 * children), and under it a grid of its sub-categories with their images. Tapping the name folds
 * the grid away or back; a tap on a cell opens the caller's product list screen with "catId" and
 * "catName".
 */
public class GridExpandCategoryAdapter extends RecyclerView.Adapter<GridExpandCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private Context mContext;
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public RecyclerView childRecyclerView;
        /**
         * Updated on every bind; the cell tap listener reads it to map a grid position to a
         * category.
         */
        private List<Category> children;

        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            childRecyclerView = view.findViewById(R.id.childRecyclerView);
            // mContext is set in the adapter's constructor, before any holder is created, so it is
            // ready here.
            childRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            // With nested scrolling off, drags on the grid scroll the outer list instead.
            childRecyclerView.setNestedScrollingEnabled(false);
            // added once per holder; it reads the children of whichever group the holder shows
            childRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(mContext, childRecyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    // The position is the index of the tapped cell in the grid, which is its index
                    // in the bound group's children.
                    LinearExpandCategoryAdapter.openProductList(mContext, productListActivity, children.get(position));
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));
        }
    }

    public GridExpandCategoryAdapter(Context mContext, List<Category> categoryList, Class productListActivity) {
        this.mContext = mContext;
        this.categoryList = categoryList;
        this.productListActivity = productListActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_expand_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.children = category.getCategoryList();
        holder.txtCategoryName.setText(category.getName());
        // A group with an empty name, such as the group of categories without children, shows only
        // its grid.
        holder.txtCategoryName.setVisibility(category.getName().isEmpty() ? View.GONE : View.VISIBLE);
        // The fold state is not kept per category; every bind starts with the grid shown.
        holder.childRecyclerView.setVisibility(View.VISIBLE);
        holder.childRecyclerView.setAdapter(new GridCategoryAdapter(mContext, holder.children));
        holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles only this holder's grid; the fold is lost when the holder is rebound.
                holder.childRecyclerView.setVisibility(holder.childRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
