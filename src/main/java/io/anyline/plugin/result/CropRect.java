/*
 * A rectangle given by its top-left x and y and its width and height, read from JSON or built as a
 * bounding box by ALSquare.getOuterRect. Every field is a boxed Integer and stays null until set,
 * so AnylineImage.crop needs all four set before it unboxes them.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class CropRect
{

    @Json(name = "x")
    @Nullable
    private Integer x;
    @Json(name = "y")
    @Nullable
    private Integer y;
    @Json(name = "width")
    @Nullable
    private Integer width;
    @Json(name = "height")
    @Nullable
    private Integer height;

    public Integer getX()
    {
        return x;
    }

    public void setX(Integer x)
    {
        this.x = x;
    }

    public Integer getY()
    {
        return y;
    }

    public void setY(Integer y)
    {
        this.y = y;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(Integer width)
    {
        this.width = width;
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(Integer height)
    {
        this.height = height;
    }

}
