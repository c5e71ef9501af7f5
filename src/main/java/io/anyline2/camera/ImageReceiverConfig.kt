/*
 * Wraps the wanted frame format, reached through format(), with a flag for CameraX frames.
 */
package io.anyline2.camera

/**
 * The image format a receiver wants, and whether the frames come from CameraX.
 */
class ImageReceiverConfig(private val format: ImageReceiverConfigFormat, val isCameraX: Boolean) {
    fun format(): ImageReceiverConfigFormat = format
}
