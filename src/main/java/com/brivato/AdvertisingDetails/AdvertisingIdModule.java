/*
 * Exposes the device advertising identifier to JavaScript as a React Native module. Its one bridge
 * method asks Google Play services for the ad info and reports through a Node-style callback: (id,
 * null) on success, or (null, message) for the three caught failures.
 */
package com.brivato.AdvertisingDetails;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdModule extends ReactContextBaseJavaModule {

    private static String NAME = "AdvertisingIdModule";
    public static ReactApplicationContext reactContext;

    public AdvertisingIdModule(ReactApplicationContext reactContext) {
        super(reactContext);
        AdvertisingIdModule.reactContext = reactContext;
    }


    @ReactMethod
    public void getAdvertisingId(Callback callback){
        try {
            // getAdvertisingIdInfo does blocking I/O and must not run on the main thread; React
            // methods run off the UI thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getReactApplicationContext());
            callback.invoke(adInfo.getId(), null);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            // Other exceptions, such as IllegalStateException, are not caught here and propagate.
            callback.invoke(null, e.getMessage());
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
