/*
 * Bundles what a scan exports: the plugin's result, the container that says where its images went,
 * and the format and quality they were written with. Moshi fills it from JSON, and each of the
 * three parts is null when its key is absent. Readers must check each level before going deeper,
 * as in getPluginResult().getBarcodeResult().getBarcodes().
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class ExportedScanResult
{

    @Json(name = "pluginResult")
    @Nullable
    private PluginResult pluginResult;
    @Json(name = "imageContainer")
    @Nullable
    private ExportedScanResultImageContainer imageContainer;
    @Json(name = "imageParameters")
    @Nullable
    private ExportedScanResultImageParameters imageParameters;

    public PluginResult getPluginResult()
    {
        return pluginResult;
    }

    public void setPluginResult(PluginResult pluginResult)
    {
        this.pluginResult = pluginResult;
    }

    public ExportedScanResultImageContainer getImageContainer()
    {
        return imageContainer;
    }

    public void setImageContainer(ExportedScanResultImageContainer imageContainer)
    {
        this.imageContainer = imageContainer;
    }

    public ExportedScanResultImageParameters getImageParameters()
    {
        return imageParameters;
    }

    public void setImageParameters(ExportedScanResultImageParameters imageParameters)
    {
        this.imageParameters = imageParameters;
    }

}
