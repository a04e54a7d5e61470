/*
 * Shows a list of strings, one per row, each set as plain text on the row's txtName view inflated
 * from list_items.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.MyViewHolder> {

    private List<String> itemList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
        }
    }

    public TextAdapter(Context context,List<String> itemList) {
        // The list is kept by reference; if the caller changes it, the adapter must be notified so
        // getItemCount and binding match the new contents.
        this.itemList = itemList;
        this.mContext=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_items, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Binding reads by position, so the position must be within the list's current size.
        final String item = itemList.get(position);
        holder.txtName.setText(item);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
