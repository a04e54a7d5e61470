/*
 * Lists the products of one order, each row showing name, SKU, quantity times rate, formatted
 * variant text and a Picasso-loaded thumbnail. A return button appears only for products that
 * allow a return. Tapping it opens ReturnItemStage1Activity with the product's web URL, order id,
 * customer id and store product id as extras.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.returns.ReturnItemStage1Activity;
import com.almebex.app.lib.model.OrderProducts;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderProductsAdapter extends RecyclerView.Adapter<OrderProductsAdapter.MyViewHolder> {

    /**
     * Held by reference, so the caller must notify the adapter after changing it.
     */
    private List<OrderProducts> productsList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtProductName, txtSKU, txtQtyRate, txtVariant, btnReturn;
        public ImageView thumbnail;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            txtProductName = view.findViewById(R.id.txtProductName);
            txtSKU = view.findViewById(R.id.txtSKU);
            txtQtyRate = view.findViewById(R.id.txtQtyRate);
            txtVariant = view.findViewById(R.id.txtVariant);
            thumbnail = view.findViewById(R.id.thumbnail);
            progressBar = view.findViewById(R.id.progressBar);
            btnReturn = view.findViewById(R.id.btnReturn);
        }
    }

    public OrderProductsAdapter(Context mContext, List<OrderProducts> productsList) {
        this.productsList = productsList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_orders_products, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final OrderProducts products = productsList.get(position);
        holder.txtProductName.setText(products.getProductName());
        holder.txtSKU.setText(products.getSku());
        // Builds the text by plain string joining. For example, quantity "2" and rate "10.00" show
        // as "2 x 10.00".
        holder.txtQtyRate.setText(products.getQty()+" x "+products.getRate());
        // Html.fromHtml is applied twice. The first pass turns escaped entities into markup text,
        // and the second renders that markup. For example, "&lt;b&gt;Red&lt;/b&gt;" becomes
        // "<b>Red</b>", which is then shown in bold.
        String variant = Html.fromHtml(products.getVariant()).toString();
        holder.txtVariant.setText(Html.fromHtml(variant));

        // The progress bar is hidden on both success and error, so a failed image load does not
        // leave the spinner running.
        Picasso.get()
                .load(products.getImgUrl())
                .into(holder.thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
        // Both branches set visibility, so a recycled row never keeps the return button state of
        // the product it showed before.
        if(products.isReturnAvailable()){
            holder.btnReturn.setVisibility(View.VISIBLE);
        }else{
            holder.btnReturn.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden. A GONE view gets no taps, so it
        // only fires for returnable products.
        holder.btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ReturnItemStage1Activity.class);
                intent.putExtra("webUrl", products.getWebUrl());
                intent.putExtra("orderId", products.getOrderId());
                intent.putExtra("customerId", products.getCustomerId());
                // The "orderProductId" extra is filled from getStoreProductId, so the return
                // screen receives the store's product id under that key.
                intent.putExtra("orderProductId", products.getStoreProductId());
                // mContext must be an Activity, because the transition call that follows casts it
                // to one.
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }
}
