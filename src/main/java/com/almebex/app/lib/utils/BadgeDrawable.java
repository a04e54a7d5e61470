package com.almebex.app.lib.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * The cart count drawn as a number in a red circle at the top right of the menu icon; it goes in
 * the icon's ic_badge layer. A count of "0" or an empty count draws nothing.
 */
public class BadgeDrawable extends Drawable {

    private Paint mBadgePaint;
    private Paint mTextPaint;
    private Rect mTxtRect = new Rect();
    private String mCount = "";
    private boolean mWillDraw;

    public BadgeDrawable(Context context) {
        // 10 sp in pixels, following the user's font scale; a scaledDensity of 3 gives 30 px.
        float textSize = 10 * context.getResources().getDisplayMetrics().scaledDensity;

        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(textSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle sits in the top right quarter of the icon.
        float radius = ((Math.max(width, height) / 2)) / 2;
        // For 96 x 96 bounds the radius is 24, centerX is 96 - 24 - 1 + 5 = 76, centerY is 19, and
        // the circle is drawn at radius 29.5. The 5 px shifts and the extra 5.5 push it past the
        // icon's top right edge.
        float centerX = width - radius - 1 + 5;
        float centerY = radius - 5;
        canvas.drawCircle(centerX, centerY, radius + 5.5f, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        // drawText's y is the baseline, so adding half the text height puts the middle of the
        // digits on centerY.
        float textHeight = mTxtRect.bottom - mTxtRect.top;
        canvas.drawText(mCount, centerX, centerY + (textHeight / 2f), mTextPaint);
    }

    /**
     * Sets the number to show and redraws; null, empty or "0" hides the badge.
     */
    public void setCount(String count) {
        mCount = count == null ? "" : count.trim();
        // " 0 " also hides once trimmed, but "00" shows.
        mWillDraw = !mCount.isEmpty() && !mCount.equals("0");
        invalidateSelf();
    }

    /**
     * Alpha and colour filters are ignored; the badge always draws red and white.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // Anti-aliased circle edges are partly transparent, so the drawable is reported as
        // translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
