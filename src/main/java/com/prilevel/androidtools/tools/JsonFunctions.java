package com.prilevel.androidtools.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Null-safe reads from Gson trees. A null object, a missing key and a JSON null all count as
 * missing: objects come back null, arrays empty, strings "", numbers 0 and booleans false.
 */
public final class JsonFunctions {

    /**
     * Throws JsonParseException for malformed text and IllegalStateException for JSON that is not
     * an object (an empty text included).
     */
    public static JsonObject getJsonObject(String json) {
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Null also when the value is not an object, e.g. an empty array standing for "none".
     */
    public static JsonObject getJsonObject(JsonObject object, String key) {
        return toJsonObject(get(object, key));
    }

    public static JsonObject getJsonObject(JsonArray array, int i) {
        return toJsonObject(array.get(i));
    }

    /**
     * A missing value, or one that is not an array, gives a new empty array.
     */
    public static JsonArray getJsonArray(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return (element != null && element.isJsonArray()) ? element.getAsJsonArray() : new JsonArray();
    }

    /**
     * Numbers and booleans come back as their text; an object or array as "".
     */
    public static String getString(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return (element != null && element.isJsonPrimitive()) ? element.getAsString() : "";
    }

    public static int getInt(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null ? element.getAsInt() : 0;
    }

    public static long getLong(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null ? element.getAsLong() : 0;
    }

    public static double getDouble(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null ? element.getAsDouble() : 0;
    }

    public static boolean getBoolean(JsonObject object, String key) {
        JsonElement element = get(object, key);
        return element != null && element.getAsBoolean();
    }

    public static boolean has(JsonObject object, String key) {
        return get(object, key) != null;
    }

    private static JsonElement get(JsonObject object, String key) {
        if (object == null) return null;
        JsonElement element = object.get(key);
        return (element == null || element.isJsonNull()) ? null : element;
    }

    private static JsonObject toJsonObject(JsonElement element) {
        return (element != null && element.isJsonObject()) ? element.getAsJsonObject() : null;
    }
}
