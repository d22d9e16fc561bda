// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Select dialog: an OK button that runs the listener and a cancel button that closes. */
public class c {
    private c() {}

    public static void v(Context context, String title, String message, String okText, String cancelText,
            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, null)
                .show();
    }
}
