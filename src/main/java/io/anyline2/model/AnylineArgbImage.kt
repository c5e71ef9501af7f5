package io.anyline2.model

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import io.anyline2.core.AnylineException
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.image.AnylineImage
import java.nio.Buffer
import java.nio.ByteBuffer

class AnylineArgbImage : AbstractAnylineImage {
    var originalBitmap: Bitmap? = null

    /**
     * Utility constructor that sets the [data], [isGrayOnly]
     * and [format] properties.
     * @param data                  The [data] this AnylineArgbImage is going to be
     * represented by
     * @param targetOrientation     The [targetOrientation] of the [AnylineArgbImage]
     */
    private constructor(data: ByteArray, targetOrientation: Int) {
        this.targetOrientation = targetOrientation
        this.data = data
        isGrayOnly = false
        format = ImageFormat.FLEX_RGBA_8888
    }

    /**
     * @param targetWidth           The target width after rotating should be applied based on [targetOrientation]
     * @param targetHeight          The target height after rotating should be applied based on [targetOrientation]
     * @param originalWidth         The original width should be the sensorated width before rotating
     * @param originalHeight        The original height should be the sensorated height before rotating
     * @param data                  Byte array of the image
     * @param targetOrientation     The orientation the image should be rotated to
     */
    constructor(
        targetWidth: Int,
        targetHeight: Int,
        originalWidth: Int,
        originalHeight: Int,
        data: ByteArray,
        targetOrientation: Int
    ) : this(data, targetOrientation) {
        // Sizes are stored as given. For 90 and 270, toAnylineImage swaps targetWidth and
        // targetHeight to find the buffer layout, so callers must pass them already swapped.
        this.targetWidth = targetWidth
        this.targetHeight = targetHeight
        this.originalWidth = originalWidth
        this.originalHeight = originalHeight
    }

    /**
     * @param bitmap                From [android.graphics.Bitmap] to AnylineArgbImage
     * @param targetOrientation     The [targetOrientation] the image should be rotated to.
     */
    constructor(bitmap: Bitmap, targetOrientation: Int) : this(
        bitmapToARGBByteArray(bitmap), targetOrientation
    ) {
        // The copy keeps later changes to, or recycling of, the caller's bitmap from affecting
        // clone.
        originalBitmap = bitmap.copy(bitmap.config, bitmap.isMutable)
        // For 90 and 270 the stored sizes are swapped, and toAnylineImage swaps them back. A
        // 640x480 bitmap at 90 stores targetWidth 480 and targetHeight 640.
        if (targetOrientation == 90 || targetOrientation == 270) {
            targetWidth = bitmap.height
            targetHeight = bitmap.width
            originalWidth = bitmap.height
            originalHeight = bitmap.width
        } else {
            targetWidth = bitmap.width
            targetHeight = bitmap.height
            originalWidth = bitmap.width
            originalHeight = bitmap.height
        }
    }

    @Throws(AnylineException::class)
    override fun toAnylineImage(): AnylineImage {
        val width: Int
        val height: Int
        // This restores the buffer's own layout. In the 90 example, width is 640 and height is
        // 480.
        if (targetOrientation == 90 || targetOrientation == 270) {
            width = targetHeight
            height = targetWidth
        } else {
            width = targetWidth
            height = targetHeight
        }
        // The stride assumes 4 bytes per pixel. A 640-wide buffer gives a 2560-byte stride.
        val rgbImage = AnylineImage(
            data,
            ColorFormat.RGBA,
            width,
            height,
            width * 4
        )
        // At 0 the buffer is returned unrotated.
        if (targetOrientation != 0) {
            rgbImage.rotate(targetOrientation)
        }
        return rgbImage
    }

    override fun clone(): AnylineArgbImage {
        // Every constructor sets data, so data!! cannot fail. A bitmap-backed image re-derives its
        // bytes from a fresh bitmap copy.
        return if (originalBitmap != null) {
            AnylineArgbImage(
                originalBitmap!!.copy(
                    originalBitmap!!.config,
                    originalBitmap!!.isMutable
                ), targetOrientation
            )
        } else {
            AnylineArgbImage(
                targetWidth,
                targetHeight,
                originalWidth,
                originalHeight,
                data!!.clone(),
                targetOrientation
            )
        }
    }

    companion object {
        /**
         * @param bitmap The [Bitmap] to convert.
         * @return The [data].
         */
        fun bitmapToARGBByteArray(bitmap: Bitmap): ByteArray {
            // byteCount covers every row's bytes. copyPixelsToBuffer throws if the buffer is
            // smaller.
            val byteBuffer = ByteBuffer.allocate(bitmap.byteCount)
            bitmap.copyPixelsToBuffer(byteBuffer)
            return byteBuffer.array()
        }

        /**
         * @param byteArray The `byte[]` to convert.
         * @param width     The width.
         * @param height    The height.
         * @return The [Bitmap] representation of [byteArray].
         */
        fun argbByteArrayToBitmap(byteArray: ByteArray, width: Int, height: Int): Bitmap {
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val byteBuffer = ByteBuffer.wrap(byteArray)
            (byteBuffer as Buffer).rewind()
            // byteArray must hold at least width*height*4 bytes, or the copy throws.
            bitmap.copyPixelsFromBuffer(byteBuffer)
            return bitmap
        }

        /**
         * Used to rotate a bitmap
         * @param source    The source bitmap
         * @param degrees   The angle to rotate the bitmap with
         * @return          The rotated bitmap
         */
        fun getRotatedBitmap(source: Bitmap, degrees: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            // With a 90-degree turn the result has width and height swapped. Filtering smooths
            // angles that are not multiples of 90.
            return Bitmap.createBitmap(
                source, 0, 0, source.width, source.height,
                matrix, true
            )
        }
    }
}
