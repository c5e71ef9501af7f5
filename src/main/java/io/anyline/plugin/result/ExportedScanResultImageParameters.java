/*
 * Maps how exported images are written: their format and their quality.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class ExportedScanResultImageParameters
{

    @Json(name = "format")
    @Nullable
    private ExportedScanResultImageFormat format;
    /**
     * Starts at 100 because Moshi builds this class through its implicit no-argument constructor,
     * so a JSON without "quality" keeps 100.
     */
    @Json(name = "quality")
    @Nullable
    private Double quality = Double.valueOf(100D);

    public ExportedScanResultImageFormat getFormat()
    {
        return format;
    }

    public void setFormat(ExportedScanResultImageFormat format)
    {
        this.format = format;
    }

    public Double getQuality()
    {
        return quality;
    }

    public void setQuality(Double quality)
    {
        this.quality = quality;
    }

    /**
     * Moshi matches the JSON string to the constant's name, so only "PNG" or "JPG" parse and any
     * other string fails.
     */
    public enum ExportedScanResultImageFormat
    {
        PNG,
        JPG
    }

}
