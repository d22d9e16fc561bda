// Stand-in for ParallaxBackLayout (com.github.anzewei.parallaxbacklayout), which is not served.
package com.github.anzewei.parallaxbacklayout;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.github.anzewei.parallaxbacklayout.widget.ParallaxBackLayout;

/**
 * Gives each activity a swipe-back layer on its window. Registered as lifecycle callbacks so a
 * destroyed activity's layer is let go.
 */
public class ParallaxHelper implements Application.ActivityLifecycleCallbacks {
    private static final ParallaxHelper INSTANCE = new ParallaxHelper();

    private ParallaxHelper() {}

    public static ParallaxHelper getInstance() {
        return INSTANCE;
    }

    /** The activity's layer; with create, one is added to its window when it has none. */
    public static ParallaxBackLayout getParallaxBackLayout(Activity activity, boolean create) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ParallaxBackLayout layout = find(decor);
        if (layout == null && create) {
            layout = new ParallaxBackLayout(activity);
            decor.addView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    private static ParallaxBackLayout find(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof ParallaxBackLayout) {
                return (ParallaxBackLayout) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ParallaxBackLayout layout = find((ViewGroup) activity.getWindow().getDecorView());
        if (layout != null) layout.setSlideCallback(null);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
