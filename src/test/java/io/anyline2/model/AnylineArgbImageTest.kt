/*
 * Checks the ARGB image wrapper: turning a bitmap by its orientation, converting between bitmaps
 * and byte arrays, and cloning. The fixture is a 4 by 2 bitmap with red from x and green from y.
 * All eight pixels differ, so any pixel in the wrong place shows. The turned map gives each
 * pixel's expected spot after a clockwise turn of 0, 90, 180 or 270 degrees.
 */
package io.anyline2.model

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnylineArgbImageTest {

    private val bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).apply {
        for (x in 0 until 4) for (y in 0 until 2) setPixel(x, y, Color.rgb(x * 60, y * 100, 7))
    }

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /** Where a pixel (x, y) of the 4x2 bitmap lands after a clockwise turn. */
    private val turned = mapOf<Int, (Int, Int) -> Pair<Int, Int>>(
        0 to { x, y -> x to y },
        90 to { x, y -> 1 - y to x },
        180 to { x, y -> 3 - x to 1 - y },
        270 to { x, y -> y to 3 - x }
    )

    @Test
    fun bitmapImageTurnsItsPixelsByTheOrientation() {
        // The core reads the bitmap's bytes as RGBA, so the unturned image is the reference.
        val unturned = AnylineArgbImage(bitmap, 0).toAnylineImage().bitmap
        // Eight distinct colours confirm that every pixel survives the reference conversion.
        assertEquals(8, pixels(unturned).distinct().size)
        turned.forEach { (degrees, move) ->
            val image = AnylineArgbImage(bitmap, degrees).toAnylineImage().bitmap
            // At 90 or 270 degrees, width and height swap.
            val sideways = degrees % 180 != 0
            assertEquals(if (sideways) 2 else 4, image.width)
            assertEquals(if (sideways) 4 else 2, image.height)
            for (x in 0 until 4) for (y in 0 until 2) {
                // At 90 degrees, pixel (0,0) maps through (1 - y, x) to (1,0) of the 2 by 4
                // result.
                val (tx, ty) = move(x, y)
                assertEquals("$degrees at $x,$y", unturned.getPixel(x, y), image.getPixel(tx, ty))
            }
        }
    }

    @Test
    fun byteArrayImageAndClonesKeepThePixels() {
        val data = AnylineArgbImage.bitmapToARGBByteArray(bitmap)
        // Bitmap to bytes and back must give the same pixel ints.
        assertArrayEquals(pixels(bitmap), pixels(AnylineArgbImage.argbByteArrayToBitmap(data, 4, 2)))

        // At 90 the caller passes the sizes already swapped.
        val fromBytes = AnylineArgbImage(2, 4, 2, 4, data, 90)
        val expected = pixels(AnylineArgbImage(bitmap, 90).toAnylineImage().bitmap)
        assertArrayEquals(expected, pixels(fromBytes.toAnylineImage().bitmap))

        val clone = fromBytes.clone()
        // A clone owns a new byte array.
        assertNotSame(fromBytes.data, clone.data)
        assertArrayEquals(expected, pixels(clone.toAnylineImage().bitmap))

        val bitmapImage = AnylineArgbImage(bitmap, 90)
        // Erasing the source bitmap after construction leaves the clone with the old pixels, so
        // the image no longer depends on that bitmap once built.
        bitmap.eraseColor(Color.BLACK)
        assertArrayEquals(expected, pixels(bitmapImage.clone().toAnylineImage().bitmap))
    }

    @Test
    fun rotatedBitmapSwapsItsSides() {
        // Turning the 4 by 2 bitmap by 90 degrees swaps its sides to 2 by 4.
        val rotated = AnylineArgbImage.getRotatedBitmap(bitmap, 90f)
        assertEquals(2, rotated.width)
        assertEquals(4, rotated.height)
    }
}
