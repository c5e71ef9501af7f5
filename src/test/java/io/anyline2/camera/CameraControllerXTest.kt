/*
 * Drives CameraControllerX against Robolectric's shadow camera service and a CameraX provider into
 * which the test pushes frames with deliverFrame. addCamera registers a camera with one focal
 * length and a 6.4 by 4.8 mm sensor. open builds a controller from camera JSON and shows its
 * preview view. It records listener callbacks in events and queues delivered images in frames,
 * then idles the main looper so work posted during opening has run. The tests cover lens choice
 * with fallbacks, RGBA and YUV frame conversion, release, zoom, torch, focus metering, preview
 * sizing and the error for a missing camera.
 */
package io.anyline2.camera

import android.app.Activity
import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.SizeF
import android.view.MotionEvent
import androidx.camera.core.CameraState
import androidx.camera.core.PlaneImage
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.anyline2.camera.CameraFeatures.LensFacing
import io.anyline2.model.AbstractAnylineImage
import io.anyline2.model.AnylineArgbImage
import io.anyline2.model.AnylineYuvImage
import io.anyline2.sdk.extension.getCameraConfigFromJsonObject
import java.util.EnumSet
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics

@RunWith(RobolectricTestRunner::class)
class CameraControllerXTest {

    /**
     * A set-up activity hosts the preview view; its width and height feed the size event and the
     * tap coordinates.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Already RESUMED, so use cases bound to this owner can start at once.
     */
    private val owner = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
    }
    private val events = ArrayList<String>()
    /**
     * A blocking queue, because frames may arrive off the test thread; tests wait with poll and a
     * timeout.
     */
    private val frames = LinkedBlockingQueue<AbstractAnylineImage>()
    /**
     * A getter, so each use fetches the provider for the activity again.
     */
    private val provider get() = ProcessCameraProvider.getInstance(activity).get()

    private fun addCamera(id: String, facing: Int, focalLength: Float) {
        // The 6.4 by 4.8 mm sensor has an 8 mm diagonal (6.4² + 4.8² = 64), which the focal-length
        // zoom check relies on. Each camera also gets a maximum digital zoom of 4.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(focalLength))
            set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, SizeF(6.4f, 4.8f))
            set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f)
        }
        shadowOf(activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera(id, characteristics)
    }

    private fun open(
        json: String,
        format: ImageReceiverConfigFormat = ImageReceiverConfigFormat.RGB,
        inBackground: Boolean = false
    ): CameraControllerX {
        // The controller reads its default and fallback cameras, resolution and zoom limits from
        // this parsed config.
        val controller = CameraControllerX(activity, owner, CameraConfig(getCameraConfigFromJsonObject(JSONObject(json))!!))
        activity.setContentView(controller.previewView)
        controller.cameraControllerListener = object : CameraControllerListener {
            override fun onCameraOpened() { events.add("opened") }
            override fun onCameraError(exception: Exception) { events.add("error ${exception.message}") }
            override fun onPreviewSizeChanged(width: Int, height: Int) { events.add("size $width x $height") }
        }
        controller.imageListener = object : ImageListener {
            // The format the test passes decides which frames the analysis is bound for; RGBA is
            // the default.
            override fun getOutputImageConfig() = ImageReceiverConfig(format, true)
            override fun onImageAvailable(imageReceiver: ImageReceiver) { frames.add(imageReceiver.image) }
        }
        // The background variant returns nothing to check, while the other must report success;
        // either way the idle below runs what opening posted to the main thread.
        if (inBackground) controller.openCameraInBackground() else assertTrue(controller.openCameraInBackgroundSuccessfully())
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Yields the chosen camera's lens facing and first focal length, or null. No fallbacks becomes
     * an empty EnumSet, because EnumSet.copyOf throws on an empty plain collection.
     */
    private fun find(lensFacing: LensFacing, vararg fallbacks: LensFacing) = CameraFeaturesX.findDesiredCamera(
        activity, provider, lensFacing, if (fallbacks.isEmpty()) EnumSet.noneOf(LensFacing::class.java) else EnumSet.copyOf(fallbacks.toList())
    )?.cameraFeatures?.let { it.lensFacing to it.focalLengths!![0] }

    @Test
    fun cameraChoiceFollowsLensFacingThenFallbacks() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 4f)
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 3f)
        assertEquals(LensFacing.BACK to 4f, find(LensFacing.BACK))
        // EXTERNAL is absent, so the FRONT fallback is taken.
        assertEquals(LensFacing.FRONT to 3f, find(LensFacing.EXTERNAL, LensFacing.FRONT))
        // With only a 4 mm back camera, TELE is not found and the BACK fallback wins.
        assertEquals(LensFacing.BACK to 4f, find(LensFacing.TELE, LensFacing.BACK))
        assertNull(find(LensFacing.EXTERNAL, LensFacing.TELE))

        // A second back camera with the longer 9 mm focal length is then reported as TELE.
        addCamera("2", CameraCharacteristics.LENS_FACING_BACK, 9f)
        assertEquals(LensFacing.TELE to 9f, find(LensFacing.TELE, LensFacing.BACK))
    }

    @Test
    fun openedCameraReportsAndDeliversRgbFrames() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 4f)
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 3f)
        val controller = open("""{"captureResolution":"720p","defaultCamera":"FRONT"}""")
        val view = controller.previewView
        // Opening reports opened first, then a preview size equal to the view's size.
        assertEquals(listOf("opened", "size ${view.width} x ${view.height}"), events)
        assertEquals(LensFacing.FRONT, controller.cameraLensFacing)
        assertEquals(3.0, controller.currentFocalLength, 0.0)
        assertEquals(CameraController.CameraOrientation.PORTRAIT, controller.cameraOrientation)

        // Four pixels by two rows at 4 bytes each; the row stride of 16 equals 4 pixels × 4 bytes,
        // so the buffer has no padding.
        val bytes = ByteArray(4 * 2 * 4) { (it * 9 + 1).toByte() }
        provider.deliverFrame(PlaneImage(PixelFormat.RGBA_8888, 4, 2, arrayOf(PlaneImage.Plane(bytes, 16, 4))), 90)
        val frame = frames.poll(5, TimeUnit.SECONDS) as AnylineArgbImage
        // Delivered at rotation 90, the 4 by 2 frame reports target sizes 2 by 4 and orientation
        // 90, and its bytes pass through unchanged.
        assertEquals(listOf(2, 4, 90), listOf(frame.targetWidth, frame.targetHeight, frame.targetOrientation))
        assertArrayEquals(bytes, frame.data)

        // The analysis was bound for RGBA: a YUV frame is not its format.
        try {
            provider.deliverFrame(PlaneImage(ImageFormat.YUV_420_888, 4, 2, arrayOf()), 90)
            fail("YUV frame taken by an RGBA analysis")
        } catch (expected: IllegalArgumentException) {
        }

        // After release, the camera is closed and the orientation is NONE, and a frame delivered
        // afterwards does not arrive within 200 ms.
        controller.releaseCamera()
        assertEquals(CameraState.Type.CLOSED, controller.camera!!.cameraInfo.cameraState.value!!.type)
        assertEquals(CameraController.CameraOrientation.NONE, controller.cameraOrientation)
        provider.deliverFrame(PlaneImage(PixelFormat.RGBA_8888, 4, 2, arrayOf(PlaneImage.Plane(bytes, 16, 4))), 90)
        assertNull(frames.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun yuvFramesKeepLumaAndChromaUnlessGrayOnly() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 4f)
        // Chroma planes use a pixel stride of 2, so U reads 100 and 101 and V reads 50 and 51,
        // skipping the zeros.
        val luma = ByteArray(8) { (10 + it).toByte() }
        val u = byteArrayOf(100, 0, 101)
        val v = byteArrayOf(50, 0, 51)
        fun frame() = PlaneImage(ImageFormat.YUV_420_888, 4, 2,
            arrayOf(PlaneImage.Plane(luma, 4, 1), PlaneImage.Plane(u, 4, 2), PlaneImage.Plane(v, 4, 2)))

        // Gray-only keeps just the 8 luma bytes. Colour appends V and U interleaved, V first: 50,
        // 100, 51, 101.
        listOf(true to luma, false to luma + byteArrayOf(50, 100, 51, 101)).forEach { (grayOnly, expected) ->
            val controller = open("{}", ImageReceiverConfigFormat.YUV(grayOnly))
            provider.deliverFrame(frame(), 90)
            val image = frames.poll(5, TimeUnit.SECONDS) as AnylineYuvImage
            // Each round releases its controller before the next round opens one.
            controller.releaseCamera()
            // Portrait: width and height swap.
            assertEquals(listOf(2, 4, grayOnly), listOf(image.targetWidth, image.targetHeight, image.isGrayOnly))
            assertArrayEquals(expected, image.data)
            // The core image keeps the swapped 2 by 4 size.
            assertEquals(listOf(2, 4), image.toAnylineImage().coreImage.let { listOf(it.width, it.height) })
        }
    }

    @Test
    fun zoomTorchAndFocusReachTheCamera() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 4f)
        // zoomGesture and a maxZoomRatio of 3.0 set the limits; this open does not wait for a
        // success result.
        val controller = open("""{"zoomGesture":true,"maxZoomRatio":3.0}""", inBackground = true)
        val control = controller.camera!!.cameraControl
        assertEquals(1.0, controller.zoomRatio, 0.0)
        controller.zoomRatio = 2.0
        assertEquals(2.0, controller.zoomRatio, 0.0)
        // 3.5 is clamped to the configured maximum of 3.0.
        controller.zoomRatio = 3.5
        assertEquals(3.0, controller.zoomRatio, 0.0)
        controller.zoomRatio = 0.5 // below the camera's range: refused
        assertEquals(3.0, controller.zoomRatio, 0.0)

        // Sensor diagonal 8 mm times focal length 4 mm, over 8.
        controller.setFocalLength(8.0)
        assertEquals(4.0, controller.currentZoomLevel, 0.0)

        controller.setFlashOn(true)
        assertEquals(TorchState.ON, controller.camera!!.cameraInfo.torchState.value)

        val view = controller.previewView
        // A tap at a quarter of the width and half the height becomes one autofocus point at
        // normalized (0.25, 0.5), auto-cancelled after 3000 ms.
        controller.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.width / 4f, view.height / 2f, 0))
        val tap = control.focusMeteringAction!!
        assertEquals(listOf(0.25f to 0.5f), tap.meteringPointsAf.map { it.x to it.y })
        assertEquals(3000L, tap.autoCancelDurationInMillis)

        // Each cutout's centre becomes a metering point: (0,0,20,10) gives (10,5) and
        // (20,10,40,30) gives (30,20) once scaled back to view pixels. Auto-cancel is off, so
        // these points stay until replaced.
        controller.setFocusRegionToCutouts(activity, mutableListOf(Rect(0, 0, 20, 10), Rect(20, 10, 40, 30)))
        val cutouts = control.focusMeteringAction!!
        assertEquals(listOf(10f to 5f, 30f to 20f), cutouts.meteringPointsAe.map { it.x * view.width to it.y * view.height })
        assertEquals(false, cutouts.isAutoCancelEnabled)
    }

    @Test
    fun previewSizeKeepsToTheViewsNearerRatioAndFillsTheView() {
        // A 1000p preview is 1000 × 16/9 ≈ 1778 by 1000. For a 600 by 800 view, free ratios keep
        // that. Restricting ratios picks 4:3, giving 1333 by 1000, as 800/600 is nearer 4:3. A
        // 1080 by 1920 view is 16:9 already.
        val preferred = CameraConfig(getCameraConfigFromJsonObject(JSONObject("""{"captureResolution":"1000p"}"""))!!)
        fun size(config: CameraConfig) = config.previewSize.let { listOf(it.width, it.height) }
        assertEquals(listOf(1778, 1000), size(CameraConfig(activity, preferred, null, 600, 800)))
        preferred.restrictPreviewRatios = true
        assertEquals(listOf(1333, 1000), size(CameraConfig(activity, preferred, null, 600, 800)))
        val config = CameraConfig(activity, preferred, null, 1080, 1920)
        assertEquals(listOf(1778, 1000), size(config))
        config.setFrameSize(CameraSize(720, 1280))
        // Filling the 1080-wide view from a 720-wide frame scales by 1080 / 720 = 1.5.
        config.updateScale(activity, 1080, 1920)
        assertEquals(1.5f, config.scale, 0f)
    }

    @Test
    fun missingCameraIsReported() {
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 3f)
        // FRONT is the only camera, but the BACK default and EXTERNAL fallback exclude it, so the
        // listener gets an error instead of opened.
        open("""{"defaultCamera":"BACK","fallbackCameras":["EXTERNAL"]}""")
        assertEquals(listOf("error No camera found found meeting the requirements of defaultCamera or fallbackCameras"), events)
    }
}
