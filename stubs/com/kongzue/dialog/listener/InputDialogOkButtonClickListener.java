// Stand-in for kongzue Dialog v2 (com.kongzue.dialog), which is not served.
package com.kongzue.dialog.listener;

import android.app.Dialog;

/** The OK listener of the input dialog; the dialog stays open until the listener dismisses it. */
public interface InputDialogOkButtonClickListener {
    void onClick(Dialog dialog, String inputText);
}
