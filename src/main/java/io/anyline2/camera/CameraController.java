/*
 * Base for camera back ends. It keeps the preferred config given at construction, the config in
 * use once a camera is chosen, that camera's features, and the listeners it reports to. Opening,
 * release, focus, flash and zoom are left abstract for each back end. The report helpers and
 * getFocalLength are the shared behaviour, and they work before any camera exists.
 */
package io.anyline2.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.List;

/**
 * Opens a camera, shows its preview in {@link #previewView} and hands its frames to the
 * {@link #imageListener}.
 */
public abstract class CameraController {

    public enum CameraOrientation {
        PORTRAIT, LANDSCAPE, REVERSE_PORTRAIT, REVERSE_LANDSCAPE, NONE;

        /**
         * Maps the display's Surface rotation: 0 gives PORTRAIT, 90 LANDSCAPE, 180
         * REVERSE_PORTRAIT and 270 REVERSE_LANDSCAPE. Any other value gives NONE rather than
         * failing.
         */
        public static CameraOrientation fromSurfaceRotation(int rotation) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return PORTRAIT;
                case Surface.ROTATION_90:
                    return LANDSCAPE;
                case Surface.ROTATION_180:
                    return REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return REVERSE_LANDSCAPE;
                default:
                    return NONE;
            }
        }
    }

    protected View previewView;
    protected ImageListener imageListener;
    protected CameraControllerListener cameraControllerListener;
    /** The config in use, built from {@link #preferredCameraConfig} once a camera is chosen. */
    protected CameraConfig cameraConfig;
    protected final CameraConfig preferredCameraConfig;
    protected CameraFeatures cameraFeatures;
    protected double currentZoomLevel;

    public CameraController(CameraConfig preferredCameraConfig) {
        this.preferredCameraConfig = preferredCameraConfig;
    }

    /**
     * Does nothing when no listener is set, so a report made before one is attached is lost rather
     * than failing.
     */
    protected void reportCameraOpened() {
        if (cameraControllerListener != null) {
            cameraControllerListener.onCameraOpened();
        }
    }

    /**
     * Like reportCameraOpened, this drops the exception silently when no listener is set.
     */
    protected void reportCameraError(Exception exception) {
        if (cameraControllerListener != null) {
            cameraControllerListener.onCameraError(exception);
        }
    }

    /** The configured focal length. */
    public double getFocalLength() {
        // Until cameraConfig is built, the preferred config answers. Both hold the same value,
        // because the second CameraConfig constructor copies it.
        return (cameraConfig != null ? cameraConfig : preferredCameraConfig).getFocalLength();
    }

    public abstract CameraOrientation getCameraOrientation();

    public abstract void openCameraInBackground();

    public abstract boolean openCameraInBackgroundSuccessfully();

    public abstract void releaseCamera();

    public abstract void releaseCameraAndPreview();

    public abstract void releaseCameraInBackground();

    public abstract boolean onTouchEvent(MotionEvent event);

    public abstract void callAutoFocus();

    public abstract void setFocusRegionToCutouts(Context context, List<Rect> cutoutRectList);

    public abstract void setFlashOn(boolean isOn);

    public abstract void setupZoomHandler(View view);

    public abstract void setFocalLength(double focalLength);

    public abstract void setMaxFocalLength(double maxFocalLength);

    public abstract void setMaxZoomRatio(double maxZoomRatio);

    public abstract double getZoomRatio();

    public abstract void setZoomRatio(double zoomLevelRatio);

    public abstract double getCurrentFocalLength();

    public abstract CameraFeatures.LensFacing getCameraLensFacing();
}
