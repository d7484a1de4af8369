/*
 * Builds two JSON objects: OS and hardware values from Build, and the app's version name and code
 * from its own package info.
 */
package device

import android.content.Context
import android.os.Build
import org.json.JSONObject

/** The device and app details that go with an event's attributes. */
object DeviceInfo {
    fun deviceDetails(context: Context): JSONObject = JSONObject()
        .put("os", "ANDROID")
        .put("os_version", Build.VERSION.SDK_INT)
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)

    fun appDetails(context: Context): JSONObject {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // A null versionName is replaced, so the key is always present.
        return JSONObject()
            .put("app_version", info.versionName ?: "")
            .put("app_version_code", info.longVersionCode)
    }
}
