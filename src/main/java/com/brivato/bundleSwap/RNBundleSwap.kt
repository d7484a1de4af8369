/*
 * Exposes React Native methods that swap the app's JavaScript bundle by deleting the "CodePush"
 * directory under the app's files directory and, when that deletion succeeds, removing two keys
 * from the "CodePush" preferences. The swap then continues on the UI thread. There it stores the
 * chosen country and language through AccountHelper and fires "code_push_event" to a static
 * listener. Separately, it keeps a set of territory strings in its own preferences file:
 * resetBundleOnBadBackend adds a territory before swapping, and getTerritories returns the set to
 * JavaScript. setEventListener must be called beforehand, or a swap only deletes files.
 */
package com.brivato.bundleSwap

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.landmarkgroup.homecentrestores.R
import account.helper.AccountHelper
import java.io.File
import java.io.IOException

class RNBundleSwap(var reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {
    /**
     * Resolved once at construction from the app-private files directory.
     */
    private val codePushDirectoryPath = File(reactContext.filesDir, "CodePush").path
    private var codePushPrefs: SharedPreferences? = null

    companion object {
        /**
         * Held in the companion object, so one listener is shared by every instance of this
         * module. While it is null, the UI-thread step of a swap is skipped entirely.
         */
        private var eventListener: EventListener? = null

        @JvmStatic
        fun setEventListener(listener: EventListener?) {
            eventListener = listener
        }
    }

    /**
     * Each removal is committed synchronously, so both keys are gone before the caller starts the
     * swap.
     */
    private fun clearCodePushSharedPrefs() {
        codePushPrefs = reactContext.getSharedPreferences("CodePush", Context.MODE_PRIVATE)
        codePushPrefs?.edit()?.remove("CODE_PUSH_FAILED_UPDATES")?.commit()
        codePushPrefs?.edit()?.remove("CODE_PUSH_PENDING_UPDATE")?.commit()
    }

    interface EventListener {
        fun onEvent(event: String)
    }

    override fun getName(): String {
        return "RNBundleSwap"
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The result comes
     * only from the final delete, so true means the whole tree is gone: any child left behind
     * makes it false. A missing directory gives null from listFiles and false from delete.
     */
    private fun deleteDirectory(directory: File): Boolean {
        val files = directory.listFiles()
        if (files != null) {
            try {
                for (file in files) {
                    if (file.isDirectory) {
                        deleteDirectory(file)
                    } else {
                        file.delete()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return directory.delete()
    }

    @ReactMethod
    fun resetBundleOnBadBackend(newCountryCode: String, locale: String) {
        try {
            setSwapBundleTerritory(newCountryCode)
            // Preferences are cleared only when the tree was removed; the swap is requested either
            // way. For example, if the directory never existed, delete returns false and the saved
            // keys stay.
            if (deleteDirectory(File(codePushDirectoryPath))) {
                clearCodePushSharedPrefs()
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            } else {
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    @ReactMethod
    fun swapBundles(newCountryCode: String, locale: String) {
        try {
            if (deleteDirectory(File(codePushDirectoryPath))) {
                clearCodePushSharedPrefs()
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            } else {
                initiateBundleSwapOnUIThread(newCountryCode, locale)
            }
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    @ReactMethod
    fun getTerritories(callback: Callback) {
        val data = loadStringSet()
        if (data != null) {
            val list = Arguments.createArray()
            data.forEach { territory ->
                list.pushString(territory)
            }
            callback.invoke(list)
        } else {
            callback.invoke(null)
        }
    }

    /**
     * Does nothing when no listener is set or no activity is in the foreground. The country and
     * language are saved before the event fires, inside the same UI-thread block.
     */
    private fun initiateBundleSwapOnUIThread(newCountryCode: String, locale: String) {
        val listener = eventListener
        if (listener != null) {
            val currentActivity: Activity? = reactApplicationContext.currentActivity
            if (currentActivity != null) {
                currentActivity.runOnUiThread {
                    AccountHelper.setUserData("country_opted", newCountryCode)
                    AccountHelper.setUserData("selected_lang", locale)
                    listener.onEvent("code_push_event")
                }
            }
        }
    }

    private fun getSharedPreferences(): SharedPreferences {
        return reactContext.getSharedPreferences(reactContext.getString(R.string.blc_territory), Context.MODE_PRIVATE)
    }

    /**
     * Copies into a new mutable set because the set returned by getStringSet must not be modified
     * in place. Adding an existing territory leaves the set unchanged.
     */
    private fun setSwapBundleTerritory(territory: String) {
        val set = loadStringSet().toMutableSet()
        set.add(territory)
        saveStringSet(set)
    }

    private fun saveStringSet(set: Set<String>) {
        // apply writes asynchronously; the in-memory preferences update at once.
        getSharedPreferences().edit().putStringSet(reactContext.getString(R.string.swap_bundle_territories), set).apply()
    }

    private fun loadStringSet(): Set<String> {
        // A missing key yields an empty set, so callers never see null.
        return getSharedPreferences().getStringSet(reactContext.getString(R.string.swap_bundle_territories), emptySet()) ?: emptySet()
    }

}
