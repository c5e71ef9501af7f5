/*
 * Checks, under Robolectric, how convertToExportedScanResult exports a scan result's three images.
 * When the container holds a saved target, they are written as files into a temporary folder. When
 * it holds an encoded target, they come back as base64 strings. The shared scanResult carries
 * three small RGBA images of different sizes and byte patterns, so a swapped or mislabelled image
 * fails the width or pixel checks.
 */
package io.anyline2.sdk.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.anyline.plugin.result.ExportedScanResultImageContainer
import io.anyline.plugin.result.ExportedScanResultImageParameters
import io.anyline.plugin.result.ExportedScanResultImageParameters.ExportedScanResultImageFormat
import io.anyline.plugin.result.PluginResult
import io.anyline2.ScanResult
import io.anyline2.core.AnylineImage.ColorFormat
import io.anyline2.image.AnylineImage
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanResultExtensionTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Every fourth byte is alpha and is -1 (0xFF), so every pixel is opaque; the other bytes are
     * index times seed cut to a byte. E.g. image(3, 2, 7) has 24 bytes and a row stride of 12,
     * byte 1 is 7 and byte 5 is 35.
     */
    private fun image(width: Int, height: Int, seed: Int) = AnylineImage(
        ByteArray(width * height * 4) { if (it % 4 == 3) -1 else (it * seed).toByte() },
        ColorFormat.RGBA, width, height, width * 4
    )

    private fun pixels(bitmap: Bitmap) = IntArray(bitmap.width * bitmap.height).also {
        bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    }

    /**
     * Sizes and seeds differ, so a swapped image fails the width or pixel check.
     */
    private val scanResult = ScanResult(PluginResult(), image(3, 2, 7), image(2, 2, 13), image(2, 1, 5))

    private fun parameters(format: ExportedScanResultImageFormat?) =
        ExportedScanResultImageParameters().apply { this.format = format; quality = 90.0 }

    @Test
    fun savedFilesCarryTheFormatTheirNameTells() {
        val pngMagic = listOf(0x89.toByte(), 'P'.code.toByte())
        val jpgMagic = listOf(0xFF.toByte(), 0xD8.toByte())
        // A null format must fall back to PNG.
        listOf(ExportedScanResultImageFormat.PNG to ".png", ExportedScanResultImageFormat.JPG to ".jpg", null to ".png")
            .forEach { (format, extension) ->
                val saved = ExportedScanResultImageContainer.Saved().apply { path = folder.root.path + File.separator }
                // Files are read at saved.path + name, joined by plain concatenation, so the path
                // must end with a separator.
                val container = ExportedScanResultImageContainer().apply { this.saved = saved }
                val exported = scanResult.convertToExportedScanResult(container, parameters(format))
                assertSame(scanResult.pluginResult, exported.pluginResult)
                assertNull(container.encoded)

                val names = listOf(saved.images.image, saved.images.cutoutImage, saved.images.faceImage)
                // faceImage is set on the shared result, so the !! holds.
                listOf("image", "cutoutImage", "faceImage").zip(names).zip(listOf(scanResult.image, scanResult.cutoutImage, scanResult.faceImage!!))
                    .forEach { (namePair, image) ->
                        val (prefix, name) = namePair
                        assertTrue(name, name.startsWith(prefix) && name.endsWith(extension))
                        val bytes = File(saved.path + name).readBytes()
                        // The first bytes prove that the content matches the name: a PNG starts
                        // with 0x89 'P', a JPEG with 0xFF 0xD8.
                        assertEquals(if (extension == ".png") pngMagic else jpgMagic, bytes.take(2))
                        val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        assertEquals(image.bitmap.width, decoded.width)
                        // JPEG is lossy, so exact pixels are compared for PNG alone.
                        if (extension == ".png") assertArrayEquals(pixels(image.bitmap), pixels(decoded))
                    }
            }
    }

    @Test
    fun encodedImagesDecodeBackAndNoFaceLeavesItUnset() {
        // Without a fourth argument, this result has no face image.
        val withoutFace = ScanResult(scanResult.pluginResult, scanResult.image, scanResult.cutoutImage)
        val container = ExportedScanResultImageContainer().apply { encoded = ExportedScanResultImageContainer.Encoded() }
        withoutFace.convertToExportedScanResult(container, parameters(ExportedScanResultImageFormat.PNG))

        // PNG is lossless, so the decoded pixels must equal the source bitmaps exactly.
        val images = container.encoded.images
        assertArrayEquals(pixels(scanResult.image.bitmap), pixels(fromBase64StringToBitmap(images.image)))
        assertArrayEquals(pixels(scanResult.cutoutImage.bitmap), pixels(fromBase64StringToBitmap(images.cutoutImage)))
        assertNull(images.faceImage)
        // Only the encoded target was set, so saved must stay null.
        assertNull(container.saved)
    }
}
