/*
 * Holds camera settings as a serializable bean whose fields map one-to-one to JSON keys through
 * Moshi @Json names, with plain getters and setters that check nothing. toString, hashCode and
 * equals each walk the same nine fields and treat null as a value of its own. Two configs are
 * therefore equal exactly when every field matches, and equal configs always hash alike.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class CameraConfig
    implements Serializable
{

    /**
     * Fixed so that serialized instances keep loading after compatible class changes; changing it
     * makes earlier serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -8197650290894938779L;
    @Json(name = "captureResolution")
    @NotNull
    @Nonnull
    private String captureResolution;
    @Json(name = "pictureResolution")
    @Nullable
    private String pictureResolution;
    /**
     * Starts as "BACK" and keeps that until a setter or deserializer assigns another value, which
     * may also be null.
     */
    @Json(name = "defaultCamera")
    @Nullable
    private String defaultCamera = "BACK";
    @Json(name = "zoomGesture")
    @Nullable
    private Boolean zoomGesture = false;
    /**
     * focalLength, zoomRatio, maxZoomRatio and maxFocalLength all start at 0.0 rather than null,
     * so a fresh instance prints 0.0 for each.
     */
    @Json(name = "focalLength")
    @Nullable
    private Double focalLength = 0.0D;
    @Json(name = "zoomRatio")
    @Nullable
    private Double zoomRatio = 0.0D;
    @Json(name = "maxZoomRatio")
    @Nullable
    private Double maxZoomRatio = 0.0D;
    @Json(name = "maxFocalLength")
    @Nullable
    private Double maxFocalLength = 0.0D;
    @Json(name = "fallbackCameras")
    @Nullable
    @Valid
    private List<String> fallbackCameras;

    public String getCaptureResolution()
    {
        return captureResolution;
    }

    public void setCaptureResolution(String captureResolution)
    {
        this.captureResolution = captureResolution;
    }

    public String getPictureResolution()
    {
        return pictureResolution;
    }

    public void setPictureResolution(String pictureResolution)
    {
        this.pictureResolution = pictureResolution;
    }

    public String getDefaultCamera()
    {
        return defaultCamera;
    }

    public void setDefaultCamera(String defaultCamera)
    {
        this.defaultCamera = defaultCamera;
    }

    public Boolean getZoomGesture()
    {
        return zoomGesture;
    }

    public void setZoomGesture(Boolean zoomGesture)
    {
        this.zoomGesture = zoomGesture;
    }

    public Double getFocalLength()
    {
        return focalLength;
    }

    public void setFocalLength(Double focalLength)
    {
        this.focalLength = focalLength;
    }

    public Double getZoomRatio()
    {
        return zoomRatio;
    }

    public void setZoomRatio(Double zoomRatio)
    {
        this.zoomRatio = zoomRatio;
    }

    public Double getMaxZoomRatio()
    {
        return maxZoomRatio;
    }

    public void setMaxZoomRatio(Double maxZoomRatio)
    {
        this.maxZoomRatio = maxZoomRatio;
    }

    public Double getMaxFocalLength()
    {
        return maxFocalLength;
    }

    public void setMaxFocalLength(Double maxFocalLength)
    {
        this.maxFocalLength = maxFocalLength;
    }

    /**
     * Returns the stored list itself, so a caller that changes it also changes this config's
     * equality and hash.
     */
    public List<String> getFallbackCameras()
    {
        return fallbackCameras;
    }

    /**
     * Keeps the caller's list by reference without copying it.
     */
    public void setFallbackCameras(List<String> fallbackCameras)
    {
        this.fallbackCameras = fallbackCameras;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Output is the ObjectHeaderWriter header, the identity hash in hex and '[', then
        // name=value pairs split by commas with null printed as <null>; because of the identity
        // hash, two equal configs still print differently.
        ObjectHeaderWriter.writeHeader(CameraConfig.class, sb, '@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("captureResolution");
        sb.append('=');
        sb.append(((this.captureResolution == null)?"<null>":this.captureResolution));
        sb.append(',');
        sb.append("pictureResolution");
        sb.append('=');
        sb.append(((this.pictureResolution == null)?"<null>":this.pictureResolution));
        sb.append(',');
        sb.append("defaultCamera");
        sb.append('=');
        sb.append(((this.defaultCamera == null)?"<null>":this.defaultCamera));
        sb.append(',');
        sb.append("zoomGesture");
        sb.append('=');
        sb.append(((this.zoomGesture == null)?"<null>":this.zoomGesture));
        sb.append(',');
        sb.append("focalLength");
        sb.append('=');
        sb.append(((this.focalLength == null)?"<null>":this.focalLength));
        sb.append(',');
        sb.append("zoomRatio");
        sb.append('=');
        sb.append(((this.zoomRatio == null)?"<null>":this.zoomRatio));
        sb.append(',');
        sb.append("maxZoomRatio");
        sb.append('=');
        sb.append(((this.maxZoomRatio == null)?"<null>":this.maxZoomRatio));
        sb.append(',');
        sb.append("maxFocalLength");
        sb.append('=');
        sb.append(((this.maxFocalLength == null)?"<null>":this.maxFocalLength));
        sb.append(',');
        sb.append("fallbackCameras");
        sb.append('=');
        // Only the last pair goes through ValueWriter, and its returned char picks the closing:
        // ',' hands it to ClosingBracketWriter, anything else gets a plain ']'.
        if (ValueWriter.writeValue(sb, ((this.fallbackCameras == null)?"<null>":this.fallbackCameras), ',', 1) == ',') {
            ClosingBracketWriter.writeClosingBracket(sb, 1, ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        // Folds the nine field hashes in a fixed order as result * 31 + fieldHash, starting from
        // 1, with null counting as 0; int overflow wraps silently, and reordering the steps
        // changes the values without breaking the contract with equals.
        int result = 1;
        int pictureResolutionHash;
        if (this.pictureResolution == null) {
            pictureResolutionHash = 0;
        } else {
            pictureResolutionHash = this.pictureResolution.hashCode();
        }
        int maxFocalLengthHash;
        if (this.maxFocalLength == null) {
            maxFocalLengthHash = 0;
        } else {
            maxFocalLengthHash = this.maxFocalLength.hashCode();
        }
        int zoomGestureHash;
        if (this.zoomGesture == null) {
            zoomGestureHash = 0;
        } else {
            zoomGestureHash = this.zoomGesture.hashCode();
        }
        int fallbackCamerasHash;
        if (this.fallbackCameras == null) {
            fallbackCamerasHash = 0;
        } else {
            fallbackCamerasHash = this.fallbackCameras.hashCode();
        }
        int defaultCameraHash;
        if (this.defaultCamera == null) {
            defaultCameraHash = 0;
        } else {
            defaultCameraHash = this.defaultCamera.hashCode();
        }
        int maxZoomRatioHash;
        if (this.maxZoomRatio == null) {
            maxZoomRatioHash = 0;
        } else {
            maxZoomRatioHash = this.maxZoomRatio.hashCode();
        }
        int zoomRatioHash;
        if (this.zoomRatio == null) {
            zoomRatioHash = 0;
        } else {
            zoomRatioHash = this.zoomRatio.hashCode();
        }
        int captureResolutionHash;
        if (this.captureResolution == null) {
            captureResolutionHash = 0;
        } else {
            captureResolutionHash = this.captureResolution.hashCode();
        }
        int focalLengthHash;
        if (this.focalLength == null) {
            focalLengthHash = 0;
        } else {
            focalLengthHash = this.focalLength.hashCode();
        }
        result = ((((((((((result *31)+ pictureResolutionHash)*31)+ maxFocalLengthHash)*31)+ zoomGestureHash)*31)+ fallbackCamerasHash)*31)+ defaultCameraHash);
        result = ((((((((result *31)+ maxZoomRatioHash)*31)+ zoomRatioHash)*31)+ captureResolutionHash)*31)+ focalLengthHash);
        return result;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        } else {
            if (other instanceof CameraConfig) {
                CameraConfig rhs = ((CameraConfig) other);
                // Each field matches when both sides hold the same reference, which covers both
                // null, or when this side is non-null and equals the other; Double.equals compares
                // bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, and instanceof lets a
                // subclass instance compare equal.
                return ((((((((((this.pictureResolution == rhs.pictureResolution)||((this.pictureResolution!= null)&&this.pictureResolution.equals(rhs.pictureResolution)))
&&((this.maxFocalLength == rhs.maxFocalLength)||((this.maxFocalLength!= null)&&this.maxFocalLength.equals(rhs.maxFocalLength))))
&&((this.zoomGesture == rhs.zoomGesture)||((this.zoomGesture!= null)&&this.zoomGesture.equals(rhs.zoomGesture))))
&&((this.fallbackCameras == rhs.fallbackCameras)||((this.fallbackCameras!= null)&&this.fallbackCameras.equals(rhs.fallbackCameras))))
&&((this.defaultCamera == rhs.defaultCamera)||((this.defaultCamera!= null)&&this.defaultCamera.equals(rhs.defaultCamera))))
&&((this.maxZoomRatio == rhs.maxZoomRatio)||((this.maxZoomRatio!= null)&&this.maxZoomRatio.equals(rhs.maxZoomRatio))))
&&((this.zoomRatio == rhs.zoomRatio)||((this.zoomRatio!= null)&&this.zoomRatio.equals(rhs.zoomRatio))))
&&((this.captureResolution == rhs.captureResolution)||((this.captureResolution!= null)&&this.captureResolution.equals(rhs.captureResolution))))
&&((this.focalLength == rhs.focalLength)||((this.focalLength!= null)&&this.focalLength.equals(rhs.focalLength))));
            } else {
                return false;
            }
        }
    }

}
