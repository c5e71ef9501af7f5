/*
 * Gets a Moshi adapter for T's erased class, so type arguments such as those of List<Barcode> are
 * lost.
 */
package io.anyline2.di.uifeedback

import com.squareup.moshi.JsonAdapter
import io.anyline2.di.config.JsonPojoProvider

object PojoAdapterProvider {
    inline fun <reified T> adapter(provider: JsonPojoProvider): JsonAdapter<T> =
        provider.moshi.adapter(T::class.java)
}
