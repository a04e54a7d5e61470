/*
 * Shows product reviews with rating, subject, comment, author and date. A verified marker appears
 * only for verified reviews, and a horizontal strip of images appears only when the review has
 * images. Tapping an image opens PhotoGalleryActivity with the review's full image list and the
 * tapped index, so the gallery can start at that picture. Touch listeners are swapped per bind so
 * each holder serves only its current review.
 */
package com.almebex.app.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.almebex.app.lib.R;
import com.almebex.app.lib.activity.PhotoGalleryActivity;
import com.almebex.app.lib.helper.RecyclerTouchListener;
import com.almebex.app.lib.model.Review;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {

    private List<Review> reviewList;
    private Context mContext;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtRating, txtSubject, txtComment, txtUserInfo;
        private RelativeLayout rightLayout;
        private RecyclerView imageRecyclerView;
        /**
         * Kept on the holder so the next bind can remove exactly this listener before adding a new
         * one.
         */
        private RecyclerTouchListener touchListener;

        public MyViewHolder(View view) {
            super(view);
            txtRating = view.findViewById(R.id.txtRating);
            txtSubject = view.findViewById(R.id.txtSubject);
            txtComment = view.findViewById(R.id.txtComment);
            rightLayout = view.findViewById(R.id.rightLayout);
            txtUserInfo = view.findViewById(R.id.txtUserInfo);
            imageRecyclerView = view.findViewById(R.id.imageRecyclerView);
            // The image strip always has the same row height, so it can skip re-measuring when its
            // content changes.
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            imageRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // With nested scrolling off, vertical scrolling stays with the outer review list while
            // the images scroll sideways.
            imageRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    public ReviewAdapter(Context mContext, List<Review> reviewList) {
        this.reviewList = reviewList;
        this.mContext = mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_review, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Review review = reviewList.get(position);
        holder.txtRating.setText(review.getRating());
        holder.txtSubject.setText(review.getSubject());
        holder.txtComment.setText(review.getComment());
        // Both branches set visibility, so a recycled row never keeps the verified marker of an
        // earlier review.
        if(review.isVerified()){
            holder.rightLayout.setVisibility(View.VISIBLE);
        }else{
            holder.rightLayout.setVisibility(View.GONE);
        }
        // Joins the parts as plain text, giving "by <name> on <date>".
        holder.txtUserInfo.setText("by "+review.getCustomerName()+" on "+review.getDate());
        // When the list is empty the strip is hidden and its old adapter is left in place. A
        // hidden view shows nothing and takes no taps.
        if(review.getImageList().size() >0){
            holder.imageRecyclerView.setVisibility(View.VISIBLE);
            ImageAdapter adapter = new ImageAdapter(mContext, review.getImageList());
            holder.imageRecyclerView.setAdapter(adapter);
        }else{
            holder.imageRecyclerView.setVisibility(View.GONE);
        }
        // The touch listener of the holder's previous bind is taken off before this review's is
        // added, so a recycled holder opens the gallery once, with this review's images.
        holder.imageRecyclerView.removeOnItemTouchListener(holder.touchListener);
        holder.touchListener = new RecyclerTouchListener(mContext, holder.imageRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Intent intent = new Intent(mContext, PhotoGalleryActivity.class);
                Bundle bundle = new Bundle();
                // The whole image list goes to the gallery through the bundle, and "position"
                // tells it which image to open first.
                bundle.putStringArrayList("imageList", review.getImageList());
                intent.putExtras(bundle);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
                ((Activity)mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        holder.imageRecyclerView.addOnItemTouchListener(holder.touchListener);
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

}
