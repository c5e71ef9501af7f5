/*
 * Called by BarcodeOverlayView's constructor; every holder returned gets positioned on the layout.
 */
package io.anyline2.viewplugin.ar

/**
 * The caller's callback that makes the overlay views for a barcode when it is first seen.
 */
fun interface BarcodeOverlayListener {
    fun onCreate(visibleBarcode: VisibleBarcode): List<OverlayViewHolder>
}
