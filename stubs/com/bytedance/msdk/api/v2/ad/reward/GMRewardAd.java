// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;

import com.bytedance.msdk.AdFill;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Without fill every load fails. With fill the ad is ready once loaded, and showing it plays
 * through at once: show, complete, a verified reward, close. One load shows once.
 */
public class GMRewardAd {
    private final Activity activity;
    private final String adUnitId;
    private final List<String> adLoadInfoList = new ArrayList<>();
    private GMRewardedAdListener listener;
    private GMRewardedAdListener playAgainListener;
    private boolean ready;
    private boolean destroyed;

    public GMRewardAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /** orientation: 1 vertical, 2 horizontal. */
    public void loadAd(final int orientation, final GMRewardedAdLoadCallback callback) {
        AdFill.post(() -> {
            if (destroyed) return;
            if (!AdFill.fill) {
                AdError error = AdFill.noFill(adUnitId);
                adLoadInfoList.add(adUnitId + " orientation " + orientation + ": " + error);
                callback.onRewardVideoLoadFail(error);
                return;
            }
            adLoadInfoList.add(adUnitId + " orientation " + orientation + ": loaded");
            ready = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        });
    }

    public List<String> getAdLoadInfoList() {
        return adLoadInfoList;
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainListener(GMRewardedAdListener listener) {
        // Stored but never called here, since one load shows once; the real SDK calls this
        // listener when the viewer chooses to watch another ad.
        this.playAgainListener = listener;
    }

    public void showRewardAd(Activity activity) {
        final GMRewardedAdListener l = listener;
        if (!isReady()) {
            if (l != null) l.onRewardedAdShowFail(new AdError(AdError.ERROR_CODE_NOT_READY, "reward ad not ready"));
            return;
        }
        ready = false;
        if (l == null) return;
        // All four callbacks come in one main-thread post, with a verified reward of 1 named by
        // the ad unit id. The real SDK plays a video and calls them as it is watched, so click,
        // skip and video-error callbacks never arrive here.
        AdFill.post(() -> {
            l.onRewardedAdShow();
            l.onVideoComplete();
            l.onRewardVerify(new RewardItem(true, 1, adUnitId));
            l.onRewardedAdClosed();
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        playAgainListener = null;
    }
}
