/* Stand-in for React Native's WritableNativeArray: the bridge's array, kept here in a Java list. */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class WritableNativeArray implements WritableArray {
    /**
     * Values sit in a Java list rather than React Native's native memory, and pushed maps and
     * arrays are kept as live references.
     */
    private final List<Object> values = new ArrayList<>();

    @Override public void pushNull() { values.add(null); }
    @Override public void pushBoolean(boolean value) { values.add(value); }
    @Override public void pushDouble(double value) { values.add(value); }
    @Override public void pushString(String value) { values.add(value); }
    @Override public void pushMap(ReadableMap value) { values.add(value); }
    @Override public void pushArray(WritableArray value) { values.add(value); }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        }
        return value instanceof WritableArray ? ((WritableArray) value).toArrayList() : value;
    }

    @Override
    public String toString() {
        return toArrayList().toString();
    }
}
