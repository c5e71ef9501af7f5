/*
 * Tracks on-screen overlays for the barcodes in each scan result and keeps them in step with new
 * results. BarcodeOverlays forwards a result to its DrawMode only while started. DrawView keys
 * overlays by barcode value: a known value moves its overlay, and an unknown value gets a new one.
 * A runnable posted to the layout every 2 seconds drops overlays that report shouldBeRemoved, and
 * Expired visibility callbacks also remove entries. start must come before postResult for anything
 * to be drawn, and stop cancels the runnable and clears every overlay on the layout's queue.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.ScanResult
import io.anyline2.view.UIFeedbackOverlayContainerView

internal class BarcodeOverlays(private var drawMode: DrawMode) {

    private var started = false

    val isStarted: Boolean get() = started

    /**
     * Results that arrive before start or after stop are dropped without drawing anything.
     */
    fun postResult(scanResult: ScanResult) {
        if (started) {
            drawMode.handleVisibleBarcodes(scanResult)
        }
    }

    /**
     * The started check stops repeated start calls from posting the cleanup runnable twice, which
     * would matter because each run posts itself again.
     */
    fun start() {
        if (!started) {
            drawMode.layout.postDelayed(drawMode.forceRemoveExpiredViewsRunnable, 2_000L)
        }
        started = true
    }

    /**
     * Removing the callback ends the cleanup loop, and resetOverlay then clears the overlays later
     * through layout.post.
     */
    fun stop() {
        if (started) {
            drawMode.layout.removeCallbacks(drawMode.forceRemoveExpiredViewsRunnable)
            drawMode.resetOverlay()
        }
        started = false
    }

    internal sealed class DrawMode(internal val layout: UIFeedbackOverlayContainerView) {
        /**
         * Keyed by barcode value and locked on itself: the cleanup runnable, result handling and
         * visibility callbacks all synchronize on this one instance.
         */
        private val barcodeViewMap = LinkedHashMap<String, BarcodeOverlayView>()

        lateinit var forceRemoveExpiredViewsRunnable: Runnable

        /**
         * Returns the very same map, so a subclass that locks on this property takes the same lock
         * as the cleanup runnable.
         */
        val currentlyVisibleBarcodeViewMap: MutableMap<String, BarcodeOverlayView>
            get() = barcodeViewMap

        abstract fun resetOverlay()
        abstract fun handleVisibleBarcodes(scanResult: ScanResult)

        fun getVisibleBarcodes(scanResult: ScanResult): List<VisibleBarcode> {
            return VisibleBarcode.fromBarcodeResult(scanResult, scanResult.pluginResult.barcodeResult)
        }

        init {
            // Drops expired overlays, then schedules itself again
            forceRemoveExpiredViewsRunnable = Runnable {
                synchronized(barcodeViewMap) {
                    // Iterates over a copy of the keys so that entries can be removed from the map
                    // inside the loop.
                    barcodeViewMap.keys.toList().forEach {
                        val barcodeOverlayView = barcodeViewMap[it]
                        if (barcodeOverlayView != null && barcodeOverlayView.shouldBeRemoved()) {
                            barcodeOverlayView.remove()
                            barcodeViewMap.remove(it)
                        }
                    }
                }
                layout.postDelayed(forceRemoveExpiredViewsRunnable, 2_000L)
            }
        }

        class DrawView(layout: UIFeedbackOverlayContainerView, private val listener: BarcodeOverlayListener) : DrawMode(layout) {
            private val visibilityListener = BarcodeOverlayView.OnVisibilityStateChanged { barcodeOverlayView, visibilityState ->
                when (visibilityState) {
                    // Dismissing only fades out each holder's view, and the map entry stays until
                    // Expired arrives.
                    BarcodeOverlayView.VisibilityState.Dismissing ->
                        barcodeOverlayView.overlayViewHolderList.forEach {
                            val view = it.view
                            if (null != view) {
                                layout.applyFadeAnimation(
                                    view,
                                    UIFeedbackOverlayContainerView.AnimationType.FadeOut,
                                    BarcodeOverlays.DEFAULT_ANIMATION_DURATION
                                )
                            }
                        }
                    // Expired removes the entry by barcode value, so a later result with that
                    // value builds a fresh overlay.
                    BarcodeOverlayView.VisibilityState.Expired -> {
                        val visibleBarcode = barcodeOverlayView.visibleBarcode
                        synchronized(currentlyVisibleBarcodeViewMap) {
                            currentlyVisibleBarcodeViewMap.remove(visibleBarcode.value)
                        }
                    }
                    else -> {
                    }
                }
            }

            /**
             * If one result holds the same value twice, the first occurrence creates the overlay
             * and the second updates that same overlay.
             */
            override fun handleVisibleBarcodes(scanResult: ScanResult) {
                val visibleBarcodes = getVisibleBarcodes(scanResult)
                synchronized(currentlyVisibleBarcodeViewMap) {
                    visibleBarcodes.forEach { visibleBarcode ->
                        val barcodeOverlayView = currentlyVisibleBarcodeViewMap[visibleBarcode.value]
                        if (null != barcodeOverlayView) {
                            barcodeOverlayView.update(visibleBarcode)
                            barcodeOverlayView.overlayViewHolderList.forEach {
                                layout.requestOverlayViewPositioning(
                                    barcodeOverlayView,
                                    it
                                )
                            }
                        } else {
                            currentlyVisibleBarcodeViewMap[visibleBarcode.value] = BarcodeOverlayView(visibleBarcode, listener, layout, visibilityListener, BarcodeOverlays.DEFAULT_ANIMATION_DURATION)
                        }
                    }
                }
            }

            /**
             * The clearing runs later on the layout's queue, not inside stop; each holder's view
             * is removed before the map is emptied.
             */
            override fun resetOverlay() {
                layout.post {
                    synchronized(currentlyVisibleBarcodeViewMap) {
                        currentlyVisibleBarcodeViewMap.values.forEach { barcodeOverlayView: BarcodeOverlayView ->
                            barcodeOverlayView.overlayViewHolderList.forEach { holder: OverlayViewHolder ->
                                layout.removeOverlayViewHolder(
                                    holder
                                )
                            }
                        }
                        currentlyVisibleBarcodeViewMap.clear()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Length of the fade-out and of the animations given to each new BarcodeOverlayView.
         */
        const val DEFAULT_ANIMATION_DURATION = 400L
    }
}
