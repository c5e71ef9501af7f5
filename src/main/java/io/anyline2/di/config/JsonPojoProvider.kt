/*
 * Exposes one Moshi instance for building adapters, as PojoAdapterProvider does.
 */
package io.anyline2.di.config

import com.squareup.moshi.Moshi

/**
 * Gives the Moshi instance that maps the SDK's JSON configs and results to their classes.
 */
interface JsonPojoProvider {
    val moshi: Moshi
}
