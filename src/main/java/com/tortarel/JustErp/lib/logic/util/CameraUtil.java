/*
 * Answers camera presence by scanning each camera's info for the wanted facing. The combined check
 * queries the back camera first and only looks for a front one when no back camera is found.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.hardware.Camera;

/**
 * Which cameras the device has.
 */
public class CameraUtil {

    public static boolean hasBackFacingCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean hasFrontFacingCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** Any camera at all, front or back. */
    public static boolean hasFacingCamera() {
        return hasBackFacingCamera() || hasFrontFacingCamera();
    }

    private static boolean hasCamera(int facing) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Walks indices 0 to getNumberOfCameras()-1 and stops at the first match; a device
            // that reports zero cameras returns false.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            // A runtime failure from the camera service is logged and treated as no camera.
            e.printStackTrace();
        }
        return false;
    }
}
