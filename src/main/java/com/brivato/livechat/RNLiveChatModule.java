/*
 * Starts a native live chat screen from JavaScript. Four values from the converted options map are
 * copied as string extras onto an Intent for LmsLiveChatView, and the activity is started. The
 * promise then resolves true as soon as startActivity returns, not when the chat screen closes.
 */
package com.brivato.livechat;

import android.content.Intent;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

import common.AppLogger;

import utils.MapConverter;

public class RNLiveChatModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    /**
     * Keys under which launchLiveChat stores the license id, group id, customer name and email as
     * Intent extras.
     */
    public static final String LIVE_CHAT_ID = "LIVE_CHAT_ID";
    public static final String GROUP_ID = "GROUP_ID";
    public static final String CUST_NAME = "CUST_NAME";
    public static final String CUST_EMAIL = "CUST_EMAIL";

    /**
     * Instantiates a new Rn live chat module.
     *
     * @param reactContext the react context
     */
    public RNLiveChatModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "RNLiveChat";
    }

    /**
     * Launch live chat.
     *
     * @param intentProps the intent props
     * @param promise     the promise
     */
    @ReactMethod
    public void launchLiveChat(ReadableMap intentProps, Promise promise) {
        HashMap props = MapConverter.toMap(intentProps);
        AppLogger.info("RNLiveCHat", intentProps.toString());
        Intent intent = new Intent(reactContext, LmsLiveChatView.class);
        // reactContext is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to start an
        // activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // licenseId, groupId, name and email must all be present, since toString on a missing
        // value throws before the activity starts.
        intent.putExtra(LIVE_CHAT_ID, props.get("licenseId").toString());
        intent.putExtra(GROUP_ID, props.get("groupId").toString());
        intent.putExtra(CUST_NAME, props.get("name").toString());
        intent.putExtra(CUST_EMAIL, props.get("email").toString());
        reactContext.startActivity(intent);
        promise.resolve(true);
    }
}
