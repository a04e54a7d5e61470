/*
 * Stand-in for the MDToast library (com.valdesekamdem.library.mdtoast), which no registry serves:
 * only the members this project calls. It shows a plain Toast with the message; the type
 * (0 info, 1 success, 2 warning, 3 error) is not drawn.
 */
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast {

    private final Toast toast;

    private MDToast(Toast toast) {
        this.toast = toast;
    }

    public static MDToast makeText(Context context, String message, int duration, int type) {
        return new MDToast(Toast.makeText(context, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
    }

    public void show() {
        toast.show();
    }
}
