/*
 * Wraps a core image so that callers can rotate it, crop it and turn it into a Bitmap. The second
 * constructor builds the core image from raw bytes.
 */
package io.anyline2.image

import android.graphics.Bitmap
import io.anyline.plugin.result.CropRect
import io.anyline2.core.AnylineException
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.core.AnylineImage as CoreImage

/**
 * An image of the SDK over the core's image, which holds its pixels.
 */
class AnylineImage(val coreImage: CoreImage) {

    @Throws(AnylineException::class)
    constructor(data: ByteArray?, colorFormat: ColorFormat, width: Int, height: Int, stride: Int) :
            this(CoreImage(data, colorFormat, width, height, stride))

    /** Turns this image clockwise, in place. */
    @Throws(AnylineException::class)
    fun rotate(degrees: Int): AnylineImage {
        // Mutates the wrapped core image and returns this, so every holder of this wrapper sees
        // the turn.
        coreImage.rotate(degrees)
        return this
    }

    @Throws(AnylineException::class)
    fun crop(cropRect: CropRect): AnylineImage =
        AnylineImage(coreImage.crop(cropRect.x, cropRect.y, cropRect.width, cropRect.height))

    /**
     * Builds a new ARGB_8888 Bitmap from the core image's pixels on every read, so keep the result
     * rather than reading it twice.
     */
    val bitmap: Bitmap
        get() = Bitmap.createBitmap(coreImage.pixels, coreImage.width, coreImage.height, Bitmap.Config.ARGB_8888)
}
