/*
 * Part of the CameraX stand-in (see androidx/camera/core/CameraXCore.kt): a CameraInfo's camera id
 * and characteristics.
 */
package androidx.camera.camera2.interop

import android.hardware.camera2.CameraCharacteristics
import androidx.camera.core.CameraInfo

class Camera2CameraInfo private constructor(private val cameraInfo: CameraInfo) {
    val cameraId: String get() = cameraInfo.cameraId

    fun <T> getCameraCharacteristic(key: CameraCharacteristics.Key<T>): T? = cameraInfo.characteristics.get(key)

    companion object {
        @JvmStatic
        fun from(cameraInfo: CameraInfo) = Camera2CameraInfo(cameraInfo)
    }
}
