/*
 * Wraps one KProgressHUD that the constructor sets up as a non-cancellable spinning indicator over
 * a half-dimmed background. Callers may set a label, then call show and later dismiss.
 */
package com.almebex.app.lib.helper;

import android.content.Context;

import com.almebex.app.lib.progresshud.KProgressHUD;

public class ProgressDialog {
    private static final String TAG = ProgressDialog.class.getSimpleName();
    private KProgressHUD kProgressHUD;

    public ProgressDialog(Context context) {
        kProgressHUD = KProgressHUD.create(context);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        // Because it cannot be cancelled, the spinner stays on screen until dismiss is called.
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
    }

    public void setMessage(String message) {
        kProgressHUD.setLabel(message);
    }

    public void show() {
        kProgressHUD.show();
    }

    public boolean isShowing() {
        return kProgressHUD.isShowing();
    }

    public void dismiss() {
        kProgressHUD.dismiss();
    }

}
