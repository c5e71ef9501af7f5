package io.anyline2.sdk

/**
 * Options of a scan view beside its JSON config.
 */
data class OptionsConfig(val isNativeBarcodeScanningEnabled: Boolean = false)
