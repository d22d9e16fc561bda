// Stand-in for kongzue Dialog v2 (com.kongzue.dialog, shrunk names), which is not served.
package com.kongzue.dialog.util;

/** Input settings of the input dialog. */
public class b {
    private int maxLength = -1;

    /** The longest text the input takes; -1 for no limit. */
    public b c(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public int getMaxLength() {
        return maxLength;
    }
}
