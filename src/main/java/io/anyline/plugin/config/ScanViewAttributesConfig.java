/*
 * Holds two scan-view flags as a serializable, Moshi-mapped bean with plain accessors and
 * value-based equals and hashCode over both fields.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import java.io.Serializable;

import javax.annotation.Nullable;

public class ScanViewAttributesConfig
    implements Serializable
{

    private static final long serialVersionUID = -7215534762093952726L;
    /**
     * Starts as true and useCameraX as false; either can be set to null, which equals and hashCode
     * treat as a third distinct value.
     */
    @Json(name = "enableCameraPermissionHandling")
    @Nullable
    private Boolean enableCameraPermissionHandling = true;
    @Json(name = "useCameraX")
    @Nullable
    private Boolean useCameraX = false;

    public Boolean getEnableCameraPermissionHandling()
    {
        return enableCameraPermissionHandling;
    }

    public void setEnableCameraPermissionHandling(Boolean enableCameraPermissionHandling)
    {
        this.enableCameraPermissionHandling = enableCameraPermissionHandling;
    }

    public Boolean getUseCameraX()
    {
        return useCameraX;
    }

    public void setUseCameraX(Boolean useCameraX)
    {
        this.useCameraX = useCameraX;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Same layout as the other config beans: header, identity hash in hex, '[', then
        // name=value pairs with null printed as <null>.
        ObjectHeaderWriter.writeHeader(ScanViewAttributesConfig.class, sb, '@').append(Integer.toHexString(System.identityHashCode(this))).append('[');
        sb.append("enableCameraPermissionHandling");
        sb.append('=');
        sb.append(((this.enableCameraPermissionHandling == null)?"<null>":this.enableCameraPermissionHandling));
        sb.append(',');
        sb.append("useCameraX");
        sb.append('=');
        // The last pair's ValueWriter result picks the closing: ',' leaves it to
        // ClosingBracketWriter, otherwise ']' is appended directly.
        if (ValueWriter.writeValue(sb, ((this.useCameraX == null)?"<null>":this.useCameraX), ',', 1) == ',') {
            ClosingBracketWriter.writeClosingBracket(sb, 1, ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    @Override
    public int hashCode()
    {
        // Combines useCameraX first, then enableCameraPermissionHandling; with the initial false
        // (Boolean hash 1237) and true (1231) this gives (31 + 1237) * 31 + 1231 = 40539, and with
        // both null it gives 961.
        int result = 1;
        int useCameraXHash;
        if (this.useCameraX == null) {
            useCameraXHash = 0;
        } else {
            useCameraXHash = this.useCameraX.hashCode();
        }
        int enableCameraPermissionHandlingHash;
        if (this.enableCameraPermissionHandling == null) {
            enableCameraPermissionHandlingHash = 0;
        } else {
            enableCameraPermissionHandlingHash = this.enableCameraPermissionHandling.hashCode();
        }
        result = ((result *31)+ useCameraXHash);
        result = ((result *31)+ enableCameraPermissionHandlingHash);
        return result;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this) {
            return true;
        } else {
            if (other instanceof ScanViewAttributesConfig) {
                ScanViewAttributesConfig rhs = ((ScanViewAttributesConfig) other);
                // Each flag matches on the same reference, which covers both null, or on
                // Boolean.equals when this side is non-null.
                return ((this.useCameraX == rhs.useCameraX)||((this.useCameraX!= null)&&this.useCameraX.equals(rhs.useCameraX)))
&&((this.enableCameraPermissionHandling == rhs.enableCameraPermissionHandling)||((this.enableCameraPermissionHandling!= null)&&this.enableCameraPermissionHandling.equals(rhs.enableCameraPermissionHandling)));
            } else {
                return false;
            }
        }
    }

}
