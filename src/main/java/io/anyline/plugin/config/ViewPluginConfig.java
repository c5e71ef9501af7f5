/*
 * Sits between the scan view config and the plugin config; pluginConfig is null when the key is
 * absent.
 */
package io.anyline.plugin.config;

import com.squareup.moshi.Json;

import javax.annotation.Nullable;

public class ViewPluginConfig
{

    @Json(name = "pluginConfig")
    @Nullable
    private PluginConfig pluginConfig;

    public PluginConfig getPluginConfig()
    {
        return pluginConfig;
    }

    public void setPluginConfig(PluginConfig pluginConfig)
    {
        this.pluginConfig = pluginConfig;
    }

}
