/*
 * Builds its view in code. With the "isVideo" argument it returns a VideoView that starts playing
 * the "url" argument at once; otherwise it returns an ImageView that Picasso fills from the
 * MediaInfo given through setMediaInfo. With the "zoom" argument, a ScaleGestureDetector scales
 * the image between 1x and 4x.
 */
package com.almebex.app.lib.mediagallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * One page of the gallery: the media item's image, pinch-zoomable when the "zoom" argument is
 * set, or its video ("isVideo" and "url" arguments) with playback controls.
 */
public class ImageFragment extends Fragment {

    private MediaInfo mediaInfo;

    public void setMediaInfo(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments an empty bundle is used, so both flags read false and a plain image is
        // shown.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (args.getBoolean("isVideo")) {
            VideoView video = new VideoView(getContext());
            video.setMediaController(new MediaController(getContext()));
            video.setVideoURI(Uri.parse(String.valueOf(args.getCharSequence("url"))));
            video.start();
            return video;
        }
        final ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // setMediaInfo must be called before the view is created; otherwise the image stays blank.
        if (mediaInfo != null) {
            Picasso.get().load(mediaInfo.getURL()).into(image);
        }
        if (args.getBoolean("zoom")) {
            final ScaleGestureDetector detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                // The zoom level lives in the listener, so it starts at 1 each time the view is
                // rebuilt.
                private float scale = 1f;

                @Override
                public boolean onScale(ScaleGestureDetector d) {
                    // Multiplies in the gesture's step and clamps the result to 1–4. At 3x a step
                    // of 1.5 gives 4.5, kept at 4; pinching in below 1 stays at 1.
                    scale = Math.max(1f, Math.min(scale * d.getScaleFactor(), 4f));
                    image.setScaleX(scale);
                    image.setScaleY(scale);
                    return true;
                }
            });
            // Every touch on the image goes to the detector, and scaling uses the view's pivot,
            // which is its centre by default.
            image.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        }
        return image;
    }
}
