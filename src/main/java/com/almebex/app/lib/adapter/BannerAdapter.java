/*
 * Shows a row of banner items, each either an image loaded with Picasso or a YouTube video cued in
 * an embedded player. Binding loads the image for every row, then uses the item's type to show
 * either the image or the player. Each holder owns at most one player, initialized the first time
 * it binds a video row and reused for later video rows through its videoId and youTubePlayer
 * fields.
 */
package com.almebex.app.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.almebex.app.lib.R;
import com.almebex.app.lib.model.Masters;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.MyViewHolder> {

private List<Masters> imageList;
private Context mContext;



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public YouTubePlayerView youtube_player_view;
        // The holder's player once it is ready, and the video of the row bound last.
        public YouTubePlayer youTubePlayer;
        public String videoId;

        public MyViewHolder(View view) {
            super(view);

            imageView= view.findViewById(R.id.img_pager_item);
            progressBar= view.findViewById(R.id.progressBar);
            youtube_player_view= view.findViewById(R.id.youtube_player_view);
        }
    }


    public BannerAdapter(Context mContext,List<Masters> imageList) {
        this.imageList=imageList;
        this.mContext=mContext;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_banners, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Masters image=imageList.get(position);

        // The image is loaded for every type, video rows included, and the spinner is hidden
        // whether the load succeeds or fails.
        Picasso.get().load(image.getImgUrl()).into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                holder.progressBar.setVisibility(View.GONE);

            }
        });




        // Type "1" shows the image and type "2" the player; any other type changes neither view,
        // so a reused holder keeps what its last row showed.
        if (image.getType().equals("1")) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.youtube_player_view.setVisibility(View.GONE);
        } else if (image.getType().equals("2")) {
            holder.imageView.setVisibility(View.GONE);
            holder.youtube_player_view.setVisibility(View.VISIBLE);
            // The spinner is hidden at once because the image load does not govern a video row.
            holder.progressBar.setVisibility(View.GONE);

            final YouTubePlayerView youTubePlayerView = holder.youtube_player_view;
            // The player is initialized on the holder's first video row only; a rebind of a reused
            // holder cues its row's video on that player, at once if it is ready, else once it is.
            boolean initialized = holder.videoId != null;
            // The id is stored before the early return so a player still starting up cues this
            // latest row's video rather than an earlier one.
            holder.videoId = image.getLinkUrl();
            if (initialized) {
                // A null player means initialization is still pending; onReady will cue the stored
                // id, so nothing more is done here.
                if (holder.youTubePlayer != null) {
                    holder.youTubePlayer.cueVideo(holder.videoId, 0);
                }
                return;
            }
            youTubePlayerView.initialize(new YouTubePlayerInitListener() {
                @Override
                public void onInitSuccess(final YouTubePlayer initializedYouTubePlayer) {
                    initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady() {
                            // Kept on the holder so later binds can cue new videos without
                            // initializing again; onReady reads holder.videoId when it fires, so
                            // it cues the holder's most recent video.
                            holder.youTubePlayer = initializedYouTubePlayer;
                            // The link url is passed straight to cueVideo as a video id, so for
                            // type "2" it must already hold the id itself.
                            // Cueing loads the video at 0 seconds without starting playback.
                            initializedYouTubePlayer.cueVideo(holder.videoId, 0);
                        }
                    });
                }
            }, true);

        }

    }



    @Override
    public int getItemCount() {
        return imageList.size();
    }


}
