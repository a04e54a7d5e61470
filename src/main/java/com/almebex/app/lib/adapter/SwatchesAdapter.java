/*
 * Shows a product's swatches as grid cells with a name, an image and an optional checkbox. Each
 * checkbox writes its state back into its Swatches model, so the caller can read the checked items
 * from the same list later. Tapping an image opens WebViewActivity with the swatch's name, large
 * image URL and description.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.WebViewActivity;
import com.almebex.app.lib.model.Swatches;

import java.util.List;

public class SwatchesAdapter extends RecyclerView.Adapter<SwatchesAdapter.MyViewHolder> {
    private List<Swatches> swatchesList;
    private Context mContext;

    public SwatchesAdapter(Context context,List<Swatches> swatchesList) {
        this.swatchesList = swatchesList;
        this.mContext=context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName;
        public ImageView image;
        public CheckBox checkbox;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txtName);
            image = view.findViewById(R.id.image);
            checkbox = view.findViewById(R.id.checkbox);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_swatches, parent, false);

        return new SwatchesAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final, so the listeners below act on this row's model and not on whatever
        // the holder shows later.
        final Swatches swatches = swatchesList.get(position);
        // Names are parsed as HTML, so entities and tags in them render as formatted text.
        holder.txtName.setText(Html.fromHtml(swatches.getName()));

        // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so cells with and
        // without one keep the same arrangement.
        if(swatches.isDisplayCheckbox()) {
            holder.checkbox.setVisibility(View.VISIBLE);
        }else{
            holder.checkbox.setVisibility(View.INVISIBLE);
        }

        // Glide shows a half-size thumbnail first, cross-fades to the full image, and keeps both
        // source and result in the disk cache.
        Glide.with(mContext).load(swatches.getImgUrl())
            .crossFade()
            .thumbnail( 0.5f )
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false; // important to return false so the error placeholder can be placed
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // Returning false lets Glide set the loaded image on the target itself.
                    return false;
                }
            })
            .into(holder.image);

        // The listener writes straight to the model; a recycled holder gets a new listener on
        // every bind, so only the current swatch is updated. The check is then set from the model,
        // once this swatch's listener is in place.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    swatches.setChecked(b);
            }
        });
        holder.checkbox.setChecked(swatches.isChecked());

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // view product on web view when click the pic
                Intent i = new Intent(mContext, WebViewActivity.class);
                i.putExtra("title",swatches.getName());
                i.putExtra("imgurl",swatches.getBigImgUrl());
                i.putExtra("content",swatches.getDescription());
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_bottom);
            }
        });

    }

    @Override
    public int getItemCount() {
        return swatchesList.size();
    }
}
