/*
 * Runs a CameraX camera for scanning: it obtains a process camera provider, binds a preview and an
 * image-analysis use case to the lifecycle owner, and passes each analyzed frame to the registered
 * image listener as an ARGB or YUV image. Both open methods run initializeCamera, which registers
 * a display listener and posts bindCameraUseCases onto the preview view, so binding reads the
 * view's display and size after the view is attached. Binding sets the shared camera,
 * imageAnalyzer, cameraConfig and detector fields that focus, zoom and onTouchEvent later read.
 * releaseCamera unbinds the use cases and tears down the analyzer, executor and display listener.
 */
package io.anyline2.camera

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.display.DisplayManager
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.camera.camera2.interop.Camera2CameraInfo
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.concurrent.futures.await
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import io.anyline2.di.camera.CameraXProvider
import io.anyline2.model.AbstractAnylineImage
import io.anyline2.model.AnylineArgbImage
import io.anyline2.model.AnylineYuvImage
import io.anyline2.util.DimensUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class CameraControllerX(
    context: Context,
    private val lifecycleOwner: LifecycleOwner,
    preferredCameraConfig: CameraConfig,
) : CameraController(preferredCameraConfig) {

    private val appContext = context
    /**
     * Read once at construction; the YUV branch of analyze swaps width and height by this flag, so
     * a later rotation does not change it.
     */
    private val portrait = DimensUtil.isOrientationPortrait(context)

    internal val cameraXPreviewView: PreviewView = PreviewView(context)

    init {
        // The inherited previewView is this same PreviewView, so inherited code and
        // bindCameraUseCases work on the view that CameraX renders into.
        previewView = cameraXPreviewView
    }

    private var preview: Preview? = null
    private var imageAnalyzer: ImageAnalysis? = null
    internal var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null

    private var cutoutRects = ArrayList<Rect>()

    /**
     * Null means no cap. When set, zoom clamps requests above it: with a cap of 4, a request of 6
     * becomes 4. Requests below it are passed through unchanged.
     */
    private var maxZoomRatio: Float? = null

    /**
     * The orientation follows the analyzer's target rotation, which displayListener keeps updated.
     * NONE is returned before binding and after releaseCamera.
     */
    override fun getCameraOrientation(): CameraController.CameraOrientation {
        return imageAnalyzer?.let {
            val rotation = it.targetRotation
            CameraController.CameraOrientation.fromSurfaceRotation(rotation)
        } ?: CameraController.CameraOrientation.NONE
    }

    @ExperimentalCameraProviderConfiguration
    private suspend fun initializeCamera(): Boolean {
        // The listener is registered before binding so that later rotation changes reach the
        // analyzer. first() throws on an empty display list, and both callers catch and report
        // that.
        displayManager.registerDisplayListener(displayListener, null)
        displayId = displayManager.displays.first().displayId
        cameraProvider = CameraXProvider.getInstance(appContext).await()
        // Runs on the view's message queue, so an exception here never reaches the caller's try;
        // this block reports it itself. The method returns true once the bind is queued, not when
        // it has finished.
        previewView.post {
            try {
                bindCameraUseCases(this@CameraControllerX)
            } catch (e: Exception) {
                reportCameraError(e)
            }
        }
        return true
    }

    private fun observeCameraState(cameraInfo: CameraInfo) {
        cameraInfo.cameraState.observe(lifecycleOwner, cameraStateListener)
    }

    /**
     * Every transition to OPEN is reported. Any state that carries an error is reported as an
     * Exception wrapping the error's cause.
     */
    private val cameraStateListener: (CameraState) -> Unit = { state: CameraState ->
        if (state.type == CameraState.Type.OPEN) {
            reportCameraOpened()
        }
        state.error?.let {
            reportCameraError(Exception(it.cause))
        }
    }

    /**
     * Only an upper clamp is applied; the result of setZoomRatio is ignored.
     */
    private fun zoom(scale: Float) {
        var newZoomScale = scale

        maxZoomRatio?.let {
            if (newZoomScale > it) {
                newZoomScale = it
            }
        }

        camera?.cameraControl?.setZoomRatio(newZoomScale)
    }

    /**
     * Runs on analyzerExecutor. It is both the analyzer and the ImageReceiver object that is
     * passed to the listener after setImage.
     */
    private val imageReceiverAnalyzer = object : ImageReceiver(), ImageAnalysis.Analyzer {

        // Allocated from the first RGB frame's size and then reused for every later frame without
        // being resized.
        private lateinit var bitmapBuffer: Bitmap

        @SuppressLint("UnsafeOptInUsageError")
        override fun analyze(imageProxy: ImageProxy) {
            // Without a listener, or without an underlying image, the frame is only closed.
            this@CameraControllerX.imageListener?.let { imageListener ->
                imageProxy.image?.let { image ->
                    val anylineImage: AbstractAnylineImage = when (val format = imageListener.outputImageConfig.format()) {
                        is ImageReceiverConfigFormat.RGB -> {
                            if (!::bitmapBuffer.isInitialized) {
                                bitmapBuffer = Bitmap.createBitmap(
                                    image.width,
                                    image.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            }

                            bitmapBuffer.apply {
                                // Plane 0 holds the RGBA_8888 pixels requested in
                                // bindCameraUseCases. use closes the underlying Image once the
                                // copy is done.
                                image.use { copyPixelsFromBuffer(image.planes[0].buffer) }
                            }
                            AnylineArgbImage(
                                bitmapBuffer,
                                imageProxy.imageInfo.rotationDegrees
                            )
                        }

                        is ImageReceiverConfigFormat.YUV -> {
                            val rotation = imageProxy.imageInfo.rotationDegrees
                            val startX = 0
                            val startY = 0
                            // In portrait the dimensions are swapped: a 1280x720 frame is reported
                            // as width 720 and height 1280, with the crop starting at 0,0.
                            val width = if (portrait) image.height else image.width
                            val height = if (portrait) image.width else image.height
                            AnylineYuvImage(
                                image,
                                rotation,
                                startX,
                                startY,
                                width,
                                height,
                                format.isGrayOnly
                            )
                        }
                    }

                    setImage(anylineImage)
                    // The listener receives this receiver, not the image itself, and reads the
                    // frame stored by setImage.
                    imageListener.onImageAvailable(this)
                }
            }
            // Closed on every path; with STRATEGY_KEEP_ONLY_LATEST, CameraX delivers no further
            // frames until the current proxy is closed.
            imageProxy.close()
        }
    }

    private val displayManager by lazy {
        appContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Reacts only to the display recorded in initializeCamera, and skips the change while the
        // preview view has no display. Only the analyzer's rotation is updated here.
        override fun onDisplayChanged(displayId: Int) {
            val display = cameraXPreviewView.display ?: return
            if (displayId == this@CameraControllerX.displayId) {
                imageAnalyzer?.targetRotation = display.rotation
            }
        }
    }

    /**
     * Created at the start of bindCameraUseCases and shut down in releaseCamera.
     */
    private var analyzerExecutor: ExecutorService? = null

    @ExperimentalCameraProviderConfiguration
    override fun openCameraInBackground() {
        // Returns immediately; the provider is awaited inside the lifecycle coroutine, and
        // failures are reported rather than thrown.
        lifecycleOwner.lifecycleScope.launch {
            try {
                initializeCamera()
            } catch (e: Exception) {
                reportCameraError(e)
            }
        }
    }

    @ExperimentalCameraProviderConfiguration
    override fun openCameraInBackgroundSuccessfully(): Boolean {
        var isInitialized: Boolean
        // Blocks the calling thread until the provider is obtained and the bind is posted. A true
        // result does not mean the camera has been bound.
        runBlocking {
            isInitialized = try {
                initializeCamera()
                true
            } catch (exception: Exception) {
                reportCameraError(exception)
                false
            }
        }
        return isInitialized
    }

    /**
     * Order: unbind the use cases, detach the analyzer, interrupt the executor, then stop
     * listening for display changes. The camera field keeps the last bound camera, so the next
     * bind can remove its observers.
     */
    override fun releaseCamera() {
        cameraProvider?.unbindAll()
        imageAnalyzer?.clearAnalyzer()
        imageAnalyzer = null
        analyzerExecutor?.shutdownNow()
        analyzerExecutor = null
        displayManager.unregisterDisplayListener(displayListener)
    }

    override fun releaseCameraAndPreview() {
        releaseCamera()
    }

    override fun releaseCameraInBackground() {
        releaseCamera()
    }

    private var zoomDetector: ScaleGestureDetector? = null
    private var tapDetector: GestureDetector? = null

    /**
     * Both detectors see every event. When a tap detector exists, its result replaces the zoom
     * detector's.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        var didHandle = false
        zoomDetector?.let {
            didHandle = it.onTouchEvent(event)
        }
        tapDetector?.let {
            didHandle = it.onTouchEvent(event)
        }
        return didHandle
    }

    /**
     * Cutout centers are in preview-view pixels: Rect(100,200,300,400) gives the point (200,300).
     * auto=true makes the action stay until it is replaced.
     */
    override fun callAutoFocus() {
        val meteringPointFactory = cameraXPreviewView.meteringPointFactory

        val focusPoints = cutoutRects.map { PointF(it.exactCenterX(), it.exactCenterY()) }.toMutableList()

        // Fall back to the center of the preview when there are no cutouts
        if (focusPoints.isEmpty()) {
            focusPoints.add(PointF(cameraXPreviewView.width / 2f, cameraXPreviewView.height / 2f))
        }

        focusPoints.map { meteringPointFactory.createPoint(it.x, it.y) }
            .let { focus(it, true) }
    }

    /**
     * The new rects are stored only when a camera is bound and focus or auto-exposure regions are
     * enabled; otherwise the previous list is kept and no focus is started.
     */
    override fun setFocusRegionToCutouts(context: Context, cutoutRectList: MutableList<Rect>) {
        // Check if callAutoFocus is needed at all
        cameraConfig?.let {
            if (camera != null
                && (it.isFocusRegionEnabled() || it.isAutoExposureRegionEnabled())
            ) {
                synchronized(cutoutRects) {
                    cutoutRects.clear()
                    cutoutRects.addAll(cutoutRectList)
                }
                callAutoFocus()
            }
        }
    }

    override fun setFlashOn(isOn: Boolean) {
        camera?.cameraControl?.enableTorch(isOn)
    }

    override fun setupZoomHandler(view: View?) {
        // A null view removes the zoom detector. The view only decides whether a detector exists,
        // because events arrive through onTouchEvent.
        zoomDetector = view?.let {
            ScaleGestureDetector(
                appContext,
                object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    override fun onScale(detector: ScaleGestureDetector): Boolean {
                        // Apply zoom on this call to onScale
                        lifecycleOwner.lifecycleScope.launch {
                            camera?.let {
                                val currentZoomRatio = it.cameraInfo
                                    .zoomState.value?.zoomRatio ?: 1f
                                zoom(currentZoomRatio * detector.scaleFactor)
                            }
                        }
                        return true
                    }
                })
        }
    }

    /**
     * Stays 0 unless bindCameraUseCases computes it. With a scale of 32 and a focal length of 4,
     * currentZoomLevel becomes 8. While the scale is 0 the result is 0.
     */
    private var focalLengthScale = 0f
    override fun setFocalLength(focalLength: Double) {
        currentZoomLevel = (focalLengthScale / focalLength)
    }

    override fun setMaxFocalLength(maxFocalLength: Double) {
        // TODO
    }

    override fun setMaxZoomRatio(maxZoomRatio: Double) {
        this.maxZoomRatio = maxZoomRatio.toFloat()
    }

    /**
     * Returns 1.0 when no camera is bound or its zoom state has no value yet.
     */
    override fun getZoomRatio(): Double =
        camera?.let { camera ->
            camera.cameraInfo.zoomState.value?.zoomRatio?.toDouble()
        } ?: 1.0

    override fun setZoomRatio(zoomLevelRatio: Double) {
        zoom(zoomLevelRatio.toFloat())
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun getCurrentFocalLength(): Double {
        val characteristics = camera?.let {
            Camera2CameraInfo.from(it.cameraInfo)
                .getCameraCharacteristic(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)
        }
        return characteristics?.firstOrNull()?.toDouble() ?: 0.0
    }

    override fun getCameraLensFacing(): CameraFeatures.LensFacing {
        return cameraFeatures?.lensFacing ?: CameraFeatures.LensFacing.UNDEFINED
    }

    /**
     * Runs on the main thread through the post in initializeCamera, and must do so after
     * initializeCamera has set cameraProvider.
     */
    private fun bindCameraUseCases(cameraController: CameraControllerX) {
        cameraController.previewView.parent.requestLayout()
        cameraController.analyzerExecutor = CameraXProvider.provideAnalyzerExecutorService()

        // Get screen metrics used to setup camera for images
        val metrics = Resources.getSystem().displayMetrics
        val previewRatio = max(metrics.widthPixels, metrics.heightPixels).toDouble() /
                min(metrics.widthPixels, metrics.heightPixels)
        // The nearer standard ratio wins. For 2400x1080 the ratio is 2.22; it is 0.89 from 4:3 and
        // 0.44 from 16:9, so 16:9 is chosen. For 1024x768 the ratio is exactly 4:3. Ties go to
        // 4:3.
        val screenAspectRatio = if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
        val rotation = cameraController.previewView.display.rotation

        val cameraProvider = cameraController.cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        cameraController.apply {
            // This changes the preferred config itself before the CameraConfig below is built from
            // it.
            preferredCameraConfig.restrictPreviewRatios = true

            val selectedCamera = CameraFeaturesX.findDesiredCamera(
                appContext,
                cameraProvider,
                preferredCameraConfig.lensFacing,
                preferredCameraConfig.fallbackLensFacings
            ) ?: throw Exception("No camera found found meeting the requirements of defaultCamera or fallbackCameras")

            cameraFeatures = selectedCamera.cameraFeatures

            // Uses the view's current width and height, so the view must already be laid out when
            // this runs.
            cameraConfig = CameraConfig(
                appContext,
                preferredCameraConfig,
                cameraFeatures,
                previewView.width,
                previewView.height
            )

            cameraConfig.apply {
                setupZoomHandler(if (isZoomGestureEnabled()) cameraXPreviewView else null)
                // onDown focuses at the touch point without waiting for a full tap, and returns
                // true so the detector keeps receiving the gesture.
                this@CameraControllerX.tapDetector = if (isFocusOnTouchEnabled()) {
                    cameraXPreviewView.let {
                        GestureDetector(
                            appContext,
                            object : GestureDetector.SimpleOnGestureListener() {
                                override fun onDown(event: MotionEvent): Boolean {
                                    val point = it.meteringPointFactory.createPoint(
                                        event.x,
                                        event.y
                                    )

                                    focus(listOf(point), false)
                                    return true
                                }
                            })
                    }
                } else null

                // Set initial target rotation
                preview = Preview.Builder()
                    .setTargetAspectRatio(screenAspectRatio)
                    .setTargetRotation(rotation)
                    .build()

                // The format chosen here must match the branch analyze takes; the RGB branch
                // copies plane 0 into an ARGB_8888 bitmap.
                val isRgb =
                    imageListener?.outputImageConfig?.format() is ImageReceiverConfigFormat.RGB

                // Frames that arrive while analyze is busy are dropped. The requested resolution
                // is the config's preview size in device orientation.
                val imageAnalyzerBuilder = ImageAnalysis.Builder()
                    .setOutputImageFormat(if (isRgb) {
                        ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888
                    } else {
                        ImageAnalysis.OUTPUT_IMAGE_FORMAT_YUV_420_888
                    })
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .setTargetResolution(cameraConfig.previewSize.toSizeUsingDeviceOrientation(appContext))
                    .apply {
                        setTargetRotation(rotation)
                    }

                imageAnalyzer = imageAnalyzerBuilder.build().apply {
                    // Not null here because it is assigned at the start of this method.
                    setAnalyzer(analyzerExecutor!!, imageReceiverAnalyzer)
                }

                // Must unbind the use-cases before rebinding them
                cameraProvider.unbindAll()

                // Remove zoom and camera state observers from previous camera
                camera?.cameraInfo?.apply {
                    // At this point camera still refers to the previously bound camera. Its
                    // observers are removed so the state listener is not attached twice.
                    zoomState.removeObservers(lifecycleOwner)
                    cameraState.removeObservers(lifecycleOwner)
                }

                val boundCamera = cameraProvider.bindToLifecycle(
                    lifecycleOwner,
                    selectedCamera.cameraSelector,
                    preview,
                    imageAnalyzer)

                // The surface provider is attached after binding, so the preview renders into
                // cameraXPreviewView.
                preview?.setSurfaceProvider(cameraXPreviewView.surfaceProvider)

                observeCameraState(boundCamera.cameraInfo)

                this@CameraControllerX.cameraConfig.apply {
                    // CameraX may pick a resolution other than the requested one, so the frame
                    // size comes from the analyzer's actual attached resolution.
                    val previewSize = CameraSize(imageAnalyzer?.attachedSurfaceResolution)
                        .toSizeUsingDeviceOrientation(appContext)
                    setFrameSize(CameraSize(previewSize))
                    updateScale(
                        appContext,
                        this@CameraControllerX.previewView.width,
                        this@CameraControllerX.previewView.height
                    )

                    this@CameraControllerX.cameraControllerListener?.onPreviewSizeChanged(
                        this@CameraControllerX.previewView.width,
                        this@CameraControllerX.previewView.height
                    )
                }

                // Set last; until this point focus and zoom act on the previous camera, or do
                // nothing if none exists.
                this@CameraControllerX.camera = boundCamera
            }

            cameraFeatures?.let { features ->
                if (features is CameraFeatures2) {
                    with(features) {
                        if (maxDigitalZoom != null && focalLengths != null) {
                            // The scale is the sensor diagonal times the last listed focal length:
                            // for a 6.4x4.8 sensor the diagonal is 8.0, and with 4.0 the scale is
                            // 32.
                            focalLengthScale = sensorPhysicalSize.let {
                                sqrt((it.height.pow(2) + it.width.pow(2))) *
                                        focalLengths.last()
                            }
                        }
                    }
                }
            }

            cameraConfig?.let {
                val maxZoomRatio = it.maxZoomRatio
                val maxFocalLength = it.maxFocalLength

                // A value is treated as unset when it is NaN or 0. A usable max focal length takes
                // precedence over a max zoom ratio.
                if (!maxFocalLength.isNaN() && maxFocalLength != 0.0) {
                    setMaxFocalLength(it.maxFocalLength)
                } else if (!maxZoomRatio.isNaN() && maxZoomRatio != 0.0) {
                    setMaxZoomRatio(it.maxZoomRatio)
                }

                when {
                    // The first branch that applies wins, so a focal length excludes a zoom ratio.
                    !getFocalLength().isNaN() && getFocalLength() != 0.0 -> setFocalLength(
                        it.focalLength
                    )

                    !getZoomRatio().isNaN() && getZoomRatio() != 0.0 -> setZoomRatio(
                        it.zoomRatio
                    )
                }
            }
        }
    }

    /**
     * AWB is always requested. AF and AE are added according to the config, and their distinct
     * flag bits make the sum equal a bitwise OR.
     */
    private fun focus(
        meteringPoints: List<MeteringPoint>,
        auto: Boolean
    ) {
        // Does nothing while no camera is bound or when no points are given.
        val currentCamera = this@CameraControllerX.camera ?: return
        if (meteringPoints.isEmpty())
            return

        // Setup a FocusMeteringAction in CameraX for the user initiated gesture.
        val action = FocusMeteringAction.Builder(
            meteringPoints.first(),
            FocusMeteringAction.FLAG_AWB +
                    (if (cameraConfig.isFocusModeAuto()) FocusMeteringAction.FLAG_AF else 0) +
                    (if (cameraConfig.isAutoExposureRegionEnabled()) FocusMeteringAction.FLAG_AE else 0)
        ).apply {
            // The first point was passed to the builder; only the remaining points are added here.
            meteringPoints.forEachIndexed { index, point ->
                if (index > 0) {
                    addPoint(point)
                }
            }

            // Cutout focus stays active. Touch focus is cancelled after autoFocusInterval
            // milliseconds, for example after 3 s when the interval is 3000.
            if (auto)
                disableAutoCancel()
            else
                setAutoCancelDuration(
                    cameraConfig.autoFocusInterval,
                    TimeUnit.MILLISECONDS
                )
        }.build()

        currentCamera.cameraControl.startFocusAndMetering(action)
    }

    /**
     * Stays -1 until initializeCamera stores the first display's id; displayListener compares
     * against it.
     */
    private var displayId: Int = -1
}
