/*
 * Binds each Category to a list_linear_category row. isSubCategory and showImage are fixed at
 * construction and apply to every row, so a recycled row never needs them reset. A tap reports the
 * row's position to the CustomItemClickListener, and the caller maps that position back into its
 * own list.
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
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.model.Category;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of categories, each its name, with an arrow when it has children. Sub-category rows are
 * indented and carry no arrow; the image shows only when asked for. A tap goes to the listener,
 * which may be null when the screen handles taps itself.
 */
public class LinearCategoryAdapter extends RecyclerView.Adapter<LinearCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private boolean isSubCategory;
    private boolean showImage;
    private CustomItemClickListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgCategory;
        public TextView txtCategoryName, txtArrow;

        public MyViewHolder(View view) {
            super(view);
            imgCategory = view.findViewById(R.id.imgCategory);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            txtArrow = view.findViewById(R.id.txtArrow);
        }
    }

    public LinearCategoryAdapter(Context mContext, List<Category> categoryList, boolean isSubCategory, boolean showImage, CustomItemClickListener listener) {
        this.categoryList = categoryList;
        this.isSubCategory = isSubCategory;
        this.showImage = showImage;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_linear_category, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Category category = categoryList.get(position);
        holder.txtCategoryName.setText(category.getName());
        // For example, a top-level category with children shows the arrow, while a childless one
        // or any sub-category row hides it.
        holder.txtArrow.setVisibility(!isSubCategory && category.isHasChild() ? View.VISIBLE : View.GONE);
        if (isSubCategory) {
            // Indents by using the top padding as the unit. For example, a top padding of 8 px
            // gives a start of 24 px and 8 px on the other sides.
            holder.itemView.setPaddingRelative(holder.itemView.getPaddingTop() * 3, holder.itemView.getPaddingTop(),
                    holder.itemView.getPaddingTop(), holder.itemView.getPaddingTop());
        }
        if (showImage) {
            holder.imgCategory.setVisibility(View.VISIBLE);
            // Picasso replaces any earlier load into a recycled row's ImageView.
            Picasso.get().load(category.getImgUrl()).into(holder.imgCategory);
        } else {
            holder.imgCategory.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing, which lets a screen handle them itself.
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
