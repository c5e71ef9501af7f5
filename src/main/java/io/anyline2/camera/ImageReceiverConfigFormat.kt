/*
 * Closed set of frame formats: YUV, optionally luminance only, or RGB.
 */
package io.anyline2.camera

sealed class ImageReceiverConfigFormat {
    data class YUV(val isGrayOnly: Boolean) : ImageReceiverConfigFormat()
    object RGB : ImageReceiverConfigFormat()
}
