/*
 * Stand-in for CameraX's core (androidx.camera.core), which no registry here serves. It holds only
 * the members that the SDK calls. Its cameras are the Android camera service's: each CameraInfo is
 * a camera id with its CameraCharacteristics. The camera device itself is not rebuilt: frames come
 * from ProcessCameraProvider.deliverFrame. See README.md, "Stand-ins".
 */
package androidx.camera.core

import android.hardware.camera2.CameraCharacteristics
import android.media.Image
import android.util.Log
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class CameraXConfig(val minimumLoggingLevel: Int = Log.DEBUG) {
    class Builder private constructor(private var minimumLoggingLevel: Int) {
        fun setMinimumLoggingLevel(level: Int) = apply { minimumLoggingLevel = level }
        fun build() = CameraXConfig(minimumLoggingLevel)

        companion object {
            @JvmStatic
            fun fromConfig(config: CameraXConfig) = Builder(config.minimumLoggingLevel)
        }
    }
}

interface CameraProvider {
    fun hasCamera(cameraSelector: CameraSelector): Boolean
}

object AspectRatio {
    const val RATIO_4_3 = 0
    const val RATIO_16_9 = 1
}

class CameraState(val type: Type, val error: StateError? = null) {
    /**
     * Only OPEN and CLOSED exist here; CameraX also has PENDING_OPEN, OPENING and CLOSING.
     */
    enum class Type { OPEN, CLOSED }
    class StateError(val cause: Throwable?)
}

/**
 * Carries only the ratio; CameraX's ZoomState is an interface that also gives the min and max
 * ratio and linear zoom.
 */
class ZoomState(val zoomRatio: Float)

/** A camera of the camera service, by its id. */
class CameraInfo internal constructor(val cameraId: String, val characteristics: CameraCharacteristics) {
    internal val cameraStateData = MutableLiveData(CameraState(CameraState.Type.CLOSED))
    internal val zoomStateData = MutableLiveData<ZoomState>()
    internal val torchStateData = MutableLiveData(TorchState.OFF)

    val cameraState: LiveData<CameraState> get() = cameraStateData
    val zoomState: LiveData<ZoomState> get() = zoomStateData
    val torchState: LiveData<Int> get() = torchStateData

    val maxZoomRatio: Float
        get() = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) ?: 1f
}

object TorchState {
    const val OFF = 0
    const val ON = 1
}

class CameraControl internal constructor(private val cameraInfo: CameraInfo) {
    /** The last focus and metering that was started. */
    var focusMeteringAction: FocusMeteringAction? = null
        private set

    /** A ratio outside 1 to the camera's max digital zoom fails and leaves the zoom as it was. */
    fun setZoomRatio(ratio: Float) {
        // Returns nothing and only logs, whereas CameraX's setZoomRatio returns a future that
        // fails with IllegalArgumentException.
        if (ratio >= 1f && ratio <= cameraInfo.maxZoomRatio) {
            cameraInfo.zoomStateData.value = ZoomState(ratio)
        } else {
            Log.w("CameraControl", "Requested zoomRatio $ratio is not within [1, ${cameraInfo.maxZoomRatio}]")
        }
    }

    fun enableTorch(torch: Boolean) {
        // Sets the torch state even on a camera without a flash unit, where CameraX fails the
        // returned future.
        cameraInfo.torchStateData.value = if (torch) TorchState.ON else TorchState.OFF
    }

    fun startFocusAndMetering(action: FocusMeteringAction) {
        // Only records the action: no focus runs and no result future is returned, unlike
        // CameraX's startFocusAndMetering.
        focusMeteringAction = action
    }
}

class Camera internal constructor(val cameraInfo: CameraInfo) {
    val cameraControl = CameraControl(cameraInfo)
}

fun interface CameraFilter {
    fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo>
}

class CameraSelector private constructor(private val filters: List<CameraFilter>) {
    fun filter(cameraInfos: List<CameraInfo>): List<CameraInfo> = filters.fold(cameraInfos) { infos, it -> it.filter(infos) }

    class Builder {
        private val filters = ArrayList<CameraFilter>()
        fun addCameraFilter(filter: CameraFilter) = apply { filters.add(filter) }
        fun build() = CameraSelector(filters.toList())
    }
}

/** A point on the preview, in fractions of its width and height. */
class MeteringPoint(val x: Float, val y: Float)

class MeteringPointFactory(private val width: Float, private val height: Float) {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x / width, y / height)
}

class FocusMeteringAction private constructor(points: List<MeteringPoint>, flags: Int, val autoCancelDurationInMillis: Long) {
    val meteringPointsAf = if (flags and FLAG_AF != 0) points else emptyList()
    val meteringPointsAe = if (flags and FLAG_AE != 0) points else emptyList()
    val meteringPointsAwb = if (flags and FLAG_AWB != 0) points else emptyList()
    val isAutoCancelEnabled get() = autoCancelDurationInMillis > 0

    class Builder(point: MeteringPoint, private val flags: Int) {
        private val points = arrayListOf(point)
        private var autoCancelDurationInMillis = 5000L
        fun addPoint(point: MeteringPoint) = apply { points.add(point) }
        fun disableAutoCancel() = apply { autoCancelDurationInMillis = 0 }
        /**
         * Takes any duration, including zero or negative ones, which disable auto-cancel;
         * CameraX's builder rejects a duration under 1 with IllegalArgumentException.
         */
        fun setAutoCancelDuration(duration: Long, timeUnit: TimeUnit) =
            apply { autoCancelDurationInMillis = timeUnit.toMillis(duration) }
        fun build() = FocusMeteringAction(points.toList(), flags, autoCancelDurationInMillis)
    }

    companion object {
        const val FLAG_AF = 1
        const val FLAG_AE = 2
        const val FLAG_AWB = 4
    }
}

abstract class UseCase

class Preview private constructor(val targetAspectRatio: Int, val targetRotation: Int) : UseCase() {
    /** Where the preview is drawn; the stand-in draws nothing. */
    interface SurfaceProvider

    var surfaceProvider: SurfaceProvider? = null
        private set

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
    }

    class Builder {
        private var aspectRatio = AspectRatio.RATIO_4_3
        private var rotation = 0
        fun setTargetAspectRatio(aspectRatio: Int) = apply { this.aspectRatio = aspectRatio }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun build() = Preview(aspectRatio, rotation)
    }
}

class ImageInfo(val rotationDegrees: Int)

class ImageProxy(val image: Image?, val imageInfo: ImageInfo) : AutoCloseable {
    override fun close() {
        image?.close()
    }
}

class ImageAnalysis private constructor(
    val outputImageFormat: Int,
    val targetResolution: Size?,
    var targetRotation: Int
) : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    private var executor: Executor? = null
    private var analyzer: Analyzer? = null

    /** The resolution that the bound camera gives, in the camera's landscape; null while unbound. */
    var attachedSurfaceResolution: Size? = null
        internal set

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        executor = null
        analyzer = null
    }

    /** Hands a frame to the analyzer on its executor. A frame of another format than the output's is refused. */
    internal fun analyze(image: Image, rotationDegrees: Int) {
        val wanted = if (outputImageFormat == OUTPUT_IMAGE_FORMAT_RGBA_8888) android.graphics.PixelFormat.RGBA_8888
        else android.graphics.ImageFormat.YUV_420_888
        require(image.format == wanted) { "Frame format ${image.format} is not the analysis output format $wanted" }
        val analyzer = analyzer ?: return
        executor?.execute { analyzer.analyze(ImageProxy(image, ImageInfo(rotationDegrees))) }
    }

    class Builder {
        private var outputImageFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888
        private var targetResolution: Size? = null
        private var targetRotation = 0
        fun setOutputImageFormat(format: Int) = apply { outputImageFormat = format }
        // Frames come one at a time from deliverFrame: there is no queue to hold back.
        fun setBackpressureStrategy(strategy: Int) = apply { }
        fun setTargetResolution(resolution: Size) = apply { targetResolution = resolution }
        fun setTargetRotation(rotation: Int) = apply { targetRotation = rotation }
        fun build() = ImageAnalysis(outputImageFormat, targetResolution, targetRotation)
    }

    companion object {
        const val OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1
        const val OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}
