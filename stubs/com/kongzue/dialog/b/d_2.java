// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.b;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Select dialog with a listener on each of its two buttons; it cannot be dismissed otherwise. */
public class d_2 {
    private d_2() {}

    public static void v(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener,
            String cancelText, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .setCancelable(false)
                .show();
    }
}
