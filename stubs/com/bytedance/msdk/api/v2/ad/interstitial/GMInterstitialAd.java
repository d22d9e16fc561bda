// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bytedance.msdk.AdFill;

/** Without fill every load fails; with fill showAd opens a plain dialog that a tap closes. */
public class GMInterstitialAd {
    private final Activity activity;
    private final String adUnitId;
    private Dialog dialog;
    private boolean ready;
    private boolean destroyed;

    public GMInterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * In this stub nothing is fetched from a network, unlike the real SDK: unless AdFill.fill is
     * set, a load reports no fill on the main thread, and reports nothing if destroyed first.
     */
    public void loadAd(final GMInterstitialAdLoadCallback callback) {
        AdFill.post(() -> {
            if (destroyed) return;
            if (!AdFill.fill) {
                callback.onInterstitialLoadFail(AdFill.noFill(adUnitId));
                return;
            }
            ready = true;
            callback.onInterstitialLoad();
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd(Activity activity) {
        if (!isReady()) return;
        ready = false;
        dialog = new Dialog(activity);
        View view = new View(activity);
        view.setMinimumHeight(activity.getResources().getDisplayMetrics().heightPixels / 2);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.show();
    }

    public void destroy() {
        destroyed = true;
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
