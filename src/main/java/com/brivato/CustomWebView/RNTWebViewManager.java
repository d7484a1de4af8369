/*
 * Registers TerminationWebView as a React Native view named RNTWebView and maps its JS props onto
 * it. The source prop loads inline HTML with an optional base URL, and terminationUrlString passes
 * straight through to the view. The three event names emitted by TerminationWebViewClient are
 * declared here so that JS handlers receive them.
 */
package com.brivato.CustomWebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNTWebViewManager extends SimpleViewManager<TerminationWebView> {
    public static final String REACT_CLASS = "RNTWebView";
    ReactApplicationContext mCallerContext;
    public RNTWebViewManager(ReactApplicationContext reactContext) {
        mCallerContext = reactContext;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Despite the method name, the events are registered under a bubbling ('bubbled') phase.
        // An event name emitted by the client but absent from this map would not reach JS props.
        return createExportedCustomDirectEventTypeConstants();
    }

    public static Map createExportedCustomDirectEventTypeConstants() {
        return MapBuilder.builder()
                .put("onTerminationUrlDidFinishLoad",   MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onTerminationUrlDidFinishLoad")))
                .put("onLoadBegin",    MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLoadBegin")))
                .put("onLoadingEnd",    MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onLoadingEnd")))
                .build();
    }

    @Override
    public String getName(){
        return REACT_CLASS;
    }

    @ReactProp(name = "source")
    public void setSource(TerminationWebView view, ReadableMap source) {
        // A null source, or one without an html key, does nothing, so URI-style sources are
        // ignored and the view keeps its current content.
        if (source != null) {
            if (source.hasKey("html")) {
                String html = source.getString("html");
                // A missing baseUrl becomes an empty string, e.g. {html: '<p>x</p>'} loads with an
                // empty base.
                String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : "";
                view.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
                return;
            }
        }
    }

    @ReactProp(name = "terminationUrlString")
    public void setTerminationUrlString(TerminationWebView view, String urlString) {
        view.setTerminationUrlString(urlString);
    }

    @Override
    public TerminationWebView createViewInstance(ThemedReactContext reactContext) {
        // Each JS instance gets its own view and, through the view's constructor, its own client.
        return new TerminationWebView(reactContext);
    }
}
