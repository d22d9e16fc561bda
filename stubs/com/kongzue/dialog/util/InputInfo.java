// Stand-in for kongzue Dialog v2 (com.kongzue.dialog), which is not served.
package com.kongzue.dialog.util;

/** Input settings of the input dialog. */
public class InputInfo {
    private int maxLength = -1;

    /** The longest text the input takes; -1 for no limit. */
    public InputInfo setMAX_LENGTH(int maxLength) {
        this.maxLength = maxLength;
        return this;
    }

    public int getMAX_LENGTH() {
        return maxLength;
    }
}
