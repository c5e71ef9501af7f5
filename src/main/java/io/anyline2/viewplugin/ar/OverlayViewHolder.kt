package io.anyline2.viewplugin.ar

import android.view.View

/**
 * One view that an overlay puts on the layout, or none.
 */
open class OverlayViewHolder(val view: View?)
