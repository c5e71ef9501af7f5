package io.anyline2.sdk.extension

import io.anyline2.camera.ImageReceiverConfigFormat

/**
 * Camera1 delivers only the default format, YUV with chroma, so every other format needs CameraX.
 */
internal val ImageReceiverConfigFormat.isCameraXRequired: Boolean
    get() = this != ImageReceiverConfigFormat.YUV(false)
