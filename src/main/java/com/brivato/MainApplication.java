package com.brivato;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactPackage;
import com.landmarkgroup.homecentrestores.R;

import java.util.Collections;
import java.util.List;

import app.moengage.MoEngageActionHandler;
import registry.SdkRegistry;
import sdk.SdkInstance;
import wl.c_2;

/**
 * The app's Application: the running instance is what AccountHelper and the modules reach.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * The packages whose modules and view managers React Native takes.
     */
    public List<ReactPackage> getPackages() {
        return Collections.singletonList(new AppPackage());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SdkRegistry.setDefaultSdkInstance(new SdkInstance(getString(R.string.moengage_app_id)));
        // The push SDK hands notification clicks to this listener.
        c_2.setListener(new MoEngageActionHandler());
    }
}
