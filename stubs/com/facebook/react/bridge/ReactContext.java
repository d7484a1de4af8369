/*
 * Stand-in for React Native's ReactContext: a ContextWrapper over the app. getJSModule returns the
 * receiver that the host registered for a JavaScript interface; getCurrentActivity is the activity
 * that was last resumed.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, Object> jsModules;
    private Activity currentActivity;

    public ReactContext(Context base) {
        this(base, new HashMap<>());
        ((Application) base.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
                    @Override public void onActivityDestroyed(Activity activity) {
                        if (currentActivity == activity) {
                            currentActivity = null;
                        }
                    }
                    @Override public void onActivityCreated(Activity activity, Bundle state) { }
                    @Override public void onActivityStarted(Activity activity) { }
                    @Override public void onActivityPaused(Activity activity) { }
                    @Override public void onActivityStopped(Activity activity) { }
                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
                });
    }

    protected ReactContext(Context base, Map<Class<?>, Object> jsModules) {
        super(base);
        this.jsModules = jsModules;
    }

    /** The host's side: the receiver of calls that native code makes to this JavaScript interface. */
    public <T> void registerJSModule(Class<T> jsInterface, T receiver) {
        jsModules.put(jsInterface, receiver);
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(jsModules.get(jsInterface));
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }
}
