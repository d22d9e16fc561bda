// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.AdFill;
import com.bytedance.msdk.api.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Without fill every load fails. With fill, showAd puts a plain view in the container and the ad
 * dismisses itself after {@link #SHOW_MILLIS}.
 */
public class GMSplashAd {
    public static final long SHOW_MILLIS = 3000;

    private final Activity activity;
    private final String adUnitId;
    private final List<String> adLoadInfoList = new ArrayList<>();
    private GMSplashAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public GMSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdSplashListener(GMSplashAdListener listener) {
        this.listener = listener;
    }

    /** forceLoadBottom asks for the fallback source straight away instead of the configured ones. */
    public void loadAd(final boolean forceLoadBottom, final GMSplashAdLoadCallback callback) {
        AdFill.post(() -> {
            if (destroyed) return;
            // The flag changes only the logged text; fill alone decides the outcome.
            // onAdLoadTimeout is never called, unlike the real SDK.
            String source = forceLoadBottom ? "bottom" : "config";
            if (!AdFill.fill) {
                AdError error = AdFill.noFill(adUnitId);
                adLoadInfoList.add(adUnitId + " " + source + ": " + error);
                callback.onSplashAdLoadFail(error);
                return;
            }
            adLoadInfoList.add(adUnitId + " " + source + ": loaded");
            loaded = true;
            callback.onSplashAdLoadSuccess();
        });
    }

    public List<String> getAdLoadInfoList() {
        return adLoadInfoList;
    }

    public void showAd(ViewGroup container) {
        if (!loaded || destroyed || container == null) {
            if (listener != null) listener.onAdShowFail(new AdError(AdError.ERROR_CODE_NOT_READY, "splash not ready"));
            return;
        }
        loaded = false;
        View view = new View(activity);
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onAdShow();
        // The ad always ends by this timer, and onAdSkip is never called, while the real SDK's
        // splash can be skipped by the viewer.
        AdFill.postDelayed(() -> {
            if (destroyed) return;
            destroyed = true;
            if (listener != null) listener.onAdDismiss();
        }, SHOW_MILLIS);
    }

    public void destroy() {
        destroyed = true;
    }
}
