/*
 * Root of a scan view's JSON config as Moshi reads it. viewPluginConfig leads on to the plugin
 * config and then the barcode config. cameraConfig feeds the camera's own config through that
 * class's first constructor. Both are null when their keys are absent.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

/**
 * A scan view's JSON config.
 */
public class ScanViewConfig
{

    @Json(name = "viewPluginConfig")
    @Nullable
    private ViewPluginConfig viewPluginConfig;
    @Json(name = "cameraConfig")
    @Nullable
    private CameraConfig cameraConfig;

    public ViewPluginConfig getViewPluginConfig()
    {
        return viewPluginConfig;
    }

    public void setViewPluginConfig(ViewPluginConfig viewPluginConfig)
    {
        this.viewPluginConfig = viewPluginConfig;
    }

    public CameraConfig getCameraConfig()
    {
        return cameraConfig;
    }

    public void setCameraConfig(CameraConfig cameraConfig)
    {
        this.cameraConfig = cameraConfig;
    }

}
