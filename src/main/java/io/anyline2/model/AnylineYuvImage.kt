/*
 * Copies a region of a camera frame into a packed byte array when built, so the data no longer
 * depends on the Image's buffers, and turns it into a core image on demand. The public constructor
 * takes the size wanted after rotation and copies the matching unrotated region. toAnylineImage
 * builds the core image in the frame's own layout, then rotates it by the stored orientation.
 */
package io.anyline2.model

import android.graphics.ImageFormat
import android.media.Image
import io.anyline2.core.AnylineException
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.image.AnylineImage

/**
 * An image from a YUV_420_888 [Image]: its luminance plane, and unless gray only, its chroma as
 * NV21 (interleaved V and U bytes for each 2x2 block).
 */
class AnylineYuvImage : AbstractAnylineImage {

    private constructor(
        targetWidth: Int,
        targetHeight: Int,
        originalWidth: Int,
        originalHeight: Int,
        data: ByteArray,
        targetOrientation: Int,
        isGrayOnly: Boolean
    ) {
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        this.originalWidth = originalWidth
        this.originalHeight = originalHeight
        this.data = data
        this.targetOrientation = targetOrientation
        this.isGrayOnly = isGrayOnly
        // Y8 for luminance only, else NV21, matching the layout copyPlanes writes.
        format = if (isGrayOnly) ImageFormat.Y8 else ImageFormat.NV21
    }

    /**
     * @param width     The width after rotating by [rotation], as in [AnylineArgbImage]
     * @param height    The height after rotating by [rotation]
     */
    constructor(
        image: Image,
        rotation: Int,
        startX: Int,
        startY: Int,
        width: Int,
        height: Int,
        isGrayOnly: Boolean
    ) : this(width, height, image.width, image.height, copyPlanes(image, startX, startY,
        if (rotation == 90 || rotation == 270) height else width,
        if (rotation == 90 || rotation == 270) width else height, isGrayOnly), rotation, isGrayOnly)

    /**
     * Recover the unrotated size the buffer was copied with: for 90 or 270, a 480x640 target means
     * a 640x480 buffer.
     */
    private val bufferWidth get() = if (targetOrientation == 90 || targetOrientation == 270) targetHeight else targetWidth
    private val bufferHeight get() = if (targetOrientation == 90 || targetOrientation == 270) targetWidth else targetHeight

    @Throws(AnylineException::class)
    override fun toAnylineImage(): AnylineImage {
        // Stride equals the buffer width because copyPlanes packs rows with no padding.
        val image = AnylineImage(
            data,
            if (isGrayOnly) ColorFormat.GRAY else ColorFormat.NV21,
            bufferWidth,
            bufferHeight,
            bufferWidth
        )
        // Rotation 0 skips the core call; any other value turns the image clockwise so that its
        // size becomes the target size.
        if (targetOrientation != 0) {
            image.rotate(targetOrientation)
        }
        return image
    }

    /**
     * Deep-copies the pixel bytes, so the clone and this image change independently; data must not
     * be null.
     */
    override fun clone(): AnylineYuvImage = AnylineYuvImage(
        targetWidth, targetHeight, originalWidth, originalHeight, data!!.clone(), targetOrientation, isGrayOnly
    )

    companion object {
        /**
         * Copies the region of [width] x [height] at [startX], [startY] in the image's own layout,
         * following each plane's row and pixel strides.
         */
        private fun copyPlanes(image: Image, startX: Int, startY: Int, width: Int, height: Int, isGrayOnly: Boolean): ByteArray {
            val planes = image.planes
            // Luminance takes width x height bytes, and chroma takes width bytes for each pair of
            // rows, rounded up. For 640x480 that is 307200 + 153600 = 460800.
            val data = ByteArray(if (isGrayOnly) width * height else width * height + width * ((height + 1) / 2))
            val y = planes[0]
            for (row in 0 until height) {
                for (col in 0 until width) {
                    // Reads by absolute index following the row and pixel strides, so padded rows
                    // and interleaved planes work, and the buffer's position is left unchanged.
                    data[row * width + col] = y.buffer.get((startY + row) * y.rowStride + (startX + col) * y.pixelStride)
                }
            }
            if (!isGrayOnly) {
                val u = planes[1]
                val v = planes[2]
                // Chroma is half resolution on both axes, so source rows and columns start at
                // startY/2 and startX/2. Each 2x2 block writes V then U side by side.
                for (row in 0 until (height + 1) / 2) {
                    for (col in 0 until width / 2) {
                        val index = width * height + row * width + col * 2
                        data[index] = v.buffer.get((startY / 2 + row) * v.rowStride + (startX / 2 + col) * v.pixelStride)
                        data[index + 1] = u.buffer.get((startY / 2 + row) * u.rowStride + (startX / 2 + col) * u.pixelStride)
                    }
                }
            }
            return data
        }
    }
}
