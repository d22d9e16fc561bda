/*
 * Keeps the Android context alongside a camera resolution point that other camera classes read.
 */
package com.calrilor.qrcode.camera;

import android.content.Context;
import android.graphics.Point;

public final class CameraConfigurationManager {

    private final Context context;
    private Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the stored Point reference itself, so callers share it.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }
}
