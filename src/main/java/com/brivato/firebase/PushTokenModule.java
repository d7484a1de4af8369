/*
 * Exposes to JavaScript one asynchronous call that fetches this device's Firebase Cloud Messaging
 * registration token. The Firebase task reports back through a completion listener, so the promise
 * is settled later in that listener, not before getFCMToken returns.
 */
package com.brivato.firebase;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.firebase.messaging.FirebaseMessaging;

import common.AppLogger;

public class PushTokenModule extends ReactContextBaseJavaModule {
    /**
     * Instantiates a new Push Token module.
     *
     * @param reactContext the react context
     */
    public PushTokenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Getting FCM Token from device
     *
     * @param promise resolved with the FCM token, rejected on failure
     */
    @ReactMethod
    public void getFCMToken(Promise promise) {
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            AppLogger.error("fcm", "Task failed", task.getException());
                            promise.reject("fcm","Fetching FCM token failed" , task.getException());
                            // Returning here stops a failed task from also resolving the promise
                            // it has just rejected.
                            return;
                        }
                        promise.resolve(task.getResult());
                    });
        } catch (Exception e) {
            // Catches only exceptions thrown while starting the request; a failed token task
            // arrives through the listener instead.
            promise.reject("fcm","Unexpected error while fetching FCM token" ,e);
        }
    }

    @Override
    public String getName() {
        return "PushTokenModule";
    }
}
