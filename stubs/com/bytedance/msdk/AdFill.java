// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served: the fill switch.
package com.bytedance.msdk;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.msdk.api.AdError;

/** Every load fails with "no fill" unless a test sets {@link #fill}; nothing in the app sets it. */
public final class AdFill {
    public static volatile boolean fill = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdFill() {}

    public static AdError noFill(String adUnitId) {
        return new AdError(AdError.ERROR_CODE_NO_FILL, "no fill for " + adUnitId);
    }

    /** Ad callbacks arrive later on the main thread, as from a network. */
    public static void post(Runnable r) {
        MAIN.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }
}
