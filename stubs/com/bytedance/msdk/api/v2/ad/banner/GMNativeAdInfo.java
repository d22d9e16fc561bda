// Stand-in for the GroMore ad SDK (com.bytedance.msdk), which is not served.
package com.bytedance.msdk.api.v2.ad.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.v2.GMAdDislike;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdAppInfo;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMViewBinder;

import java.util.List;

/** A native ad the SDK asks the app to turn into a banner view. The stand-in never fills one. */
public interface GMNativeAdInfo {
    boolean hasDislike();

    GMAdDislike getDislikeDialog(Activity activity);

    void registerView(Activity activity, ViewGroup container, List<View> clickViews,
            List<View> creativeViews, GMViewBinder viewBinder);

    String getTitle();

    String getDescription();

    String getSource();

    String getIconUrl();

    String getImageUrl();

    List<String> getImageList();

    String getActionText();

    int getInteractionType();

    int getAdImageMode();

    GMNativeAdAppInfo getNativeAdAppInfo();
}
