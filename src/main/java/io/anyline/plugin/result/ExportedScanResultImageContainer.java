/*
 * Says where an exported scan's images ended up through two independent fields. Nothing here
 * requires exactly one of saved and encoded to be set, so a reader checks each for null. Both nest
 * the same ExportedScanResultImages type, whose strings change meaning with the side they sit on.
 */
package io.anyline.plugin.result;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

/**
 * Where an exported scan result's images go: saved as files under a path, or encoded as Base64.
 */
public class ExportedScanResultImageContainer
{

    @Json(name = "saved")
    @Nullable
    private Saved saved;
    @Json(name = "encoded")
    @Nullable
    private Encoded encoded;

    public Saved getSaved()
    {
        return saved;
    }

    public void setSaved(Saved saved)
    {
        this.saved = saved;
    }

    public Encoded getEncoded()
    {
        return encoded;
    }

    public void setEncoded(Encoded encoded)
    {
        this.encoded = encoded;
    }

    /**
     * Files on disk: each name in images is joined to path. For example, path "/scans/" and image
     * "a.png" give "/scans/a.png".
     */
    public static class Saved
    {

        /**
         * The folder the files are written to, ending with a separator.
         */
        @Json(name = "path")
        @Nullable
        private String path;
        @Json(name = "images")
        @Nullable
        private ExportedScanResultImages images;

        public String getPath()
        {
            return path;
        }

        public void setPath(String path)
        {
            this.path = path;
        }

        public ExportedScanResultImages getImages()
        {
            return images;
        }

        public void setImages(ExportedScanResultImages images)
        {
            this.images = images;
        }

    }

    /**
     * Inline images: each string in images is the picture itself, so no path is needed.
     */
    public static class Encoded
    {

        @Json(name = "images")
        @Nullable
        private ExportedScanResultImages images;

        public ExportedScanResultImages getImages()
        {
            return images;
        }

        public void setImages(ExportedScanResultImages images)
        {
            this.images = images;
        }

    }

}
