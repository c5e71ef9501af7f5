/*
 * Picks a camera for CameraX by matching the camera service's characteristics against a wanted
 * lens facing and its fallbacks. It then wraps the match in features and a selector bound to that
 * camera's id.
 */
package io.anyline2.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import io.anyline2.camera.CameraFeatures.LensFacing

/**
 * A camera chosen for CameraX: its features and the selector that binds it.
 */
internal class CameraFeaturesX(val cameraFeatures: CameraFeatures2, val cameraSelector: CameraSelector) {

    companion object {

        /**
         * The provider's camera whose lens faces [lensFacing], else the first of [fallbackLensFacings]
         * that one has; null when none has. TELE is the back camera with the longest focal length, where
         * there are several back cameras.
         */
        fun findDesiredCamera(
            context: Context,
            cameraProvider: ProcessCameraProvider,
            lensFacing: LensFacing,
            fallbackLensFacings: Set<LensFacing>
        ): CameraFeaturesX? {
            // Reads the characteristics of every camera once, so each find below filters the same
            // list.
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameras = cameraManager.cameraIdList.map { it to cameraManager.getCameraCharacteristics(it) }

            fun facing(lensFacing: Int) = cameras.filter { it.second.get(CameraCharacteristics.LENS_FACING) == lensFacing }

            val backCameras = facing(CameraCharacteristics.LENS_FACING_BACK)
            fun find(wanted: LensFacing) = when (wanted) {
                LensFacing.BACK -> backCameras.firstOrNull()
                LensFacing.FRONT -> facing(CameraCharacteristics.LENS_FACING_FRONT).firstOrNull()
                LensFacing.EXTERNAL -> facing(CameraCharacteristics.LENS_FACING_EXTERNAL).firstOrNull()
                // TELE needs at least two back cameras. Among them, the one with the largest focal
                // length wins; a camera reporting none counts as 0, and a tie goes to the first
                // listed.
                LensFacing.TELE -> if (backCameras.size > 1) backCameras.maxByOrNull {
                    it.second.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.maxOrNull() ?: 0f
                } else null
                LensFacing.UNDEFINED -> null
            }

            // Tries the wanted facing first, then the fallbacks in the set's order, and stops at
            // the first facing that yields a camera the provider also has. When the provider lacks
            // a facing's camera, the search moves to the next facing, not to another camera of the
            // same facing.
            return (listOf(lensFacing) + fallbackLensFacings).firstNotNullOfOrNull { wanted ->
                find(wanted)?.let { (cameraId, characteristics) ->
                    val cameraSelector = CameraSelector.Builder()
                        .addCameraFilter { infos -> infos.filter { Camera2CameraInfo.from(it).cameraId == cameraId } }
                        .build()
                    // hasCamera confirms the provider offers a camera with this id; otherwise this
                    // facing gives null.
                    if (cameraProvider.hasCamera(cameraSelector)) {
                        CameraFeaturesX(CameraFeatures2(wanted, characteristics), cameraSelector)
                    } else null
                }
            }
        }
    }
}
