// Stand-in for kongzue Dialog v2 (com.kongzue.dialog), which is not served.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Select dialog: an OK and a cancel button. */
public class SelectDialog {
    private SelectDialog() {}

    /** An OK button that runs the listener and a cancel button that closes. */
    public static void show(Context context, String title, String message, String okText, String cancelText,
            DialogInterface.OnClickListener okListener) {
        build(context, title, message, okText, okListener, cancelText, null).show();
    }

    /** A listener on each of the two buttons; the dialog cannot be dismissed otherwise. */
    public static void show(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener,
            String cancelText, DialogInterface.OnClickListener cancelListener) {
        build(context, title, message, okText, okListener, cancelText, cancelListener).setCancelable(false).show();
    }

    private static AlertDialog.Builder build(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener,
            String cancelText, DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener);
    }
}
