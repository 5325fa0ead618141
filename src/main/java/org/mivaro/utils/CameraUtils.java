package org.mivaro.utils;

import android.hardware.Camera;

/**
 * Camera ids and orientation from android.hardware.Camera. An id of -1 means no such camera.
 */
public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * The camera for photos of the member: the front camera, else the first camera, else -1.
     */
    public static int getCameraId() {
        int frontCameraId = getFrontCameraId();
        if (frontCameraId != -1) {
            return frontCameraId;
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Degrees the camera's image must be turned clockwise to be upright in portrait. An unknown id
     * throws RuntimeException.
     */
    public static int getImageOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }
}
