/*
 * Part of the CameraX stand-in (see androidx/camera/core/CameraXCore.kt): the preview's view. It
 * draws nothing; it turns view positions into metering points.
 */
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.MeteringPointFactory
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    val surfaceProvider = object : Preview.SurfaceProvider {}

    val meteringPointFactory: MeteringPointFactory
        get() = MeteringPointFactory(width.toFloat(), height.toFloat())
}
