/*
 * Maps one barcode of a barcode result from JSON; value is null when the key is absent.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A barcode found in a frame. Its coordinates are flat x,y numbers of its corners.
 */
public class Barcode
{

    @Json(name = "value")
    @Nullable
    private String value;
    /**
     * Typed as Object because Moshi reads JSON numbers into an untyped list as Double, so an x of
     * 12 arrives as 12.0 and must be cast to Double, not Integer.
     */
    @Json(name = "coordinates")
    @Nullable
    private List<Object> coordinates;

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public List<Object> getCoordinates()
    {
        return coordinates;
    }

    public void setCoordinates(List<Object> coordinates)
    {
        this.coordinates = coordinates;
    }

}
