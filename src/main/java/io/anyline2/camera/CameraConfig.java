/*
 * Holds camera settings in two stages. The first constructor reads a plugin camera config through
 * extension functions and becomes the preferred config. The second copies it, takes the chosen
 * camera's lens facing and, when restrictPreviewRatios is set, snaps the preview size to 4:3 or
 * 16:9 from the view's size. setFrameSize and updateScale then keep scale in step with the
 * device's frames and the view. The focus flags and the tap-focus interval are constants that no
 * constructor changes.
 */
package io.anyline2.camera;

import android.content.Context;

import java.util.EnumSet;

import io.anyline2.sdk.extension.CameraConfigExtensionKt;

/**
 * The camera's own config. The preferred one is built from a plugin
 * {@link io.anyline.plugin.config.CameraConfig}; the one in use from the preferred one once a
 * camera is chosen and the preview view has its size.
 */
public class CameraConfig {

    /**
     * The two allowed preview ratios, long side over short side: about 1.333 and 1.778.
     */
    private static final double RATIO_4_3 = 4.0 / 3.0;
    private static final double RATIO_16_9 = 16.0 / 9.0;

    /** When set, the preview size keeps to 4:3 or 16:9, whichever is nearer the view's ratio. */
    public boolean restrictPreviewRatios;

    private final CameraFeatures.LensFacing lensFacing;
    private final EnumSet<CameraFeatures.LensFacing> fallbackLensFacings;
    private final int preferredPreviewWidth;
    private final int preferredPreviewHeight;
    private final boolean zoomGestureEnabled;
    private final double focalLength;
    private final double zoomRatio;
    private final double maxZoomRatio;
    private final double maxFocalLength;
    private final boolean focusModeAuto = true;
    private final boolean focusRegionEnabled = true;
    private final boolean autoExposureRegionEnabled = true;
    private final boolean focusOnTouchEnabled = true;
    private final long autoFocusInterval = 3000L;

    /**
     * frameSize stays null in a config built by the first constructor, so updateScale needs a
     * config from the second constructor or an earlier setFrameSize.
     */
    private CameraSize previewSize;
    private CameraSize frameSize;
    /**
     * Stays 1 until updateScale sees a frame size with both sides above zero.
     */
    private float scale = 1f;

    public CameraConfig(io.anyline.plugin.config.CameraConfig config) {
        lensFacing = CameraConfigExtensionKt.defaultLensFacing(config);
        fallbackLensFacings = CameraConfigExtensionKt.fallbackLensFacings(config);
        preferredPreviewWidth = CameraConfigExtensionKt.preferredPreviewWidth(config);
        preferredPreviewHeight = CameraConfigExtensionKt.preferredPreviewHeight(config);
        zoomGestureEnabled = CameraConfigExtensionKt.isZoomGestureEnabled(config);
        focalLength = CameraConfigExtensionKt.focalLength(config);
        zoomRatio = CameraConfigExtensionKt.zoomRatio(config);
        maxZoomRatio = CameraConfigExtensionKt.maxZoomRatio(config);
        maxFocalLength = CameraConfigExtensionKt.maxFocalLength(config);
        // Camera sizes are landscape: the long side is the width.
        previewSize = new CameraSize(preferredPreviewHeight, preferredPreviewWidth);
    }

    public CameraConfig(Context context, CameraConfig preferred, CameraFeatures cameraFeatures,
                        int viewWidth, int viewHeight) {
        restrictPreviewRatios = preferred.restrictPreviewRatios;
        // The chosen camera's lens wins over the preferred one, so a fallback such as FRONT,
        // picked for a preferred BACK, is what this config reports.
        lensFacing = cameraFeatures != null ? cameraFeatures.getLensFacing() : preferred.lensFacing;
        fallbackLensFacings = preferred.fallbackLensFacings;
        preferredPreviewWidth = preferred.preferredPreviewWidth;
        preferredPreviewHeight = preferred.preferredPreviewHeight;
        zoomGestureEnabled = preferred.zoomGestureEnabled;
        focalLength = preferred.focalLength;
        zoomRatio = preferred.zoomRatio;
        maxZoomRatio = preferred.maxZoomRatio;
        maxFocalLength = preferred.maxFocalLength;
        previewSize = preferred.previewSize;
        if (restrictPreviewRatios) {
            // Long side over short side of the view, e.g. 2340 / 1080 = 2.167. Before the view is
            // laid out, the preferred height over width is used instead.
            double ratio = viewWidth > 0 && viewHeight > 0
                    ? (double) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight)
                    : (double) preferredPreviewHeight / preferredPreviewWidth;
            // Snaps to the nearer ratio, with ties going to 4:3. For 2.167 the distances are 0.833
            // and 0.389, so 16:9 wins.
            ratio = Math.abs(ratio - RATIO_4_3) <= Math.abs(ratio - RATIO_16_9) ? RATIO_4_3 : RATIO_16_9;
            // The preferred width is the short side here, since the first constructor makes it the
            // height, so 720 with 16:9 gives round(1280.0) x 720.
            previewSize = new CameraSize((int) Math.round(preferredPreviewWidth * ratio), preferredPreviewWidth);
        }
        // Until setFrameSize reports the device's own size, frames are taken to match the preview
        // size.
        frameSize = previewSize;
    }

    public CameraFeatures.LensFacing getLensFacing() {
        return lensFacing;
    }

    public EnumSet<CameraFeatures.LensFacing> getFallbackLensFacings() {
        return fallbackLensFacings;
    }

    public CameraSize getPreviewSize() {
        return previewSize;
    }

    /** The size of the frames as the device shows them. */
    public void setFrameSize(CameraSize frameSize) {
        this.frameSize = frameSize;
    }

    /** Scales the frame to fill a view of the given size, as the preview does. */
    public void updateScale(Context context, int viewWidth, int viewHeight) {
        // A frame size with a zero side would divide by zero, so it is skipped and the old scale
        // kept.
        if (frameSize.getWidth() > 0 && frameSize.getHeight() > 0) {
            // The larger factor makes the frame cover the view on both axes, cropping the
            // overflow. A 720 x 1280 frame in a 1080 x 2340 view gives max(1.5, 1.828) = 1.828.
            scale = Math.max((float) viewWidth / frameSize.getWidth(), (float) viewHeight / frameSize.getHeight());
        }
    }

    public float getScale() {
        return scale;
    }

    public boolean isZoomGestureEnabled() {
        return zoomGestureEnabled;
    }

    public double getFocalLength() {
        return focalLength;
    }

    public double getZoomRatio() {
        return zoomRatio;
    }

    public double getMaxZoomRatio() {
        return maxZoomRatio;
    }

    public double getMaxFocalLength() {
        return maxFocalLength;
    }

    public boolean isFocusModeAuto() {
        return focusModeAuto;
    }

    public boolean isFocusRegionEnabled() {
        return focusRegionEnabled;
    }

    public boolean isAutoExposureRegionEnabled() {
        return autoExposureRegionEnabled;
    }

    public boolean isFocusOnTouchEnabled() {
        return focusOnTouchEnabled;
    }

    /** How long a tap focus holds, in milliseconds. */
    public long getAutoFocusInterval() {
        return autoFocusInterval;
    }
}
