package io.anyline2

import io.anyline.plugin.result.PluginResult
import io.anyline2.image.AnylineImage

/**
 * What a scan gives: the plugin's result, the frame, the cutout of it and, where the plugin finds
 * one, a face.
 */
class ScanResult @JvmOverloads constructor(
    val pluginResult: PluginResult,
    val image: AnylineImage,
    val cutoutImage: AnylineImage,
    val faceImage: AnylineImage? = null
)
