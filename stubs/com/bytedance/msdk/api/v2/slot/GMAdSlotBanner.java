// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.slot;

/** Banner size in dp. */
public class GMAdSlotBanner {
    public final int width;
    public final int height;

    public GMAdSlotBanner(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
