/*
 * Maps the plugin's part of a scan result; only a barcode result is read here, and it is null when
 * its key is absent.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class PluginResult
{

    @Json(name = "barcodeResult")
    @Nullable
    private BarcodeResult barcodeResult;

    public BarcodeResult getBarcodeResult()
    {
        return barcodeResult;
    }

    public void setBarcodeResult(BarcodeResult barcodeResult)
    {
        this.barcodeResult = barcodeResult;
    }

}
