/*
 * Checks the camera config JSON parser and the rules kept by the config's derived getters. It
 * covers the round trip through toJsonObject, equality, hash and text form, and resolution strings
 * becoming 16:9 sizes. It also covers lens names becoming LensFacing values, and when CameraX is
 * required. assertFails expects an IllegalArgumentException with an exact message, and returning
 * normally fails the test.
 */
package io.anyline2.sdk.extension

import io.anyline.plugin.config.CameraConfig
import io.anyline.plugin.config.ScanViewAttributesConfig
import io.anyline2.camera.CameraFeatures.LensFacing
import java.util.EnumSet
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CameraConfigExtensionTest {

    /**
     * The !! makes a null parse fail the test at once.
     */
    private fun config(json: String) = getCameraConfigFromJsonObject(JSONObject(json))!!

    private fun assertFails(message: String, block: () -> Unit) {
        try {
            block()
            fail("no exception")
        } catch (e: IllegalArgumentException) {
            assertEquals(message, e.message)
        }
    }

    @Test
    fun jsonRoundTripKeepsEveryFieldAndEquality() {
        val parsed = config(
            """{"captureResolution":"1080p","defaultCamera":"TELE","zoomGesture":true,"focalLength":4.5,
              "zoomRatio":2.0,"maxZoomRatio":8.0,"maxFocalLength":12.0,"fallbackCameras":["BACK"]}"""
        )
        assertEquals("TELE", parsed.defaultCamera)
        assertEquals(listOf("BACK"), parsed.fallbackCameras)
        assertEquals(4.5, parsed.focalLength, 0.0)

        val again = getCameraConfigFromJsonObject(parsed.toJsonObject())!!
        // Parsed and re-parsed configs are equal with equal hashes, and changing one field breaks
        // equality.
        assertEquals(parsed, again)
        assertEquals(parsed.hashCode(), again.hashCode())
        again.zoomRatio = 3.0
        assertNotEquals(parsed, again)

        val text = parsed.toString()
        // The text form is the class name, a hex hash, then every field in order, with a missing
        // one printed as <null>.
        assertTrue(text, text.matches(Regex(
            "io\\.anyline\\.plugin\\.config\\.CameraConfig@[0-9a-f]+\\[captureResolution=1080p,pictureResolution=<null>," +
                    "defaultCamera=TELE,zoomGesture=true,focalLength=4\\.5,zoomRatio=2\\.0,maxZoomRatio=8\\.0," +
                    "maxFocalLength=12\\.0,fallbackCameras=\\[BACK]]"
        )))
    }

    @Test
    fun scanViewAttributesTextEqualityAndHash() {
        val attributes = ScanViewAttributesConfig()
        assertEquals(40539, attributes.hashCode())
        assertEquals(ScanViewAttributesConfig(), attributes)
        assertTrue(attributes.toString().endsWith("[enableCameraPermissionHandling=true,useCameraX=false]"))
        // Null fields change both the hash and the text, which shows <null>.
        attributes.useCameraX = null
        attributes.enableCameraPermissionHandling = null
        assertEquals(961, attributes.hashCode())
        assertTrue(attributes.toString().endsWith("useCameraX=<null>]"))
    }

    @Test
    fun resolutionsParseToSixteenByNine() {
        // A fresh config asks for a 720 by 1280 preview and a 0 by 0 picture.
        val config = CameraConfig()
        assertEquals(720, config.preferredPreviewWidth())
        assertEquals(1280, config.preferredPreviewHeight())
        assertEquals(0, config.preferredPictureWidth())
        assertEquals(0, config.preferredPictureHeight())
        // Case does not matter: 1080P gives 1080 by 1920 and 4k gives 2160 by 3840, the height
        // being the width times 16/9.
        config.captureResolution = "1080P"
        config.pictureResolution = "4k"
        assertEquals(1080, config.preferredPreviewWidth())
        assertEquals(1920, config.preferredPreviewHeight())
        assertEquals(2160, config.preferredPictureWidth())
        assertEquals(3840, config.preferredPictureHeight())
        // A bare number needs no p: 1000 × 16 / 9 ≈ 1777.8, rounded to 1778.
        config.captureResolution = "1000"
        assertEquals(1778, config.preferredPreviewHeight())

        config.captureResolution = "4K5p"
        // The message shows the value with its trailing p removed, so 4K5p reads as 4K5, and p
        // alone leaves nothing after is.
        assertFails("captureResolution is formatted badly should be something like 4K, 1080 or 1080p, but is 4K5") {
            config.preferredPreviewWidth()
        }
        config.pictureResolution = "p"
        assertFails("pictureResolution is formatted badly should be something like 4K, 1080 or 1080p, but is ") {
            config.preferredPictureHeight()
        }
    }

    @Test
    fun lensFacingsAndTheirErrors() {
        val config = CameraConfig()
        // Defaults, and null or empty settings, all fall back to a BACK default with a BACK-only
        // fallback set.
        assertEquals(LensFacing.BACK, config.defaultLensFacing())
        assertEquals(EnumSet.of(LensFacing.BACK), config.fallbackLensFacings())
        config.defaultCamera = null
        config.fallbackCameras = emptyList()
        assertEquals(LensFacing.BACK, config.defaultLensFacing())
        assertEquals(EnumSet.of(LensFacing.BACK), config.fallbackLensFacings())

        config.defaultCamera = "front"
        // Names ignore case, and nulls and repeats are dropped. The EnumSet iterates in enum
        // order, BACK before TELE.
        config.fallbackCameras = listOf("tele", null, "BACK", "tele")
        assertEquals(LensFacing.FRONT, config.defaultLensFacing())
        assertEquals(listOf(LensFacing.BACK, LensFacing.TELE), config.fallbackLensFacings().toList())

        config.defaultCamera = "side"
        // An unknown name throws only when the getter runs, not when it is assigned.
        assertFails("defaultCamera can be one of BACK, FRONT, EXTERNAL or TELE but is side") { config.defaultLensFacing() }
        config.fallbackCameras = listOf("BACK", "up")
        assertFails("fallbackCameras elements can be one of BACK, FRONT, EXTERNAL or TELE but is up") {
            config.fallbackLensFacings()
        }
    }

    @Test
    fun cameraXIsRequiredForFourKOrTeleWithTeleFallback() {
        // A null config never requires CameraX.
        assertFalse((null as CameraConfig?).isCameraXRequired())
        // TELE with only TELE fallbacks is not enough alone. Once captureResolution is 1080,
        // CameraX is required. A BACK fallback removes that need, while 2160p, which is 4K,
        // requires it whatever the cameras.
        val config = config("""{"defaultCamera":"TELE","fallbackCameras":["TELE"]}""")
        assertFalse(config.isCameraXRequired())
        config.captureResolution = "1080"
        assertTrue(config.isCameraXRequired())
        config.fallbackCameras = listOf("BACK")
        assertFalse(config.isCameraXRequired())
        config.captureResolution = "2160p"
        assertTrue(config.isCameraXRequired())
    }
}
