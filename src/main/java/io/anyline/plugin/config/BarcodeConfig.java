/*
 * Maps the barcode part of a JSON config. fastProcessMode is a boxed Boolean, so it is null, not
 * false, when the key is absent.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class BarcodeConfig
{

    @Json(name = "fastProcessMode")
    @Nullable
    private Boolean fastProcessMode;

    public Boolean getFastProcessMode()
    {
        return fastProcessMode;
    }

    public void setFastProcessMode(Boolean fastProcessMode)
    {
        this.fastProcessMode = fastProcessMode;
    }

}
