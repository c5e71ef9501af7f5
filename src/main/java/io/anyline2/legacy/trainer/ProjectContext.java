/*
 * Gathers the values once, at construction; only the SDK version comes from the build constant.
 * All five are written into a fresh JSON object on each call.
 */
package io.anyline2.legacy.trainer;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import at.bravalia.anyline.BuildConfig;

/**
 * The context of an asset reported from an app's project: the project, the app and the SDK.
 * Null values stand as JSON nulls.
 */
public class ProjectContext extends AssetContext {

    private final String packageName;
    private final String projectId;
    private final String sessionId;
    private final String apiKey;

    public ProjectContext(Context context, String projectId, String sessionId, String apiKey) {
        // Only the package name is kept, so the Context itself is not held.
        this.packageName = context.getPackageName();
        this.projectId = projectId;
        this.sessionId = sessionId;
        this.apiKey = apiKey;
    }

    @Override
    public JSONObject toJSONObject() {
        // A HashMap gives no key order, so the JSON fields come out in no fixed order.
        Map<String, String> values = new HashMap<>();
        values.put("projectId", projectId);
        values.put("sessionId", sessionId);
        values.put("apiKey", apiKey);
        values.put("packageName", packageName);
        values.put("sdkVersion", BuildConfig.VERSION_NAME_ANYLINE_SDK);
        return new JSONObject(values);
    }
}
