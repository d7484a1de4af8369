/* Stand-in for React Native's WritableArray: an array that native code hands to JavaScript. */
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface WritableArray {
    void pushNull();

    void pushBoolean(boolean value);

    void pushDouble(double value);

    void pushString(String value);

    void pushMap(ReadableMap value);

    void pushArray(WritableArray value);

    /** The array as Java collections: nested maps as HashMap, arrays as ArrayList. */
    ArrayList<Object> toArrayList();
}
