/* Stand-in for React Native's ViewManager: makes the native views of one JavaScript component. */
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The events that the views send to JavaScript, by name; none by default. */
    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
