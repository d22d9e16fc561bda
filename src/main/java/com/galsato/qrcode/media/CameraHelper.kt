/*
 * Wraps the legacy Camera API to count the device's cameras and open one by id, with valid ids
 * running from 0 up to cameraCount minus one.
 */
package com.galsato.qrcode.media

import android.annotation.TargetApi
import android.hardware.Camera
import android.os.Build

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class CameraHelper {
    companion object CameraCompanion {
        val cameraCount: Int
            get() {
                return Camera.getNumberOfCameras()
            }

        fun openCamera(id: Int): Camera {
            return Camera.open(id)
        }
    }
}
