/*
 * Shows a list of image URLs, one ImageView per entry, loading each with Picasso and hiding the
 * row when its URL is blank or the load fails.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * One row per entry; getItemCount returns its size.
     */
    private List<String> imageList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;

        public MyViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
        }
    }

    public ImageAdapter(Context context, List<String> imageList) {
        this.imageList = imageList;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates list_images, whatever the viewType.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_images, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // An empty (or blank) entry has no image to load and Picasso refuses it, so it is hidden as
        // a failed load is; any other entry's outcome decides visibility through the callback.
        final String url = imageList.get(position);
        if (url != null && url.trim().isEmpty()) {
            holder.image.setVisibility(View.GONE);
            return;
        }

        Picasso.get()
                .load(url)
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Making the row visible again matters because a recycled holder may have
                        // been hidden by an earlier failed entry.
                        holder.image.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed load hides the row instead of leaving an empty image in place.
                        holder.image.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
