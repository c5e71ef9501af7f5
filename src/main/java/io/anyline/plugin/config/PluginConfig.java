/*
 * Maps the plugin part of a JSON config; only the barcode config is read here, and it is null when
 * the key is absent.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class PluginConfig
{

    @Json(name = "barcodeConfig")
    @Nullable
    private BarcodeConfig barcodeConfig;

    public BarcodeConfig getBarcodeConfig()
    {
        return barcodeConfig;
    }

    public void setBarcodeConfig(BarcodeConfig barcodeConfig)
    {
        this.barcodeConfig = barcodeConfig;
    }

}
