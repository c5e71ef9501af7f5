/*
 * Hands out the process-wide CameraX provider, configuring it once with the Camera2 defaults and
 * error-only logging before the first getInstance call, and builds executors for image analysis
 * whose threads run at normal priority.
 */
package io.anyline2.di.camera

import android.content.Context
import android.util.Log
import androidx.camera.camera2.Camera2Config
import androidx.camera.core.CameraProvider
import androidx.camera.core.CameraXConfig
import androidx.camera.lifecycle.ExperimentalCameraProviderConfiguration
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@ExperimentalCameraProviderConfiguration
object CameraXProvider {
    private var configured = false

    fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
        synchronized(CameraProvider::class.java) {
            // The flag is checked and set under a lock on the CameraProvider class, so
            // configureInstance runs at most once even with concurrent callers.
            if (!configured) {
                configured = true
                val configBuilder = CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                    .setMinimumLoggingLevel(Log.ERROR)
                ProcessCameraProvider.configureInstance(configBuilder.build())
            }
        }

        return ProcessCameraProvider.getInstance(context)
    }

    /**
     * Each call creates a new pool sized to the processor count.
     */
    fun provideAnalyzerExecutorService(): ExecutorService = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors(),
        this::newPriorityThread
    )

    private fun newPriorityThread(runnable: Runnable): Thread {
        val thread = Thread(runnable)
        thread.priority = Thread.NORM_PRIORITY
        return thread
    }
}
