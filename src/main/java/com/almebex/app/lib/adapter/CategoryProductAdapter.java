/*
 * Shows a vertical list of categories, each with its title, a "View all" button and a horizontal
 * row of that category's products. Each holder builds its horizontal RecyclerView once. On every
 * bind it gets a new GridProductAdapter over the category's products, with a listener that opens
 * productDetailsActivity with the tapped product's id. "View all" opens productListActivity with
 * the category id and name. mContext must be an Activity, because both navigations cast it to set
 * the slide transition.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.helper.MyDividerItemDecoration;
import com.almebex.app.lib.helper.SessionManager;
import com.almebex.app.lib.model.Category;

import java.util.List;

public class CategoryProductAdapter extends RecyclerView.Adapter<CategoryProductAdapter.MyViewHolder> {

    /**
     * Each Category supplies the title, the id passed to "View all", and the product list for its
     * horizontal row.
     */
    private List<Category> categoryList;
    private Context mContext;
    /**
     * Started by "View all" with the extras "catId" and "catName".
     */
    private Class productListActivity;
    /**
     * Started when a product in a horizontal row is tapped, with the extra "productId".
     */
    private Class productDetailsActivity;
    private SessionManager session;
    /**
     * Not used here; these are handed unchanged to every GridProductAdapter created in
     * onBindViewHolder.
     */
    private String mainUrl,domain,webUrl,storeId,token,customerId;

    /**
     * View holder class
     * */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtCategoryName;
        public TextView btnViewAll;
        public RecyclerView productRecyclerView;

        /**
         * Uses the adapter's mContext, which the inner class can reach, for the layout manager and
         * divider.
         */
        public MyViewHolder(View view) {
            super(view);
            txtCategoryName = view.findViewById(R.id.txtCategoryName);
            btnViewAll = view.findViewById(R.id.btnViewAll);
            productRecyclerView = view.findViewById(R.id.productRecyclerView);
            // Layout manager, divider and animator are set only when the holder is created, so a
            // recycled holder does not gain another divider on each bind.
            productRecyclerView.setHasFixedSize(false);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            productRecyclerView.setLayoutManager(layoutManager);
            productRecyclerView.addItemDecoration(new MyDividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL, 1));
            productRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }


    public CategoryProductAdapter(Context mContext, List<Category> categoryList, SessionManager session, String mainUrl, String domain, String webUrl, String storeId, String token, String customerId, Class productListActivity, Class productDetailsActivity) {
        this.categoryList = categoryList;
        this.mContext = mContext;
        this.session = session;
        this.mainUrl = mainUrl;
        this.domain = domain;
        this.webUrl = webUrl;
        this.storeId = storeId;
        this.token = token;
        this.customerId = customerId;
        this.productListActivity = productListActivity;
        this.productDetailsActivity = productDetailsActivity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_category_products, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Category category = categoryList.get(position);
        holder.txtCategoryName.setText(category.getName());

        // An empty category hides only the product row; its title and "View all" button stay
        // visible.
        if(category.getProductsList().size() > 0){
            holder.productRecyclerView.setVisibility(View.VISIBLE);
            // A new inner adapter is built on every bind. The listener's position is the index
            // within this category's products, so it picks the tapped product's id.
            GridProductAdapter mAdapter = new GridProductAdapter(mContext, category.getProductsList(), session, mainUrl, domain, webUrl, storeId, token, customerId, new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    String productId = category.getProductsList().get(position).getId();
                    Intent i = new Intent(mContext, productDetailsActivity);
                    i.putExtra("productId", productId);
                    mContext.startActivity(i);
                    ((Activity) mContext).overridePendingTransition (R.anim.slide_from_right, R.anim.slide_to_left);
                }
            },true);
            holder.productRecyclerView.setAdapter(mAdapter);
        }else{
            holder.productRecyclerView.setVisibility(View.GONE);
        }

        // The listener is set again on each bind, so a recycled holder always opens the category
        // it now shows.
        holder.btnViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(mContext, productListActivity);
                i.putExtra("catId", category.getId());
                i.putExtra("catName", category.getName());
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition (R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    /**
     * Converts density-independent pixels to whole pixels with the display density, rounding the
     * result; at density 2.0, 8 dp gives 16 px.
     */
    public int dpToPx(int dps) {
        Resources r = mContext.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, r.getDisplayMetrics()));
    }
}
