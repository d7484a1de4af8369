package com.brivato.moengage.bridge;

import app.moengage.MoEngageInboxHelper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.brivato.MainApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.ReactConverter;

import model.InstallType;

public class RNMoInbox extends ReactContextBaseJavaModule {

  private static String NAME = "RNMoInbox";
  /**
   * The field is static so sendEvent works without a module instance. It holds the most recently
   * constructed module's context and is null before any module is created.
   */
  public static ReactApplicationContext reactContext;

  /**
   * Instantiates a new Rn mo inbox.
   *
   * @param reactContext the react context
   */
  public RNMoInbox(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * Send event.
   *
   * @param eventName the event name
   * @param params    the params
   */
  public static void sendEvent(String eventName, WritableMap params) {
    // Events sent before a module exists are dropped without error.
    if (reactContext != null) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
              .emit(eventName, params);
    }
  }

  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Gets notification list.
   *
   * @param type    the type
   * @param promise the promise
   */
  @ReactMethod
  public void getNotificationList(String type, Promise promise) {
    try {
      JSONArray messageList = MoEngageInboxHelper.getMessages();
      promise.resolve(ReactConverter.toArray(messageList));
    } catch (Exception e) {
      promise.reject(e);
    }
  }

  /**
   * Gets un read count.
   *
   * @param callback the callback
   */
  @ReactMethod
  public void getUnReadCount(Callback callback) {
    // The callback is invoked exactly once, with the current unread count.
    callback.invoke(MoEngageInboxHelper.getUnreadCount());
  }

  /**
   * Mark as read.
   *
   * @param body    the body
   * @param promise the promise
   */
  @ReactMethod
  public void markAsRead(String body, Promise promise) {
    // Malformed JSON rejects the promise. Without "_id" it resolves with null.
    JSONObject jsonObj = null;
    try {
      jsonObj = new JSONObject(body);
    } catch (JSONException e) {
      e.printStackTrace();
      promise.reject(e);
    }

    if (jsonObj != null) {
      // The message is passed on whether or not it has "_id"; the helper stores it only with
      // every key it needs.
      MoEngageInboxHelper.insertMessage(jsonObj);
      if (jsonObj.has("_id")) {
        try {
          promise.resolve(jsonObj.getString("_id"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        promise.resolve(null);
      }
    }
  }

  /**
   * Sets user install or update.
   *
   * @param isUpdate the is update
   * @param promise  the promise
   */
  @ReactMethod
  public void setUserInstallOrUpdate(boolean isUpdate, Promise promise) {
    try {
      System.out.println("INSTALL STATUS " + isUpdate);
      tracking.InstallTracker.getInstance(MainApplication.getAppContext()).trackInstall(isUpdate ? InstallType.UPDATE : InstallType.INSTALL);
      promise.resolve(null);
    } catch (Exception e) {
      System.out.println("INSTALL ERROR " + e.toString());
      promise.reject(e);
    }
  }

  /**
   * Update notification status.
   *
   * @param isEnabled the is enabled
   * @param promise   the promise
   */
  @ReactMethod
  public void updateNotificationStatus(boolean isEnabled, Promise promise) {
    // The flag goes to setLoggingEnabled and is then echoed back as the resolved value.
    MoEngageInboxHelper.setLoggingEnabled(isEnabled);
    promise.resolve(isEnabled);
  }

}
