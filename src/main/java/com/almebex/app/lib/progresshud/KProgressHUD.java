/*
 * A progress overlay built as a platform Dialog with no title. Its content is a centred vertical
 * layout on a translucent black box, holding a ProgressBar and a label that starts hidden. The
 * setters change that dialog or label and return this, so calls can be chained after create.
 * setStyle and setAnimationSpeed change nothing. show and dismiss check isShowing first, so a
 * repeated call has no further effect.
 */
package com.almebex.app.lib.progresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress overlay: a dialog over a dimmed screen with a spinner and an optional label.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    /**
     * Made once per instance, and create always makes a new instance, so each HUD owns its own
     * dialog.
     */
    private final Dialog dialog;
    private final TextView labelView;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        // An ARGB colour: black at alpha 0xB0, which is 176 of 255, so the box is dark but not
        // opaque.
        layout.setBackgroundColor(Color.parseColor("#B0000000"));
        layout.addView(new ProgressBar(context));
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        // Hidden until setLabel is given a non-null label.
        labelView.setVisibility(TextView.GONE);
        layout.addView(labelView);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        // Clears the dialog window's own background, so only the layout's dark box is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        // the spinner is the only style
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable);
        return this;
    }

    public KProgressHUD setAnimationSpeed(int scale) {
        // the platform spinner keeps its own speed
        return this;
    }

    /**
     * The window dim amount runs from 0, which leaves the screen behind undimmed, to 1, which
     * makes it fully dark.
     */
    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelView.setText(label);
        // An empty string still makes the label visible; only null hides it.
        labelView.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
