/*
 * Checks how a scan view config, its options and the view attributes choose between Camera1 and
 * CameraX, and which frame format they ask for. The helper parses the JSON into a ScanViewConfig
 * with the provided adapter, wraps it with the options and passes the useCameraX attribute. A
 * plain 1080p config keeps the shared Camera1 default with colour YUV. A 4K capture, a tele
 * default with only tele fallbacks, or useCameraX set to true choose CameraX. Barcode
 * fastProcessMode asks for gray-only YUV unless native barcode scanning is on.
 */
package io.anyline2.camera

import io.anyline.plugin.config.ScanViewAttributesConfig
import io.anyline.plugin.config.ScanViewConfig
import io.anyline2.di.config.JsonPojoProviderImpl
import io.anyline2.di.uifeedback.PojoAdapterProvider
import io.anyline2.sdk.OptionsConfig
import io.anyline2.sdk.ScanViewConfigHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraControllerStrategyTest {

    private fun strategy(json: String, options: OptionsConfig? = null, useCameraX: Boolean? = null) =
        CameraControllerStrategy.fromScanViewConfigHolder(
            ScanViewConfigHolder(PojoAdapterProvider.adapter<ScanViewConfig>(JsonPojoProviderImpl).fromJson(json)!!, options),
            ScanViewAttributesConfig().apply { this.useCameraX = useCameraX }
        )

    @Test
    fun plainConfigKeepsCamera1WithDefaultYuv() {
        val strategy = strategy("""{"cameraConfig":{"captureResolution":"1080p"},"viewPluginConfig":{"pluginConfig":{}}}""")
        // Identity checks: Camera1 is a single object, and it is the default strategy.
        assertSame(CameraControllerStrategy.Camera1, strategy)
        assertSame(CameraControllerStrategy.defaultStrategy(), strategy)
        assertEquals(ImageReceiverConfigFormat.YUV(false), strategy.imageReceiverConfig.format())
        assertEquals(false, strategy.imageReceiverConfig.isCameraX)
    }

    @Test
    fun cameraConfigOrAttributesChooseCameraX() {
        val cameraX = CameraControllerStrategy.CameraX(ImageReceiverConfigFormat.YUV(false))
        assertEquals(cameraX, strategy("""{"cameraConfig":{"captureResolution":"4K"}}"""))
        // A tele default selects CameraX only when its fallbacks are tele too; with a BACK
        // fallback, Camera1 stays.
        assertEquals(cameraX, strategy("""{"cameraConfig":{"captureResolution":"720p","defaultCamera":"tele","fallbackCameras":["TELE"]}}"""))
        assertSame(CameraControllerStrategy.Camera1,
            strategy("""{"cameraConfig":{"captureResolution":"720p","defaultCamera":"tele","fallbackCameras":["BACK"]}}"""))
        assertEquals(cameraX, strategy("{}", useCameraX = true))
        assertEquals(true, strategy("{}", useCameraX = true).imageReceiverConfig.isCameraX)
    }

    @Test
    fun fastProcessModeAsksForGrayYuvUnlessNativeBarcodeScanning() {
        val json = """{"viewPluginConfig":{"pluginConfig":{"barcodeConfig":{"fastProcessMode":true}}}}"""
        assertEquals(CameraControllerStrategy.CameraX(ImageReceiverConfigFormat.YUV(true)), strategy(json))
        // Native barcode scanning drops the gray-only request, and the default colour YUV then
        // needs no CameraX.
        assertSame(CameraControllerStrategy.Camera1, strategy(json, OptionsConfig(isNativeBarcodeScanningEnabled = true)))
    }
}
