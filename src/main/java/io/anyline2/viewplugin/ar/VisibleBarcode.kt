/*
 * Wraps one barcode of a scan result as an overlay placed in image coordinates, together with its
 * bounding crop rectangle and a bitmap cropped on demand. fromBarcodeResult turns each barcode's
 * flat coordinate array into four corners and a square. Each instance adds one to a per-image
 * count in a companion map. finalize subtracts one again and deletes the core image once no
 * instance holds it.
 */
package io.anyline2.viewplugin.ar

import android.graphics.Bitmap
import io.anyline.plugin.result.Barcode
import io.anyline.plugin.result.BarcodeResult
import io.anyline.plugin.result.CropRect
import io.anyline2.ScanResult
import io.anyline2.image.AnylineImage
import io.anyline2.model.ALPoint
import io.anyline2.model.ALSquare

class VisibleBarcode(
    val value: String, val barcode: Barcode,
    coordinates: ALSquare,
    private val scanResult: ScanResult
) : BaseVisibleOverlay(
    value,
    coordinates,
    OverlayReference.Image
) {
    /**
     * Bounding rectangle of the corners, used both to check and to crop.
     */
    val imageRect: CropRect = CropRect().apply {
        val outerRect = coordinates.getOuterRect()
        x = outerRect.x
        y = outerRect.y
        width = outerRect.getWidth()
        height = outerRect.getHeight()
    }

    val barcodeImage: Bitmap?
        get() {
            // Crops only when the origin is non-negative and the size is positive after truncation
            // to Int; a width of 0.6 truncates to 0 and gives null. Each read crops again.
            return if (imageRect.x.toInt() >= 0 && imageRect.y.toInt() >= 0 && imageRect.width.toInt() > 0 && imageRect.height.toInt() > 0 ) {
                scanResult.image.crop(imageRect).bitmap
            }
            else null
        }

    init {
        // The count map is shared by all instances and may be touched from the finalizer thread,
        // hence the lock.
        synchronized(holders) { holders[scanResult.image] = (holders[scanResult.image] ?: 0) + 1 }
    }

    /**
     * Every barcode of a result shares its image, so only the last of them collected frees it.
     */
    protected fun finalize() {
        synchronized(holders) {
            // init always adds an entry for this image first, so getValue finds one here.
            val left = holders.getValue(scanResult.image) - 1
            if (left > 0) {
                holders[scanResult.image] = left
            } else {
                holders.remove(scanResult.image)
                scanResult.image.coreImage.delete()
            }
        }
    }

    companion object {
        private val holders = HashMap<AnylineImage, Int>()

        fun fromBarcodeResult(scanResult: ScanResult, barcodeResult: BarcodeResult): List<VisibleBarcode> {
            return barcodeResult.barcodes.map { barcode ->
                val corners = listOf(
                    ALPoint(0, 0),
                    ALPoint(0, 0),
                    ALPoint(0, 0),
                    ALPoint(0, 0)
                )
                // Coordinates are read as x,y pairs: [10,20,30,40,...] sets corner 0 to (10,20)
                // and corner 1 to (30,40). With fewer than eight values, the later corners stay at
                // (0,0).
                for (i in 0 until barcode.coordinates.size step 2) {
                    val corner = corners[i / 2]
                    corner.x = (barcode.coordinates[i] as Number).toInt()
                    corner.y = (barcode.coordinates[i + 1] as Number).toInt()
                }
                // Corners 2 and 3 swap places when the square is built, and the instance keeps the
                // square returned by withOrderedCoordinates.
                val newSquare = ALSquare(
                    corners[0],
                    corners[1],
                    corners[3],
                    corners[2]
                )

                VisibleBarcode(
                    barcode.value,
                    barcode,
                    newSquare.withOrderedCoordinates(),
                    scanResult)
            }
        }
    }
}
