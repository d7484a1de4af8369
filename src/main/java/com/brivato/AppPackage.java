/*
 * Hands React Native one instance of each of the app's native modules and its single web view
 * manager. Each instance is built on the React context passed in.
 */
package com.brivato;

import com.brivato.AdvertisingDetails.AdvertisingIdModule;
import com.brivato.CustomWebView.RNTWebViewManager;
import com.brivato.GTM.RNGoogleTagManager;
import com.brivato.bundleSwap.RNBundleSwap;
import com.brivato.firebase.PushTokenModule;
import com.brivato.imageViewer.RNImageViewerModule;
import com.brivato.livechat.RNLiveChatModule;
import com.brivato.moengage.bridge.RNMoInbox;
import com.brivato.nativeApiClient.RNNativeApiClientModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view manager, as React Native takes them.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list. Each call creates new module instances, all
        // sharing the same React context.
        return Arrays.asList(
                new RNNativeApiClientModule(reactContext),
                new RNBundleSwap(reactContext),
                new RNImageViewerModule(reactContext),
                new RNLiveChatModule(reactContext),
                new AdvertisingIdModule(reactContext),
                new RNGoogleTagManager(reactContext),
                new PushTokenModule(reactContext),
                new RNMoInbox(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new RNTWebViewManager(reactContext));
    }
}
