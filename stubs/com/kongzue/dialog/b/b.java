// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.b;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

/** Input dialog: a text field with OK and cancel. */
public class b {
    private final AlertDialog dialog;
    private final EditText input;

    private b(Context context, String title, String message) {
        input = new EditText(context);
        input.setSingleLine(true);
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /** Shows an input dialog at once. */
    public static b D(Context context, String title, String message, com.kongzue.dialog.a.b listener) {
        final b handle = new b(context, title, message);
        handle.dialog.show();
        // Set after show so a click does not dismiss the dialog by itself.
        handle.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> listener.a(handle.dialog, handle.input.getText().toString()));
        return handle;
    }

    /** Whether back and a touch outside close the dialog. */
    public b A(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public b C(com.kongzue.dialog.util.b info) {
        if (info.getMaxLength() >= 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.getMaxLength())});
        }
        return this;
    }
}
