/*
 * Shows long-duration MDToast messages in four styles, error, warning, info and success, all built
 * from the context given to the constructor.
 */
package com.almebex.app.lib.helper;

import android.content.Context;

import com.valdesekamdem.library.mdtoast.MDToast;

public class ToastManager {

    public static final String TAG	= ToastManager.class.getSimpleName();
    /**
     * Kept for the manager's lifetime. Each show call builds a new toast from it rather than
     * reusing an earlier one.
     */
    private Context mContext;


    public ToastManager(Context context){
        mContext = context;
    }


    // MDToast arguments: duration 1 = long; type 0 = info, 1 = success, 2 = warning, 3 = error
    public void showErrorMessage(String message){
        MDToast.makeText(mContext, message, 1, 3).show();
    }

    public void showWarningMessage(String message){
        MDToast.makeText(mContext, message, 1, 2).show();
    }

    public void showInfoMessage(String message){
        MDToast.makeText(mContext, message, 1, 0).show();
    }

    public void showSuccessMessage(String message){
        MDToast.makeText(mContext, message, 1, 1).show();
    }
}
