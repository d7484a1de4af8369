@file:JvmName("JsonUtils")

package utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Whether the text is a JSON object or a JSON array. */
fun isValidJson(text: String): Boolean {
    try {
        JSONObject(text)
    } catch (e: JSONException) {
        try {
            JSONArray(text)
        } catch (e: JSONException) {
            return false
        }
    }
    return true
}
