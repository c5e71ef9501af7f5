/*
 * Subclasses give their context as a JSON object.
 */
package io.anyline2.legacy.trainer;

import org.json.JSONObject;

/**
 * Tells the training service where a reported asset comes from.
 */
public abstract class AssetContext {

    public abstract JSONObject toJSONObject();
}
