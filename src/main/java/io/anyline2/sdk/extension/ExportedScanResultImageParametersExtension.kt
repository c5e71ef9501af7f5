/*
 * Maps the optional format in the export parameters to Android's compression format and to the
 * matching file extension, so encoder and file name agree; a missing format means PNG in both.
 */
package io.anyline2.sdk.extension

import android.graphics.Bitmap
import io.anyline.plugin.result.ExportedScanResultImageParameters

internal val ExportedScanResultImageParameters.bitmapCompressFormat: Bitmap.CompressFormat
    get() {
        val format = this.format ?: return Bitmap.CompressFormat.PNG
        // This when expression must cover every enum value, so adding a format forces an update
        // here.
        return when (format) {
            ExportedScanResultImageParameters.ExportedScanResultImageFormat.PNG -> Bitmap.CompressFormat.PNG
            ExportedScanResultImageParameters.ExportedScanResultImageFormat.JPG -> Bitmap.CompressFormat.JPEG
        }
    }

internal val ExportedScanResultImageParameters.fileExtension: String
    get() {
        val format = this.format ?: return ".png"
        return when (format) {
            ExportedScanResultImageParameters.ExportedScanResultImageFormat.PNG -> ".png"
            ExportedScanResultImageParameters.ExportedScanResultImageFormat.JPG -> ".jpg"
        }
    }
