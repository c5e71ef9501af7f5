/*
 * Callbacks of a CameraController: the camera opened, the camera failed with an exception, or the
 * preview size changed.
 */
package io.anyline2.camera;

/**
 * Hears what a {@link CameraController} reports.
 */
public interface CameraControllerListener {

    void onCameraOpened();

    void onCameraError(Exception exception);

    void onPreviewSizeChanged(int width, int height);
}
