package io.anyline2.sdk.extension

import io.anyline.plugin.config.CameraConfig
import io.anyline2.camera.CameraFeatures.LensFacing
import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.di.uifeedback.PojoAdapterProvider
import java.util.EnumSet
import java.util.Locale
import kotlin.math.ceil
import org.json.JSONObject

/**
 * Helper function to parse String set to captureResolution in Anyline JSON config as Int. If it ends in 'p' it is removed. String '4K' is treated as '2160'.
 */
private fun CameraConfig.parseCaptureResolution(): Int? {
    // Only one trailing 'p' is stripped, case-insensitively, so "1080P" gives 1080. "4K" is the
    // only named size and maps to 2160.
    var resolution = this.captureResolution
    var resolutionInt: Int? = null
    if (resolution != null) {
        if (resolution.lowercase(Locale.getDefault()).endsWith("p")) {
            /** Remove trailing 'p' from resolution */
            resolution = resolution.substring(0, resolution.length - 1)
        } else if (resolution.lowercase(Locale.getDefault()) == "4k") {
            resolution = "2160"
        }
        try {
            // Input such as "p" (empty after stripping) or "4K5" fails here. It is rethrown as
            // IllegalArgumentException carrying the stripped value.
            resolutionInt = resolution.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("captureResolution is formatted badly should be something like 4K, 1080 or 1080p, but is $resolution")
        }
    }
    return resolutionInt
}

/**
 * Helper function to parse String set to pictureResolution in Anyline JSON config as Int. If it ends in 'p' it is removed. String '4K' is treated as '2160'.
 */
private fun CameraConfig.parsePictureResolution(): Int? {
    // Same parsing rules as parseCaptureResolution, applied to pictureResolution.
    var resolution = this.pictureResolution
    var resolutionInt: Int? = null
    if (resolution != null) {
        if (resolution.lowercase(Locale.getDefault()).endsWith("p")) {
            /** Remove trailing 'p' from resolution */
            resolution = resolution.substring(0, resolution.length - 1)
        } else if (resolution.lowercase(Locale.getDefault()) == "4k") {
            resolution = "2160"
        }
        try {
            resolutionInt = resolution.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException("pictureResolution is formatted badly should be something like 4K, 1080 or 1080p, but is $resolution")
        }
    }
    return resolutionInt
}

/**
 * The preferred preview resolution in pixels. Parsed from [CameraConfig.captureResolution].
 * If captureResolution is not specified this defaults to 720.
 */
internal fun CameraConfig.preferredPreviewWidth(): Int {
    val resolutionInt = parseCaptureResolution()
    // The parsed value is used directly as the width, e.g. "1080p" gives 1080.
    return resolutionInt ?: 720
}

/**
 * The preferred preview resolution in pixels. Parsed from [CameraConfig.captureResolution].
 * If captureResolution is not specified this defaults to 1280.
 */
internal fun CameraConfig.preferredPreviewHeight(): Int {
    val resolutionInt = parseCaptureResolution()
    return if (resolutionInt != null) {
        // Height follows a 16:9 ratio, rounded up. For example 720 gives 1280, 1080 gives 1920,
        // 2160 gives 3840, and 1000 gives ceil(1777.8) = 1778.
        ceil((resolutionInt * 16 / 9f).toDouble()).toInt()
    } else {
        1280
    }
}

/**
 * The preferred picture resolution in pixels. Parsed from [CameraConfig.pictureResolution].
 * If pictureResolution is not specified this defaults to 0.
 */
fun CameraConfig.preferredPictureWidth(): Int {
    val resolutionInt = parsePictureResolution()
    // A result of 0 means no picture resolution was requested.
    return resolutionInt ?: 0
}

/**
 * The preferred picture resolution in pixels. Parsed from [CameraConfig.pictureResolution].
 * If pictureResolution is not specified this defaults to 0.
 */
fun CameraConfig.preferredPictureHeight(): Int {
    val resolutionInt = parsePictureResolution()
    return if (resolutionInt != null) {
        // Same 16:9 rule as the preview height, so "4K" gives 3840. A result of 0 means not
        // requested.
        ceil((resolutionInt * 16 / 9f).toDouble()).toInt()
    } else {
        0
    }
}

/**
 * The preferred initial camera and default value if [CameraConfig.defaultCamera] is null.
 */
internal fun CameraConfig.defaultLensFacing(): LensFacing {
    val defaultCamera = this.defaultCamera
    return if (defaultCamera != null) {
        try {
            // valueOf matches enum names exactly, so the string is uppercased first. An unknown
            // name is rethrown with the accepted values listed.
            LensFacing.valueOf(defaultCamera.uppercase(Locale.getDefault()))
        } catch (e: IllegalArgumentException) {
            throw IllegalArgumentException("defaultCamera can be one of BACK, FRONT, EXTERNAL or TELE but is $defaultCamera")
        }
    } else {
        LensFacing.BACK
    }
}

/**
 * Whether the user should be able to zoom using the touch gesture. <code>false</code> by default.
 * Parsed from [CameraConfig.zoomGesture].
 */
internal fun CameraConfig.isZoomGestureEnabled(): Boolean = this.zoomGesture ?: false


/**
 * The focal length of the initial camera.
 * Parsed from [CameraConfig.focalLength].
 */
internal fun CameraConfig.focalLength(): Double = this.focalLength ?: 0.0


/**
 * The desired initial zoom ratio.
 * Parsed from [CameraConfig.zoomRatio].
 */
internal fun CameraConfig.zoomRatio(): Double = this.zoomRatio ?: 0.0


/**
 * The maximum zoom ratio to which the camera can be zoomed.
 * Parsed from [CameraConfig.maxZoomRatio].
 * Defaults to 0 as this parameter is optional.
 */
internal fun CameraConfig.maxZoomRatio(): Double = this.maxZoomRatio ?: 0.0


/**
 * The maximum focal length at which the camera can be zoomed.
 * Parsed from [CameraConfig.maxFocalLength].
 * Defaults to 0 as this parameter is optional.
 */
internal fun CameraConfig.maxFocalLength(): Double = this.maxFocalLength ?: 0.0


/**
 * Fallback for [lensFacing][CameraConfig.defaultCamera] if the requested camera is not available on the phone.
 * Parsed from [CameraConfig.fallbackCameras]; defaults to BACK if none are set.
 */
internal fun CameraConfig.fallbackLensFacings(): EnumSet<LensFacing> {
    val fallbackCameras = this.fallbackCameras
    // An empty list is treated like null and yields only BACK.
    return if (fallbackCameras != null && fallbackCameras.isNotEmpty()) {
        val fallbackLensFacings = ArrayList<LensFacing>()
        for (i in 0 until fallbackCameras.size) {
            val lensFacingString = fallbackCameras[i]
            // Null entries are skipped rather than rejected.
            if (lensFacingString != null) {
                try {
                    fallbackLensFacings.add(LensFacing.valueOf(lensFacingString.uppercase(Locale.getDefault())))
                } catch (e: IllegalArgumentException) {
                    throw IllegalArgumentException("fallbackCameras elements can be one of BACK, FRONT, EXTERNAL or TELE but is $lensFacingString")
                }
            }
        }
        // Duplicates collapse, and the set iterates in LensFacing declaration order, not in config
        // order.
        EnumSet.copyOf(fallbackLensFacings)
    } else {
        EnumSet.of(LensFacing.BACK)
    }
}

/**
 * Returns <code>true</code> if the capture resolution is 4K or higher, or if the default lens facing is TELE
 * and TELE is among the fallback lens facings.
 * Defaults are <code>false</code>.
 */
internal fun CameraConfig?.isCameraXRequired(): Boolean {
    // A null config or unset captureResolution means false. In that case a TELE default alone
    // never selects CameraX. A malformed resolution still throws here.
    val resolution = this?.parseCaptureResolution() ?: return false
    // 2160 is the value "4K" parses to, so "4K", "2160p" and anything larger need CameraX.
    return if (resolution < 2160) {
        /** If resolution is not 4K then use regular camera lens (e.g. back camera) only if TELE was not requested. */
        if (defaultLensFacing() == LensFacing.TELE) {
            val fallbackCameras = fallbackLensFacings()
            if (fallbackCameras.isNotEmpty()) {
                /** If fallback lens facings exist, determine using those */
                fallbackCameras.contains(LensFacing.TELE)
            } else {
                /** If there are no fallback lens facings, do not use CameraX */
                false
            }
        } else {
            /** If 4K is not required and TELE is not requested, do not use CameraX */
            false
        }
    } else {
        /** If 4K is required, use CameraX */
        true
    }
}

/**
 * Goes through the JSON string form, so the result depends only on what the adapter reads. It is
 * null when the adapter yields null.
 */
fun getCameraConfigFromJsonObject(jsonConfig: JSONObject): CameraConfig? =
    PojoAdapterProvider.adapter<CameraConfig>(JsonPojoProviderImpl)
        .fromJson(jsonConfig.toString())


/**
 * Serialised with the same adapter used for parsing, so the object round-trips through
 * getCameraConfigFromJsonObject.
 */
fun CameraConfig.toJsonObject(): JSONObject {
    return JSONObject(
        PojoAdapterProvider.adapter<CameraConfig>(JsonPojoProviderImpl).toJson(this)
    )
}
