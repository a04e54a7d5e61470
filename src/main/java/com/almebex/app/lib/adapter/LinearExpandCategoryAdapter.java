/*
 * Each group row holds a vertical RecyclerView of LinearCategoryAdapter rows, built as
 * sub-category rows without images. A tap on a child row, or on the name of a group without
 * children, ends in openProductList. That method starts productListActivity with the category's id
 * and name and plays a slide transition. openProductList is package-level static and is also used
 * by GridExpandCategoryAdapter.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.model.Category;

import java.util.List;

/**
 * One group per category: its name, and under it its sub-categories as rows. Tapping the name
 * folds the rows away or back; a group without sub-categories opens its own product list instead.
 * A sub-category row opens the caller's product list screen with "catId" and "catName".
 */
public class LinearExpandCategoryAdapter extends RecyclerView.Adapter<LinearExpandCategoryAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private Context mContext;
    private Class productListActivity;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public RecyclerView childRecyclerView;

        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            childRecyclerView = view.findViewById(R.id.childRecyclerView);
            childRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // With nested scrolling off, drags on the child list scroll the outer list instead.
            childRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public LinearExpandCategoryAdapter(Context mContext, List<Category> categoryList, Class productListActivity) {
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
        final Category category = categoryList.get(position);
        // Captured for this bind; both listeners below use it, so a rebind replaces them with ones
        // for the new group.
        final List<Category> children = category.getCategoryList();
        holder.txtCategoryName.setText(category.getName());
        // A group without children hides its empty list, and a group with children starts unfolded
        // on every bind.
        holder.childRecyclerView.setVisibility(children.isEmpty() ? View.GONE : View.VISIBLE);
        // true and false make the child rows indented and without images; the listener maps the
        // child position into this group's children.
        holder.childRecyclerView.setAdapter(new LinearCategoryAdapter(mContext, children, true, false, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int childPosition) {
                openProductList(mContext, productListActivity, children.get(childPosition));
            }
        }));
        holder.txtCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A group with nothing to fold opens its own products instead.
                if (children.isEmpty()) {
                    openProductList(mContext, productListActivity, category);
                } else {
                    holder.childRecyclerView.setVisibility(holder.childRecyclerView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /** Opens the caller's product list screen for the category, as the home screen's rows do. */
    static void openProductList(Context context, Class productListActivity, Category category) {
        // The context must be an Activity, since the transition call after startActivity casts it
        // and otherwise throws ClassCastException.
        Intent i = new Intent(context, productListActivity);
        i.putExtra("catId", category.getId());
        i.putExtra("catName", category.getName());
        context.startActivity(i);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }
}
