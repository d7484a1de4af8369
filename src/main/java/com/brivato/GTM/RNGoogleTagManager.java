/*
 * Bridges Google Tag Manager to JavaScript. initialize opens a single container, and push or
 * pushEvent act only after it succeeds, since both check the stored ContainerHolder. The container
 * loads fresh, with a bundled raw resource named gtm_container as its default, and the result
 * callback settles the JS promise within a 2-second timeout. All data goes to the TagManager data
 * layer, which is fetched lazily once and then cached.
 */
package com.brivato.GTM;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import utils.MapConverter;

import common.AppLogger;

@ReactModule(name = RNGoogleTagManager.NAME)
public class RNGoogleTagManager extends ReactContextBaseJavaModule {
    public static final String NAME = "RNGoogleTagManager";
    private final String E_CONTAINER_ALREADY_OPEN = "E_CONTAINER_ALREADY_OPEN";
    private final String E_OPEN_CONTAINER_FAILED = "E_OPEN_CONTAINER_FAILED";
    private final String DEFAULT_EVENT_KEY = "event";
    private DataLayer mDatalayer;
    /**
     * Set only on a successful load and never cleared, so any initialize after a success is
     * rejected.
     */
    private ContainerHolder mContainerHolder;

    public RNGoogleTagManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void initialize(final String tagId, final Promise promise) {
        if (mContainerHolder != null) {
            promise.reject(E_CONTAINER_ALREADY_OPEN, new Throwable("The container is already open."));
            return;
        }

        AppLogger.logValue("ContainerID",tagId);

        ReactApplicationContext reactContext = this.getReactApplicationContext();
        // -1 is passed when the app package has no gtm_container raw resource.
        PendingResult<ContainerHolder> pendingResult = TagManager.getInstance(reactContext)
                .loadContainerPreferFresh(tagId, getDefaultContainerResourceId());
        pendingResult.setResultCallback(containerHolderResult -> {
            // A load that exceeds the 2000 ms timeout also reaches this callback with a
            // non-success status, so the promise is rejected rather than left pending.
            boolean success = containerHolderResult != null && containerHolderResult.getStatus().isSuccess();
            if (success) {
                // Container is opened successfully.
                mContainerHolder = containerHolderResult;
                promise.resolve(Boolean.TRUE);
            } else {
                // Failed to open container.
                String message = String.format("Failed to open container. Does container with id %s exist?", tagId);
                promise.reject(E_OPEN_CONTAINER_FAILED, new Throwable(message));
            }
        }, 2000, TimeUnit.MILLISECONDS);
    }

    @ReactMethod
    public void push(String key, String value, Promise promise) {
        if (mContainerHolder != null) {
            // Pushes a single pair, e.g. push('screen', 'home') adds {screen: 'home'}.
            this.getDataLayer().push(key, value);
            promise.resolve(Boolean.TRUE);
        } else {
            String message = "Failed to open container.";
            promise.reject(E_OPEN_CONTAINER_FAILED, new Throwable(message));
        }
    }


    @ReactMethod
    public void pushEvent(ReadableMap map, boolean shouldClear) {
        if (mContainerHolder != null) {

            HashMap<String, Object> dataMap = MapConverter.toMap(map);
            // A non-empty string under 'event' makes this a named event. Otherwise the whole map
            // is pushed as plain data, including the event key if present.
            if(isValidMapToPushEvent(map)) {
                // The pushed map still contains the event key, e.g. {event: 'view', screen:
                // 'home'} sends event 'view' with both entries.
                this.getDataLayer().pushEvent(dataMap.get("event").toString(), dataMap);
            }else {
                this.getDataLayer().push(dataMap);
            }

            if(shouldClear){
                // Follows the push with a second push of the same keys set to null, so these
                // values do not stay in the data layer for later pushes.
                clearMap(dataMap);
            }
        }else {
            AppLogger.logMessage(getName(), "Events Missing orContainer missing or not initialized");
        }
    }

    private boolean isValidMapToPushEvent(ReadableMap map){
        return map != null && map.hasKey(DEFAULT_EVENT_KEY) && map.getString(DEFAULT_EVENT_KEY) != null && map.getString(DEFAULT_EVENT_KEY).length() > 0;
    }

    /**
     * Example: {event: "view", screen: "home"} pushes event "view" with {event: null, screen:
     * null}. Without an event value, the nulled map is pushed as plain data.
     */
    private void clearMap(HashMap<String, Object> data) {

        // Reads the converted map, so any non-null event value, including an empty string that
        // isValidMapToPushEvent rejects, pushes a named event here.
        String keyToPush = data.get(DEFAULT_EVENT_KEY) != null ? data.get(DEFAULT_EVENT_KEY).toString() : null;

        Map<String, Object> clearedMap = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            clearedMap.put(entry.getKey(), null);
        }

        if (keyToPush != null)
            this.getDataLayer().pushEvent(keyToPush, clearedMap);
        else
            this.getDataLayer().push(clearedMap);
    }

    /**
     * TagManager.getInstance returns the shared instance, so every call after the first reuses the
     * same DataLayer.
     */
    private DataLayer getDataLayer() {
        if (mDatalayer == null) {
            mDatalayer = TagManager.getInstance(getReactApplicationContext()).getDataLayer();
        }
        return mDatalayer;
    }

    private int getDefaultContainerResourceId() {
        Context cxt = getReactApplicationContext().getApplicationContext();
        int resId = cxt.getResources().getIdentifier("gtm_container", "raw", cxt.getPackageName());
        // getIdentifier returns 0 when the resource is absent, and that 0 is mapped to -1 before
        // being passed to loadContainerPreferFresh.
        return resId == 0 ? -1 : resId;
    }
}
