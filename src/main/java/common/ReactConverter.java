/*
 * Walks a JSONObject or JSONArray and copies each value into a new bridge map or array. toMap and
 * toArray call each other for nested objects and arrays. JSONException from the JSON reads passes
 * to the caller.
 */
package common;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns JSON into the bridge's arrays and maps, nested ones too.
 */
public final class ReactConverter {
    private ReactConverter() {
    }

    public static WritableArray toArray(JSONArray jsonArray) throws JSONException {
        WritableArray array = Arguments.createArray();
        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONObject) {
                array.pushMap(toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                array.pushArray(toArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                array.pushBoolean((Boolean) value);
            } else if (value instanceof Number) {
                // Every number, ints and longs included, becomes a double, so 3 arrives as 3.0,
                // and longs beyond 2^53 lose precision.
                array.pushDouble(((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                array.pushNull();
            } else {
                // Anything else, strings included, is passed on as its toString text.
                array.pushString(value.toString());
            }
        }
        return array;
    }

    public static WritableMap toMap(JSONObject jsonObject) throws JSONException {
        WritableMap map = Arguments.createMap();
        // Keys are visited in the JSONObject's own iteration order.
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONObject) {
                map.putMap(key, toMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                map.putArray(key, toArray((JSONArray) value));
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value == JSONObject.NULL) {
                map.putNull(key);
            } else {
                map.putString(key, value.toString());
            }
        }
        return map;
    }
}
