// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2;

import android.content.Context;

/** Loads do not wait for this: without fill they fail either way. */
public final class GMMediationAdSdk {
    private static Context appContext;
    private static String appId;

    private GMMediationAdSdk() {}

    public static void initialize(Context context, String id) {
        // Only keeps the context and id, which nothing here reads; the real SDK sets up its ad
        // networks at this call.
        appContext = context.getApplicationContext();
        appId = id;
    }
}
