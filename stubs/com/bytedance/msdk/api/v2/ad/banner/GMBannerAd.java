// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.AdFill;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;

/** Without fill every load fails; with fill the banner is a plain view of the slot's size. */
public class GMBannerAd {
    private final Activity activity;
    private final String adUnitId;
    private GMBannerAdListener listener;
    private GMNativeToBannerListener nativeToBannerListener;
    private View bannerView;
    private boolean destroyed;

    public GMBannerAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setAdBannerListener(GMBannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Stored but never called: this stub never serves a native ad, while the real SDK calls this
     * listener to have a native ad drawn as the banner.
     */
    public void setNativeToBannerListener(GMNativeToBannerListener listener) {
        this.nativeToBannerListener = listener;
    }

    public void loadAd(final GMAdSlotBanner slot, final GMBannerAdLoadCallback callback) {
        AdFill.post(() -> {
            if (destroyed) return;
            if (!AdFill.fill) {
                callback.onAdFailedToLoad(AdFill.noFill(adUnitId));
                return;
            }
            float density = activity.getResources().getDisplayMetrics().density;
            View view = new View(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    (int) (slot.width * density), (int) (slot.height * density)));
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked();
            });
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (listener != null) listener.onAdShow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
            bannerView = view;
            callback.onAdLoaded();
        });
    }

    public boolean isReady() {
        return bannerView != null && !destroyed;
    }

    public View getBannerView() {
        return destroyed ? null : bannerView;
    }

    public void destroy() {
        destroyed = true;
        bannerView = null;
    }
}
