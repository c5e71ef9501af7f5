/*
 * Part of the CameraX stand-in (see androidx/camera/core/CameraXCore.kt): the process's camera
 * provider. Its cameras are the camera service's (CameraManager ids and CameraCharacteristics).
 * Binding attaches the use cases (the analysis gets its target resolution, in the camera's
 * landscape), opens the camera and sets its zoom to 1; unbinding detaches them and closes it.
 * deliverFrame stands in for the camera device: it hands a frame to the bound analyzers.
 */
package androidx.camera.lifecycle

import android.content.Context
import android.hardware.camera2.CameraManager
import android.media.Image
import android.util.Size
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraProvider
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.CameraXConfig
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.UseCase
import androidx.camera.core.ZoomState
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import kotlin.math.max
import kotlin.math.min

@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalCameraProviderConfiguration

class ProcessCameraProvider private constructor() : CameraProvider {
    private lateinit var context: Context
    private val boundUseCases = ArrayList<UseCase>()
    private var camera: Camera? = null

    private fun cameraInfos(): List<CameraInfo> {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        return cameraManager.cameraIdList.map { CameraInfo(it, cameraManager.getCameraCharacteristics(it)) }
    }

    override fun hasCamera(cameraSelector: CameraSelector) = cameraSelector.filter(cameraInfos()).isNotEmpty()

    /**
     * Ignores lifecycleOwner: use cases stay bound until unbindAll, whereas CameraX binds and
     * unbinds them with the owner's lifecycle.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val cameraInfo = cameraSelector.filter(cameraInfos()).firstOrNull()
            ?: throw IllegalArgumentException("No available camera can be found")
        useCases.filterNotNull().forEach { useCase ->
            if (useCase is ImageAnalysis) {
                useCase.attachedSurfaceResolution = useCase.targetResolution?.let {
                    Size(max(it.width, it.height), min(it.width, it.height))
                }
            }
            boundUseCases.add(useCase)
        }
        cameraInfo.cameraStateData.value = CameraState(CameraState.Type.OPEN)
        cameraInfo.zoomStateData.value = ZoomState(1f)
        return Camera(cameraInfo).also { camera = it }
    }

    fun unbindAll() {
        boundUseCases.filterIsInstance<ImageAnalysis>().forEach { it.attachedSurfaceResolution = null }
        boundUseCases.clear()
        camera?.cameraInfo?.cameraStateData?.value = CameraState(CameraState.Type.CLOSED)
        camera = null
    }

    /** Hands a frame to every bound analysis, as the camera device would. */
    fun deliverFrame(image: Image, rotationDegrees: Int) {
        boundUseCases.filterIsInstance<ImageAnalysis>().forEach { it.analyze(image, rotationDegrees) }
    }

    companion object {
        private val instance = ProcessCameraProvider()
        private var config: CameraXConfig? = null

        /** May run once, before the provider is first obtained. */
        @JvmStatic
        fun configureInstance(cameraXConfig: CameraXConfig) {
            // The stored config is never read, so its logging level has no effect here, unlike in
            // CameraX.
            check(config == null) { "CameraX has already been configured" }
            config = cameraXConfig
        }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            instance.context = context.applicationContext
            // Resolves the future at once, whereas CameraX initializes asynchronously.
            return ResolvableFuture.create<ProcessCameraProvider>().apply { set(instance) }
        }
    }
}
