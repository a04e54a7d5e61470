/*
 * Two behaviours share the pager. The first runs when the adapter is a looping
 * LoopingPagerAdapter: setAdapter and a page-change listener keep the pager off that adapter's
 * first and last positions. The second is a main-thread Runnable that advances one page every
 * INTERVAL and reposts itself. The autoScroll flag makes repeated resumeAutoScroll calls start
 * only one chain; pauseAutoScroll clears the flag and removes the pending post.
 */
package com.almebex.app.lib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.almebex.app.lib.adapter.LoopingPagerAdapter;

/**
 * A ViewPager that loops over a LoopingPagerAdapter (landing on one of its end copies jumps to the
 * real page) and moves to the next page every few seconds while auto-scroll is resumed.
 */
public class LoopingViewPager extends ViewPager {

    /**
     * Milliseconds between automatic page moves.
     */
    private static final long INTERVAL = 4000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScroll;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                // Wraps to 0 after the last position. With a looping count of 5, meaning 3 real
                // pages plus 2 end copies, it goes 1, 2, 3, then 4, an end copy that the idle
                // listener turns into 1.
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            // Reposts even when there is no adapter or only one page, so the chain runs until
            // pauseAutoScroll.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public LoopingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                PagerAdapter adapter = getAdapter();
                // Acts only once scrolling has settled, so the jump never interrupts a swipe.
                // Position 0 copies the last real page and goes to count - 2, while the last
                // position copies the first real page and goes to 1. With count 5 that is 0 to 3
                // and 4 to 1, with no animation.
                if (state == SCROLL_STATE_IDLE && adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isLooping()) {
                    if (getCurrentItem() == 0) {
                        setCurrentItem(adapter.getCount() - 2, false);
                    } else if (getCurrentItem() == adapter.getCount() - 1) {
                        setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof LoopingPagerAdapter && ((LoopingPagerAdapter<?>) adapter).isLooping()) {
            // Starts on 1, the first real page, so there is an end copy to swipe back onto.
            setCurrentItem(1, false);
        }
    }

    public void resumeAutoScroll() {
        if (!autoScroll) {
            autoScroll = true;
            handler.postDelayed(next, INTERVAL);
        }
    }

    public void pauseAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(next);
    }
}
