/*
 * Holds three image strings whose meaning follows the container holding them. Under Saved, each is
 * a file name joined to Saved's path; under Encoded, each is the image in Base64. Any of them is
 * null when its key is absent, as when a scan has no face image.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

/**
 * The images of an exported scan result: file names when saved, Base64 strings when encoded.
 */
public class ExportedScanResultImages
{

    @Json(name = "image")
    @Nullable
    private String image;
    @Json(name = "cutoutImage")
    @Nullable
    private String cutoutImage;
    @Json(name = "faceImage")
    @Nullable
    private String faceImage;

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getCutoutImage()
    {
        return cutoutImage;
    }

    public void setCutoutImage(String cutoutImage)
    {
        this.cutoutImage = cutoutImage;
    }

    public String getFaceImage()
    {
        return faceImage;
    }

    public void setFaceImage(String faceImage)
    {
        this.faceImage = faceImage;
    }

}
