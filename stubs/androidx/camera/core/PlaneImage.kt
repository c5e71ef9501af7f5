/*
 * Part of the CameraX stand-in (see CameraXCore.kt): a small android.media.Image over byte planes,
 * the frame that a caller hands to ProcessCameraProvider.deliverFrame in place of a camera device.
 */
package androidx.camera.core

import android.media.Image
import java.nio.ByteBuffer

class PlaneImage(
    private val format: Int,
    private val width: Int,
    private val height: Int,
    private val planes: Array<Plane>
) : Image() {

    class Plane(private val bytes: ByteArray, private val rowStride: Int, private val pixelStride: Int) : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
    }

    override fun getFormat() = format
    override fun getWidth() = width
    override fun getHeight() = height
    override fun getTimestamp() = 0L
    override fun getTransform() = 0
    override fun getScalingMode() = 0
    override fun getPlanes(): Array<Image.Plane> = arrayOf(*planes)
    /**
     * Unlike a camera Image, whose methods throw IllegalStateException once it is closed, the
     * planes here stay readable after close.
     */
    override fun close() {
        // The bytes are the caller's: nothing to free.
    }
}
