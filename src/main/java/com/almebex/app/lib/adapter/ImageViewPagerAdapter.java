/*
 * Supplies the pages of a looping image pager, one per Masters item, with either the
 * product-details slider layout or the regular one. LoopingPagerAdapter creates pages through
 * inflateView and fills them through bindView, and holds context, itemList and the infinite flag
 * passed to it. Tapping a page reports its list index to the listener.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.almebex.app.lib.R;
import com.almebex.app.lib.helper.CustomItemClickListener;
import com.almebex.app.lib.model.Masters;
import com.almebex.app.lib.view.AspectRatioImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageViewPagerAdapter extends LoopingPagerAdapter<Masters> {

    /**
     * Set by the constructor; chooses the layout for every page.
     */
    public boolean isProductDetails = false;
    private CustomItemClickListener listener;

    public ImageViewPagerAdapter(Context context, ArrayList<Masters> itemList, boolean isInfinite, boolean isProductDetails, CustomItemClickListener listener) {
        super(context, itemList, isInfinite);
        this.isProductDetails = isProductDetails;
        this.listener = listener;
    }

    @Override
    protected View inflateView(int viewType, ViewGroup container, int listPosition) {
        if (isProductDetails) {
            return LayoutInflater.from(context).inflate(R.layout.image_slider_product, container, false);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.image_slider_item, container, false);
        }
    }

    @Override
    protected void bindView(View convertView, final int listPosition, int viewType) {

        // listPosition indexes itemList directly.
        final Masters item = itemList.get(listPosition);

        AspectRatioImageView imageView = convertView.findViewById(R.id.img_pager_item);
        final ProgressBar progressBar = convertView.findViewById(R.id.progressBar);

        // The progress bar is hidden on success and on error, so it never keeps spinning over a
        // failed image.
        Picasso.get()
                .load(item.getImgUrl())
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });


        // The whole page is clickable and passes the item's list index to the listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, listPosition);
            }
        });
    }


}
