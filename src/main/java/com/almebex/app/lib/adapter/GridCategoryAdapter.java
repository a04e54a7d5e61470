/*
 * Binds each Category to a list_grid_category cell, setting its name and loading its image URL
 * with Picasso. It handles no taps itself; the parent attaches click handling, as
 * GridExpandCategoryAdapter does with a touch listener.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Grid cells of categories, each its image and name.
 */
public class GridCategoryAdapter extends RecyclerView.Adapter<GridCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public TextView txtCategoryName;

        public MyViewHolder(View view) {
            super(view);
            imgCategory = view.findViewById(R.id.imgCategory);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
        }
    }

    public GridCategoryAdapter(Context mContext, List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_grid_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Category category = categoryList.get(position);
        holder.txtCategoryName.setText(category.getName());
        // Picasso cancels any earlier request into the same ImageView, so a recycled cell does not
        // finish loading the previous category's image.
        Picasso.get().load(category.getImgUrl()).into(holder.imgCategory);
    }

    @Override
    public int getItemCount() {
        // The caller's list is kept, not copied, so changing it needs a notify call on this
        // adapter.
        return categoryList.size();
    }
}
