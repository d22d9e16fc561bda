// Stand-in for kongzue Dialog v2 (com.kongzue.dialog), which is not served.
package com.kongzue.dialog.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;

/** Input dialog: a text field with OK and cancel. */
public class InputDialog {
    private final AlertDialog dialog;
    private final EditText input;

    private InputDialog(Context context, String title, String message) {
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
    public static InputDialog show(Context context, String title, String message,
            InputDialogOkButtonClickListener listener) {
        final InputDialog handle = new InputDialog(context, title, message);
        handle.dialog.show();
        // Set after show so a click does not dismiss the dialog by itself.
        handle.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                v -> listener.onClick(handle.dialog, handle.input.getText().toString()));
        return handle;
    }

    /** Whether back and a touch outside close the dialog. */
    public InputDialog setCanCancel(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public InputDialog setInputInfo(InputInfo info) {
        if (info.getMAX_LENGTH() >= 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.getMAX_LENGTH())});
        }
        return this;
    }
}
