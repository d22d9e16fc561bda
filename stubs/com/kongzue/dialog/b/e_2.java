// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.b;

import android.app.ProgressDialog;
import android.content.Context;

/** Wait dialog: one at a time; q/r show it, p dismisses it. Back closes it too, a touch outside does not. */
public class e_2 {
    private static ProgressDialog current;

    private e_2() {}

    public static void q(Context context) {
        r(context, null);
    }

    public static void r(Context context, String message) {
        p();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.show();
        current = dialog;
    }

    public static void p() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }
}
