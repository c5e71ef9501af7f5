/*
 * Eagerly built singleton with no state; createJSONFromMap wraps a string map in a new org.json
 * JSONObject on every call.
 */
package io.anyline2;

import org.json.JSONObject;

import java.util.Map;

public final class JsonParser {

    private static final JsonParser INSTANCE = new JsonParser();

    private JsonParser() {
    }

    public static JsonParser getInstance() {
        return INSTANCE;
    }

    public JSONObject createJSONFromMap(Map<String, String> map) {
        return new JSONObject(map);
    }
}
