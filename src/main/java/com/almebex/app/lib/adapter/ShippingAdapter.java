/*
 * Binds each Shipping option into the shared radio row, showing title1 and title2 and hiding the
 * second line when title2 is empty.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.View;

import com.almebex.app.lib.model.Shipping;

import java.util.List;

public class ShippingAdapter extends OptionRadioAdapter<Shipping> {
    public ShippingAdapter(Context context, List<Shipping> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(OptionRadioAdapter.ViewHolder holder, int position) {
        // The base bind runs first, so the texts, visibility and size set after it are the ones
        // that stay.
        super.onBindViewHolder(holder, position);
        holder.txtTitle.setText(mItems.get(position).getTitle1());
        holder.txtTitle2.setText(mItems.get(position).getTitle2());
        // Rows are recycled, so VISIBLE must be set back explicitly after an earlier GONE.
        if(mItems.get(position).getTitle2().isEmpty()) {
            holder.txtTitle2.setVisibility(View.GONE);
        }else{
            holder.txtTitle2.setVisibility(View.VISIBLE);
        }
        holder.txtTitle.setTextSize(16);
    }
}
