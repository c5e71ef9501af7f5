/*
 * Base for detected items that hold a value, a corner square and the space those corners are in,
 * which the enum limits to image pixels.
 */
package io.anyline2.viewplugin.ar

import io.anyline2.model.ALSquare

/**
 * Something found in a frame that an overlay is drawn on: its value, its corners, and what the
 * corners are measured in.
 */
abstract class BaseVisibleOverlay(
    private val overlayValue: String,
    val coordinates: ALSquare,
    val reference: OverlayReference
)

enum class OverlayReference {
    /** Coordinates in the pixels of the scanned image. */
    Image
}
