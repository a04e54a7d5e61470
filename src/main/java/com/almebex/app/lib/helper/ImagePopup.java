/*
 * Builds a dialog holding a FrameLayout with the image, loaded by Picasso, and an optional close
 * icon in the top end corner. Configuration is held in fields set through setters.
 * backgroundColor, fullScreen and hideCloseIcon are read while initiatePopupWithPicasso builds the
 * dialog, so they must be set before it. popupLink, webUrl and imageOnClickClose are read on each
 * tap. viewPopup shows the dialog built last.
 */
package com.almebex.app.lib.helper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.almebex.app.lib.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image in a dialog with an optional close icon. Tapping the image opens the popup
 * link (relative links are taken from the store's web URL) and, if asked, closes the dialog.
 */
public class ImagePopup {

    private Context mContext;
    private int backgroundColor;
    private boolean fullScreen, hideCloseIcon, imageOnClickClose;
    /**
     * Both start empty, so the tap handler's isEmpty check and the concatenation work when no link
     * was set.
     */
    private String popupLink = "", webUrl = "";
    private Dialog dialog;

    public ImagePopup(Context context) {
        this.mContext = context;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void setPopupLink(String popupLink) {
        this.popupLink = popupLink;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /** Builds the dialog and starts loading the image into it; viewPopup shows it. */
    public void initiatePopupWithPicasso(String imageUrl) {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setBackgroundColor(backgroundColor);

        ImageView imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        layout.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Picasso loads asynchronously, so the dialog may appear before the image.
        // adjustViewBounds lets the view's height follow the image's aspect ratio at full width.
        Picasso.get().load(imageUrl).into(imageView);

        dialog = new Dialog(mContext);
        // The title feature must be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (!hideCloseIcon) {
            ImageView close = new ImageView(mContext);
            close.setImageResource(R.drawable.baseline_close_white_24);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Added after the image, so the FrameLayout draws it on top, in the top end corner.
            layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!popupLink.isEmpty()) {
                    // A link starting with "http", which covers https too, is used as is.
                    // Otherwise it is appended to webUrl with no separator added, so one of the
                    // two must supply the slash between them.
                    String url = popupLink.startsWith("http") ? popupLink : webUrl + popupLink;
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (imageOnClickClose) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void viewPopup() {
        // dialog is only assigned in initiatePopupWithPicasso, so that must run first. Calling it
        // again replaces the dialog shown here.
        dialog.show();
    }
}
