/*
 * Shows a non-cancellable progress dialog held in one shared static field, and cancels it on
 * request; a new dialog is made only when none is currently showing.
 */
package com.almebex.app.lib.payment.ccavenue.Utility;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context, String message) {
        // A call while a dialog is showing keeps that dialog and ignores the new context and
        // message.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    public static void cancelLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }
}
