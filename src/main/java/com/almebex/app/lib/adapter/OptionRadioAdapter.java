package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

import java.util.List;

/**
 * A list of options of which one is chosen with a radio; subclasses fill in the two title lines.
 */
public abstract class OptionRadioAdapter<T> extends RecyclerView.Adapter<OptionRadioAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list itself, not a copy, so rows follow that list; the caller
     * changes it and then notifies the adapter.
     */
    protected List<T> mItems;
    /**
     * The chosen row; starts at 0, so the first row is checked until the user picks another.
     */
    public int mSelectedItem = 0;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle, txtTitle2;
        public RadioButton mRadio;

        public ViewHolder(View view) {
            super(view);
            mRadio = view.findViewById(R.id.radio);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtTitle2 = view.findViewById(R.id.txtTitle2);
        }
    }

    /**
     * The context is not kept.
     */
    public OptionRadioAdapter(Context context, List<T> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener reads the holder's current position when clicked, so it stays right
        // after the holder is recycled for another row.
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_option_radio, parent, false));
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebind every row so only the new choice stays checked.
                mSelectedItem = holder.getAdapterPosition();
                // The whole range is refreshed because the previously checked row can be anywhere
                // in the list.
                notifyItemRangeChanged(0, mItems.size());
            }
        };
        // Both the row and the radio get the listener, because the RadioButton takes its own
        // clicks. Its own toggle is then overwritten by the rebind.
        holder.itemView.setOnClickListener(click);
        holder.mRadio.setOnClickListener(click);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Set on every bind, because a recycled holder keeps the check of the row it showed before.
        holder.mRadio.setChecked(position == mSelectedItem);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
