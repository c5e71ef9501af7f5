/*
 * Maps the barcodes one scan found; the list is null, not empty, when the key is absent, so check
 * it before iterating.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import java.util.List;

import javax.annotation.Nullable;

public class BarcodeResult
{

    @Json(name = "barcodes")
    @Nullable
    private List<Barcode> barcodes;

    public List<Barcode> getBarcodes()
    {
        return barcodes;
    }

    public void setBarcodes(List<Barcode> barcodes)
    {
        this.barcodes = barcodes;
    }

}
