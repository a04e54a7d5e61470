/*
 * Shows payment methods as single-choice options. The selection and row handling come from
 * OptionRadioAdapter, and this class only sets each row's title text and look.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.View;

import com.almebex.app.lib.model.Payment;

import java.util.List;

public class PaymentAdapter extends OptionRadioAdapter<Payment> {

    public PaymentAdapter(Context context, List<Payment> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(OptionRadioAdapter.ViewHolder holder, int position) {
        // The parent binds first, so the title, visibility and size set here override whatever it
        // applied.
        super.onBindViewHolder(holder, position);
        holder.txtTitle.setText(mItems.get(position).getName());
        holder.txtTitle2.setVisibility(View.GONE);
        // setTextSize with a bare number uses sp units.
        holder.txtTitle.setTextSize(16);
    }
}
