/*
 * Tracks one barcode's overlay views through Visible, Dismissing and Expired, using two runnables
 * posted on the layout. Construction asks the listener for views, positions them and schedules the
 * dismissal. Each update cancels both pending runnables, restores views that were fading, and
 * schedules the dismissal again. The dismissal reports Dismissing and schedules the removal after
 * animationDuration. The visibility listener hears only real state changes.
 */
package io.anyline2.viewplugin.ar

import android.os.SystemClock
import io.anyline2.view.UIFeedbackOverlayContainerView

/**
 * The overlay views of one barcode. A barcode not seen again for [VISIBLE_TIMEOUT] ms fades out
 * (Dismissing), then after the animation its views leave the layout (Expired).
 */
internal class BarcodeOverlayView(
    visibleBarcode: VisibleBarcode,
    listener: BarcodeOverlayListener,
    private val layout: UIFeedbackOverlayContainerView,
    private val visibilityListener: OnVisibilityStateChanged,
    private val animationDuration: Long
) {
    fun interface OnVisibilityStateChanged {
        fun onVisibilityStateChanged(barcodeOverlayView: BarcodeOverlayView, visibilityState: VisibilityState)
    }

    enum class VisibilityState { Visible, Dismissing, Expired }

    var visibleBarcode: VisibleBarcode = visibleBarcode
        private set

    var visibilityState = VisibilityState.Visible
        private set

    /**
     * Computed once from the first VisibleBarcode; later updates never ask the listener again.
     */
    val overlayViewHolderList: List<OverlayViewHolder> = listener.onCreate(visibleBarcode)

    /**
     * Uptime is monotonic, so shouldBeRemoved measures real elapsed time since the last sighting.
     */
    private var lastSeen = SystemClock.uptimeMillis()

    private val expireRunnable = Runnable { remove() }

    private val dismissRunnable = Runnable {
        changeState(VisibilityState.Dismissing)
        layout.postDelayed(expireRunnable, animationDuration)
    }

    init {
        overlayViewHolderList.forEach { layout.requestOverlayViewPositioning(this, it) }
        layout.postDelayed(dismissRunnable, VISIBLE_TIMEOUT)
    }

    /** The barcode was seen again: it stays visible for another [VISIBLE_TIMEOUT] ms. */
    fun update(visibleBarcode: VisibleBarcode) {
        this.visibleBarcode = visibleBarcode
        lastSeen = SystemClock.uptimeMillis()
        // Both runnables are cleared, so an expiry already posted after the dismissal cannot
        // remove the views of a barcode that was just seen again.
        layout.removeCallbacks(dismissRunnable)
        layout.removeCallbacks(expireRunnable)
        if (visibilityState == VisibilityState.Dismissing) {
            overlayViewHolderList.forEach { holder ->
                holder.view?.let {
                    // Cancelling first stops a running fade from lowering alpha again after it is
                    // reset to 1.
                    it.animate().cancel()
                    it.alpha = 1f
                }
            }
            changeState(VisibilityState.Visible)
        }
        layout.postDelayed(dismissRunnable, VISIBLE_TIMEOUT)
    }

    /** Whether the views have expired, or should have by now. */
    fun shouldBeRemoved(): Boolean = visibilityState == VisibilityState.Expired ||
            SystemClock.uptimeMillis() - lastSeen >= VISIBLE_TIMEOUT + animationDuration

    /** Takes the views off the layout. */
    fun remove() {
        // Clearing the runnables lets callers invoke remove directly without a later post running
        // it a second time.
        layout.removeCallbacks(dismissRunnable)
        layout.removeCallbacks(expireRunnable)
        overlayViewHolderList.forEach { layout.removeOverlayViewHolder(it) }
        changeState(VisibilityState.Expired)
    }

    private fun changeState(state: VisibilityState) {
        // The guard makes repeated remove calls report Expired only once.
        if (visibilityState != state) {
            visibilityState = state
            visibilityListener.onVisibilityStateChanged(this, state)
        }
    }

    companion object {
        /**
         * With an animationDuration of 300, a barcode unseen for 1300 ms counts as removable in
         * shouldBeRemoved, even if the posted runnables have not run yet.
         */
        const val VISIBLE_TIMEOUT = 1_000L
    }
}
