package utils;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

/**
 * Turns a map from JavaScript into Java collections.
 */
public final class MapConverter {
    private MapConverter() {
    }

    /**
     * Nested maps become HashMaps and arrays ArrayLists; a null map gives an empty one.
     */
    public static HashMap<String, Object> toMap(ReadableMap map) {
        return map != null ? map.toHashMap() : new HashMap<>();
    }
}
