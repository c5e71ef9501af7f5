/*
 * Pairs a parsed scan view config with optional options; callers read the options through the
 * defaulting getter, so an absent options object behaves as native barcode scanning off.
 */
package io.anyline2.sdk

import io.anyline.plugin.config.ScanViewConfig

/**
 * A scan view config and the options that it runs with.
 */
class ScanViewConfigHolder @JvmOverloads constructor(
    private val scanViewConfig: ScanViewConfig,
    private val optionsConfig: OptionsConfig? = null
) {
    fun scanViewConfig(): ScanViewConfig = scanViewConfig

    /** The options given, else the default ones. */
    val optionsConfigOrDefault: OptionsConfig
        get() = optionsConfig ?: OptionsConfig()
}
