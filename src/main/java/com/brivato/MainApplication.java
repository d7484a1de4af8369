package com.brivato;

import android.app.Application;
import android.content.Context;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
