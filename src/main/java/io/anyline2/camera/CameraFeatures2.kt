/*
 * Reads zoom, focal lengths and sensor size once, when built, from the chosen camera's
 * characteristics. lensFacing is the facing asked for, so a tele camera reports TELE though it
 * faces back.
 */
package io.anyline2.camera

import android.hardware.camera2.CameraCharacteristics
import android.util.SizeF

/**
 * Features of a camera read from the camera service's [CameraCharacteristics].
 */
class CameraFeatures2(lensFacing: LensFacing, characteristics: CameraCharacteristics) : CameraFeatures(lensFacing) {
    /**
     * Null when the camera does not report them, unlike sensorPhysicalSize, which falls back to
     * 0x0.
     */
    val maxDigitalZoom: Float? = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
    val focalLengths: FloatArray? = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)

    /** Width and height of the sensor in millimetres; 0x0 when the camera does not tell. */
    val sensorPhysicalSize: SizeF =
        characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: SizeF(0f, 0f)
}
