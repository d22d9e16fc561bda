// Stand-in for kongzue Dialog v2 (com.kongzue.dialog), which is not served.
package com.kongzue.dialog.v2;

import android.app.ProgressDialog;
import android.content.Context;

/** Wait dialog: one at a time; show shows it, dismiss dismisses it. Back closes it too, a touch outside does not. */
public class WaitDialog {
    private static ProgressDialog current;

    private WaitDialog() {}

    public static void show(Context context) {
        show(context, null);
    }

    public static void show(Context context, String message) {
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(message);
        dialog.show();
        current = dialog;
    }

    public static void dismiss() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }
}
