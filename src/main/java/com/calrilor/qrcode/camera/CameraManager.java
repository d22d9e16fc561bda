/*
 * Builds the camera stack for an Android context by creating one configuration manager and passing
 * that same instance into a camera controller, so both share its state.
 */
package com.calrilor.qrcode.camera;

import android.content.Context;

import camera.CameraController;

public class CameraManager {
    private final Context context;
    private final CameraConfigurationManager configurationManager;
    private int cameraId = -1;
    private final CameraController cameraController;

    public CameraManager(Context context) {
        this.context = context;
        // Must run before the controller is built, because its constructor takes this manager.
        configurationManager = new CameraConfigurationManager(context);
        cameraController = new CameraController(configurationManager);
    }
}
