/*
 * Checks VisibleBarcode.fromBarcodeResult on two barcodes: corners come back ordered clockwise
 * from the top left, and the rect is their bounding box. A crop is cut from the result's image,
 * but a rect reaching outside the image gives none. The barcodes share that image, and it stays
 * usable until both have been finalized.
 */
package io.anyline2.viewplugin.ar

import android.graphics.Bitmap
import io.anyline.plugin.result.Barcode
import io.anyline.plugin.result.BarcodeResult
import io.anyline.plugin.result.PluginResult
import io.anyline2.ScanResult
import io.anyline2.core.AnylineException
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.image.AnylineImage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VisibleBarcodeTest {

    private fun pixels(bitmap: Bitmap, x: Int, y: Int, width: Int, height: Int) = IntArray(width * height).also {
        bitmap.getPixels(it, 0, width, x, y, width, height)
    }

    @Test
    fun barcodesGetOrderedCornersRectAndCrop() {
        // The stride of 240 is 60 * 4, so rows have no padding.
        val image = AnylineImage(ByteArray(60 * 70 * 4) { (it * 31).toByte() }, ColorFormat.RGBA, 60, 70, 240)
        val barcodeResult = BarcodeResult().apply {
            barcodes = listOf(
                Barcode().apply { value = "A"; coordinates = listOf(50, 60, 10, 20, 50.0, 20, 10, 60) },
                Barcode().apply { value = "B"; coordinates = listOf(-3, 5, 8, 5, 8, 9, -3, 9) }
            )
        }
        val scanResult = ScanResult(PluginResult().apply { this.barcodeResult = barcodeResult }, image, image)

        val (first, second) = VisibleBarcode.fromBarcodeResult(scanResult, barcodeResult)
        assertEquals("A", first.value)
        assertEquals(listOf(10 to 20, 50 to 20, 50 to 60, 10 to 60), first.coordinates.points.map { it.x to it.y })
        // x runs 10..50 and y runs 20..60, which gives 10, 20, 40 by 40.
        assertEquals(listOf(10, 20, 40, 40), with(first.imageRect) { listOf(x, y, width, height) })
        val crop = first.barcodeImage!!
        assertEquals(40, crop.width)
        assertArrayEquals(pixels(image.bitmap, 10, 20, 40, 40), pixels(crop, 0, 0, 40, 40))

        // B spans x -3..8 and y 5..9, giving width 11 and height 4; the rect is kept even though
        // it starts left of the image.
        assertEquals(listOf(-3, 5, 11, 4), with(second.imageRect) { listOf(x, y, width, height) })
        assertNull(second.barcodeImage)

        // Both share the result's image: the first one collected leaves it to the other.
        val finalize = VisibleBarcode::class.java.getDeclaredMethod("finalize").apply { isAccessible = true }
        finalize.invoke(second)
        assertEquals(40, first.barcodeImage!!.width)
        finalize.invoke(first)
        // Once both are finalized, reading the crop throws AnylineException.
        assertThrows(AnylineException::class.java) { first.barcodeImage }
    }
}
