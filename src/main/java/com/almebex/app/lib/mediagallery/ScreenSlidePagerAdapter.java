package com.almebex.app.lib.mediagallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Adapter class for a ViewPager
 * <p/>
 * This class is responsible for creating an {@link ImageFragment} for each media item.
 */
public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The list is held by reference, not copied, so changes to it by the caller show up here,
     * though the pager only learns of them once it is notified.
     */
    private List<MediaInfo> mListOfMedia;
    private boolean isZoom = false;

    /**
     * Constructor
     *
     * @param fm Fragment Manager
     * @param listOfMedia ({@link com.almebex.app.lib.mediagallery.MediaInfo}   for viewpager to load Image Fragments
     * @param isZoom whether the created fragments allow zooming
     */
    public ScreenSlidePagerAdapter(FragmentManager fm, List<MediaInfo> listOfMedia, boolean isZoom) {
        super(fm);
        mListOfMedia = listOfMedia;
        this.isZoom = isZoom;
    }

    @Override
    public Fragment getItem(int position) {
        // A position past the end of the list yields null instead of throwing.
        if(position < mListOfMedia.size())
            return loadImageFragment(mListOfMedia.get(position));
        else
            return null;
    }

    /**
     * Helper method to create ImageFragment
     *
     * @param info ({@link MediaInfo})  object whose information will be displayed on {@link ImageFragment}
     * @return {@link ImageFragment}
     */
    private Fragment loadImageFragment(MediaInfo info) {
        ImageFragment fragment = new ImageFragment();
        fragment.setMediaInfo(info);
        Bundle bundle = new Bundle();
        // The zoom flag goes into every fragment's arguments, videos included.
        bundle.putBoolean("zoom", isZoom);
        // Only video items carry the "isVideo" and "url" arguments; for an image those keys are
        // absent, so a reader of the bundle sees its default.
        if (info.isVideo()) {
            bundle.putBoolean("isVideo", true);
            bundle.putCharSequence("url", info.getURL());
        }
        // Arguments are set before the fragment is returned, ahead of any attach, and a state
        // adapter hands them back when it rebuilds the fragment.
        fragment.setArguments(bundle);


        return fragment;
    }

    @Override
    public int getCount() {
        // Counts the list on every call, so it will throw if the list is null.
        return mListOfMedia.size();
    }
}
