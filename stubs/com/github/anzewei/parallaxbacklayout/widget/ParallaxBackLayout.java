// Stand-in for ParallaxBackLayout (com.github.anzewei.parallaxbacklayout), which is not served.
package com.github.anzewei.parallaxbacklayout.widget;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A see-through layer over the window's content. A drag that starts at the left edge moves the
 * content right; let go past a third of the width and the activity finishes, else it slides back.
 * Touches elsewhere pass through to the content.
 */
public class ParallaxBackLayout extends FrameLayout {

    public interface ParallaxSlideCallback {
        void onStateChanged(int state);

        void onPositionChanged(float position);
    }

    public static final int EDGE_LEFT = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    private static final int EDGE_SIZE_DP = 20;

    private final Activity activity;
    private int edgeFlag = EDGE_LEFT;
    private int edgeMode;
    private int layoutType;
    private ParallaxSlideCallback slideCallback;
    private float downX;
    private boolean dragging;

    public ParallaxBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /** Which edges start a drag; only EDGE_LEFT is served. */
    public void setEdgeFlag(int flag) {
        edgeFlag = flag;
    }

    public void setEdgeMode(int mode) {
        // Stored but never read, so only a drag within 20 dp of the left edge starts a slide
        // whatever the mode; in the library the mode changes where a drag may start.
        edgeMode = mode;
    }

    /** How the screen below is drawn while sliding; the stand-in shows none, the type is kept. */
    public void setLayoutType(int type, Object transform) {
        layoutType = type;
    }

    public void setSlideCallback(ParallaxSlideCallback callback) {
        slideCallback = callback;
    }

    private View content() {
        ViewGroup decor = (ViewGroup) getParent();
        return decor == null ? null : decor.getChildAt(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = content();
        if (content == null || content == this) return false;
        int width = Math.max(getWidth(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float edge = EDGE_SIZE_DP * getResources().getDisplayMetrics().density;
                if ((edgeFlag & EDGE_LEFT) == 0 || event.getX() > edge) return false;
                downX = event.getX();
                dragging = true;
                if (slideCallback != null) slideCallback.onStateChanged(STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) return false;
                float dx = Math.max(0, event.getX() - downX);
                content.setTranslationX(dx);
                if (slideCallback != null) slideCallback.onPositionChanged(dx / width);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getX() - downX > width / 3f;
                // The content snaps back at once with no animation, also when the activity is
                // about to finish; the library animates the content off screen or back into place.
                content.setTranslationX(0);
                if (slideCallback != null) slideCallback.onStateChanged(STATE_IDLE);
                if (close) activity.finish();
                return true;
            default:
                return dragging;
        }
    }
}
