// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.a;

import android.app.Dialog;

/** The OK listener of the input dialog; the dialog stays open until the listener dismisses it. */
public interface b {
    void a(Dialog dialog, String inputText);
}
