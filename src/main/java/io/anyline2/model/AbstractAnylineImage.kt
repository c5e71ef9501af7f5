/*
 * Base for frames handed to the SDK: it holds target and original sizes, raw bytes, a gray flag,
 * orientation and format, which only subclasses may set, and requires a conversion to AnylineImage
 * and a typed public clone.
 */
package io.anyline2.model

import io.anyline2.core.AnylineException
import io.anyline2.image.AnylineImage

abstract class AbstractAnylineImage : Cloneable {
    var targetWidth = 0
        protected set
    var targetHeight = 0
        protected set
    var originalWidth = 0
        protected set
    var originalHeight = 0
        protected set
    var data: ByteArray? = null
        protected set
    var isGrayOnly = false
        protected set
    var targetOrientation = 0
        protected set
    var format = 0
        protected set

    @Throws(AnylineException::class)
    abstract fun toAnylineImage(): AnylineImage
    public abstract override fun clone(): AbstractAnylineImage
}
