/*
 * Turns a scan result into an exported result holding its plugin result, image container and
 * parameters. A non-null saved entry writes the image, cutout and optional face bitmaps to files
 * through saveBitmap. A non-null encoded entry embeds them as Base64 text instead, and both may
 * run in one call. Both paths use the format and quality from the image parameters, and
 * fromBase64StringToBitmap reverses the encoding.
 */
package io.anyline2.sdk.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import io.anyline.plugin.result.ExportedScanResult
import io.anyline.plugin.result.ExportedScanResultImageContainer
import io.anyline.plugin.result.ExportedScanResultImageParameters
import io.anyline.plugin.result.ExportedScanResultImages
import io.anyline2.ScanResult
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * The container's saved and encoded objects are changed in place: they receive the file names or
 * strings, so the caller's container shows these changes too.
 */
fun ScanResult.convertToExportedScanResult(
    imageContainer: ExportedScanResultImageContainer,
    imageParameters: ExportedScanResultImageParameters
):
        ExportedScanResult {

    val result = ExportedScanResult()

    /** Set PluginResult */
    result.pluginResult = this.pluginResult

    /** Set ImageContainer */
    result.imageContainer = imageContainer

    /** Set ImageParameters */
    result.imageParameters = imageParameters

    /** Set File Saved ScanResult */
    if (imageContainer.saved != null) {
        val saved = imageContainer.saved
        val savedImages = ExportedScanResultImages()

        // One suffix is shared by all files from this call, so with timestamp 1234 and JPG the
        // names are image1234.jpg, cutoutImage1234.jpg and faceImage1234.jpg.
        val suffix = "${System.currentTimeMillis()}${imageParameters.fileExtension}"

        /**
         *  Save file and set saved file name.
         */
        val imageFileName = "image$suffix"
        // The directory and file name are joined by plain concatenation, so path must end with a
        // separator: path /scans/ gives /scans/image1234.png. Only the file name is stored in the
        // result.
        val fullImageFilePath = saved!!.path + imageFileName

        val imageFile = File(fullImageFilePath)
        saveBitmap(
            bitmap = image.bitmap,
            destFile = imageFile,
            format = imageParameters.bitmapCompressFormat,
            imageQuality = imageParameters.quality.toInt()
        )

        //Set image file name
        savedImages.image = imageFileName

        val cutoutImageFileName = "cutoutImage$suffix"
        val fullCutoutImageFilePath = saved.path + cutoutImageFileName

        val cutoutImageFile = File(fullCutoutImageFilePath)
        saveBitmap(
            bitmap = cutoutImage.bitmap,
            destFile = cutoutImageFile,
            format = imageParameters.bitmapCompressFormat,
            imageQuality = imageParameters.quality.toInt()
        )

        //Set cutoutImage file name
        savedImages.cutoutImage = cutoutImageFileName

        // The face image is optional; when it is null no file is written and the faceImage name
        // stays unset.
        faceImage?.let { faceImage ->
            val faceImageFileName = "faceImage$suffix"
            val fullFaceImageFilePath = saved.path + faceImageFileName

            val faceImageFile = File(fullFaceImageFilePath)
            saveBitmap(
                bitmap = faceImage.bitmap,
                destFile = faceImageFile,
                format = imageParameters.bitmapCompressFormat,
                imageQuality = imageParameters.quality.toInt()
            )

            //Save faceImage if available
            savedImages.faceImage = faceImageFileName
        }

        /** Set ExportedScanResultImages to SavedScanResult */
        saved.images = savedImages
    }

    /**  Set Base64 Encoded ScanResult */
    if (imageContainer.encoded != null) {
        val encoded = imageContainer.encoded
        val encodedImages = ExportedScanResultImages()

        /** Get Base64 Encoded String from image 1  */
        val byteArrayOutputStream = ByteArrayOutputStream()

        // Each bitmap is compressed into its own new buffer, so the encoded strings never mix
        // bytes from different images.
        image.bitmap.compress(
            imageParameters.bitmapCompressFormat,
            imageParameters.quality.toInt(),
            byteArrayOutputStream
        )

        // Base64.DEFAULT wraps long output with line breaks, and fromBase64StringToBitmap decodes
        // with the same flag.
        encodedImages.image =
            Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)

        /** Get Base64 Encoded String from cutoutImage */
        val cutoutImageByteArrayOutputStream = ByteArrayOutputStream()

        cutoutImage.bitmap.compress(
            imageParameters.bitmapCompressFormat, imageParameters.quality
                .toInt(), cutoutImageByteArrayOutputStream
        )

        encodedImages.cutoutImage = Base64.encodeToString(
            cutoutImageByteArrayOutputStream.toByteArray(),
            Base64.DEFAULT
        )

        /** Get Base64 Encoded String from  faceImage */
        faceImage?.let { faceImage ->
            val faceImageToByteArrayOutputStream = ByteArrayOutputStream()

            faceImage.bitmap.compress(
                imageParameters.bitmapCompressFormat, imageParameters.quality
                    .toInt(), faceImageToByteArrayOutputStream
            )

            encodedImages.faceImage = Base64.encodeToString(
                faceImageToByteArrayOutputStream.toByteArray(),
                Base64.DEFAULT
            )
        }

        /** Set ExportedScanResultImages */
        encoded!!.images = encodedImages
    }
    return result
}

/**
 * Convert a Base64 encoded byte string to a bitmap
 * @param base64Str String starting with '/9j/4AAQSkZJRgABAQAAAQABAAD/2w' or similar
 * @return The decoded Bitmap.
 */
fun fromBase64StringToBitmap(base64Str: String): Bitmap {
    val decodedByte =
        Base64.decode(base64Str, Base64.DEFAULT)
    // If the bytes are not a decodable image, decodeByteArray gives null, and the non-null return
    // type makes this line throw.
    return BitmapFactory
        .decodeByteArray(decodedByte, 0, decodedByte.size)
}

private fun saveBitmap(
    destFile: File,
    bitmap: Bitmap,
    format: Bitmap.CompressFormat,
    imageQuality: Int
) {
    // use closes the stream even if compress throws, and an existing file at destFile is
    // overwritten.
    FileOutputStream(destFile).use {
        bitmap.compress(format, imageQuality, it)
        it.flush()
    }
}
