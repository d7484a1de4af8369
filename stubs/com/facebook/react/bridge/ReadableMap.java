/* Stand-in for React Native's ReadableMap: a map that JavaScript passed in. */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    /** The map as Java collections: nested maps as HashMap, arrays as ArrayList. */
    HashMap<String, Object> toHashMap();
}
