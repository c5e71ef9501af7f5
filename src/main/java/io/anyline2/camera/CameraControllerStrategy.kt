/*
 * Chooses which camera controller to use and which image format it should deliver. It reads the
 * barcode fast-process mode, the native barcode scanning option, the camera config and the
 * optional view attributes. Each strategy carries an ImageReceiverConfig built from that format
 * plus a flag that is true only for CameraX.
 */
package io.anyline2.camera

import io.anyline.plugin.config.ScanViewAttributesConfig
import io.anyline2.sdk.ScanViewConfigHolder
import io.anyline2.sdk.extension.isCameraXRequired

sealed class CameraControllerStrategy private constructor(
    private val config: ImageReceiverConfig
) {
    object Camera1 : CameraControllerStrategy(ImageReceiverConfig(defaultFormat, false))
    data class CameraX(
        val optimalFormat: ImageReceiverConfigFormat
    ) : CameraControllerStrategy(ImageReceiverConfig(optimalFormat, true))

    @get:JvmName("imageReceiverConfig")
    val imageReceiverConfig get() = config

    companion object {

        private val defaultFormat =
            ImageReceiverConfigFormat.YUV(false)

        @JvmStatic
        @JvmName("defaultStrategy")
        fun defaultStrategy(): CameraControllerStrategy = Camera1

        @JvmStatic
        @JvmName("fromScanViewConfigHolder")
        fun fromScanViewConfigHolder(
            scanViewConfigHolder: ScanViewConfigHolder,
            scanViewAttributesConfig: ScanViewAttributesConfig?
        ): CameraControllerStrategy {
            val scanViewConfig = scanViewConfigHolder.scanViewConfig()

            fun isFastProcessModeEnabledForBarcodeScan() = scanViewConfig
                .viewPluginConfig
                ?.pluginConfig
                ?.barcodeConfig
                ?.fastProcessMode ?: false

            val imageReceiverConfigFormat =
                if (isFastProcessModeEnabledForBarcodeScan()) {
                    // Gray-only YUV is requested only when native barcode scanning is off; e.g.
                    // with fast mode on and native scanning off the format is YUV(true).
                    val isGrayOnly =
                        !scanViewConfigHolder.optionsConfigOrDefault.isNativeBarcodeScanningEnabled
                    ImageReceiverConfigFormat.YUV(isGrayOnly)
                } else {
                    defaultFormat
                }

            // CameraX is chosen if any of three sources demands it: the chosen format, the camera
            // config, or useCameraX set to true in the attributes, where a null attributes config
            // counts as false; otherwise Camera1 is used.
            return when {
                imageReceiverConfigFormat.isCameraXRequired
                        || (scanViewConfig.cameraConfig.isCameraXRequired())
                        || (scanViewAttributesConfig?.useCameraX == true) -> {
                    CameraX(imageReceiverConfigFormat)
                }
                else -> Camera1
            }
        }
    }
}
