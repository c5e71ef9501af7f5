/*
 * Tells whether the context's current configuration is portrait; any other orientation value gives
 * false.
 */
package io.anyline2.util

import android.content.Context
import android.content.res.Configuration

object DimensUtil {
    fun isOrientationPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}
