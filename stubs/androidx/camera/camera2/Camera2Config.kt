/*
 * Part of the CameraX stand-in (see androidx/camera/core/CameraXCore.kt): the Camera2 default config.
 */
package androidx.camera.camera2

import androidx.camera.core.CameraXConfig

object Camera2Config {
    @JvmStatic
    fun defaultConfig() = CameraXConfig()
}
