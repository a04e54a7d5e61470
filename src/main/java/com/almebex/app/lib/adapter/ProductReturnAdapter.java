/*
 * Displays return reasons as selectable chips. Each row's look follows the reason's isSelected
 * flag. This adapter handles no taps, so whatever changes the flags must also notify the adapter
 * to redraw.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Reason;

import java.util.List;

public class ProductReturnAdapter extends RecyclerView.Adapter<ProductReturnAdapter.MyViewHolder> {

    private List<Reason> reasonList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            layout = view.findViewById(R.id.layout);
        }
    }

    public ProductReturnAdapter(Context mContext, List<Reason> reasonList) {
        this.reasonList = reasonList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_reason, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Reason reason = reasonList.get(position);
        holder.txtName.setText(reason.getName());
        // Both branches set the text colour and the background, so a recycled row never keeps the
        // selected look of a reason it showed before.
        if (reason.isSelected()) {
            holder.txtName.setTextColor(Color.WHITE);
            // Selected: a filled green background with white text. Unselected: a green outline
            // with black text.
            holder.layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_green));
        } else {
            holder.txtName.setTextColor(Color.BLACK);
            holder.layout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_rounded_stroke_green));
        }
    }

    @Override
    public int getItemCount() {
        // Held by reference, so the count follows the caller's list.
        return reasonList.size();
    }

}
