package com.almebex.app.lib.mediagallery;

/**
 * One page of the gallery: the address of an image or a video.
 */
public class MediaInfo {

    private final String url;
    /**
     * True for a video; false means the address is shown as an image.
     */
    private final boolean video;

    public MediaInfo(String url, boolean video) {
        this.url = url;
        this.video = video;
    }

    public String getURL() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }
}
