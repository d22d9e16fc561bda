// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.banner;

import com.bytedance.msdk.api.AdError;

public interface GMBannerAdListener {
    void onAdClicked();

    void onAdShow();

    void onAdShowFail(AdError adError);

    void onAdClosed();

    void onAdOpened();

    void onAdLeftApplication();
}
