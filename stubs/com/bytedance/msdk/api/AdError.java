// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api;

public class AdError {
    public static final int ERROR_CODE_NO_FILL = 20005;
    public static final int ERROR_CODE_NOT_READY = 40001;

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ", " + message;
    }
}
