/*
 * A width and height pair, landscape for camera sizes; toSizeUsingDeviceOrientation swaps them in
 * portrait, so 1280x720 becomes 720x1280.
 */
package io.anyline2.camera

import android.content.Context
import android.util.Size
import io.anyline2.util.DimensUtil

class CameraSize(val width: Int, val height: Int) {

    /** A null size gives 0x0. */
    constructor(size: Size?) : this(size?.width ?: 0, size?.height ?: 0)

    constructor(cameraSize: CameraSize) : this(cameraSize.width, cameraSize.height)

    /** The size with its sides swapped when the device is in portrait. */
    fun toSizeUsingDeviceOrientation(context: Context): Size =
        if (DimensUtil.isOrientationPortrait(context)) Size(height, width) else Size(width, height)
}
