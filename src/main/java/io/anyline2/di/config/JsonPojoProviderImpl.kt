/*
 * Builds a plain Moshi once, on first access; Kotlin's lazy is synchronized by default, so all
 * threads share one instance.
 */
package io.anyline2.di.config

import com.squareup.moshi.Moshi

object JsonPojoProviderImpl : JsonPojoProvider {
    override val moshi: Moshi by lazy { Moshi.Builder().build() }
}
