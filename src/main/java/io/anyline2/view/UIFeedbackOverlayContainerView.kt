/*
 * Holds the per-barcode overlay views above the preview, placing each one as a child whose size
 * and margins come straight from the barcode's image rect with no scaling. It can also fade views
 * and remove them. A BarcodeOverlayView calls the positioning method when it is built and the
 * removal method when it expires, so this layout keeps no barcode state of its own.
 */
package io.anyline2.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import io.anyline2.viewplugin.ar.BarcodeOverlayView
import io.anyline2.viewplugin.ar.OverlayViewHolder

/**
 * The layout over the camera preview that overlay views are drawn on, in the scanned image's
 * pixels.
 */
class UIFeedbackOverlayContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    enum class AnimationType { FadeOut }

    fun applyFadeAnimation(view: View, animationType: AnimationType, duration: Long) {
        when (animationType) {
            // Only runs the alpha animation; the view stays in the layout at alpha 0 until it is
            // removed.
            AnimationType.FadeOut -> view.animate().alpha(0f).setDuration(duration).start()
        }
    }

    /** Adds the holder's view if it is new, and places it on the barcode's outer rect. */
    internal fun requestOverlayViewPositioning(overlayView: BarcodeOverlayView, holder: OverlayViewHolder) {
        // A holder without a view places nothing.
        val view = holder.view ?: return
        val rect = overlayView.visibleBarcode.imageRect
        val params = LayoutParams(rect.width, rect.height).apply {
            leftMargin = rect.x
            topMargin = rect.y
        }
        // Identity check on the parent: a view already added here only gets new params, because
        // adding a child that already has a parent throws.
        if (view.parent !== this) {
            addView(view, params)
        } else {
            view.layoutParams = params
        }
    }

    fun removeOverlayViewHolder(holder: OverlayViewHolder) {
        holder.view?.let { removeView(it) }
    }
}
