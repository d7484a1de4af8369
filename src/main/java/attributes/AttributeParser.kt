package attributes

import geo.LatLng
import model.AttributeBuilder
import org.json.JSONObject
import utils.isValidJson

/**
 * Class helper to parse [JSONObject]s into their respective [AttributeBuilder] components.
 */
class AttributeParser {

    /**
     * Parse the date attributes in JSON format and add them into [AttributeBuilder].
     *
     * @param dateJson
     *              the date attributes in JSON format
     * @param attributes
     *              The parsed JSON object will be added into this attribute builder object
     */
    private fun parseDateAttributes(dateJson: String?, attributes: AttributeBuilder) {
        // Null, blank or invalid JSON leaves attributes unchanged; blank keys are skipped.
        if (!dateJson.isNullOrBlank() && isValidJson(dateJson)) {
            val jsonObject = JSONObject(dateJson)
            val i = jsonObject.keys()
            while (i.hasNext()) {
                val date = i.next()
                if (!date.isNullOrBlank()) {
                    val dateTime = jsonObject.getString(date)
                    attributes.addDateAttribute(date, dateTime)
                }
            }
        }
    }

    /**
     * Parse the object attributes in JSON format and add them into a [AttributeBuilder].
     *
     * @param objectJson
     *              the object attributes in JSON format
     * @param attributes
     *              The parsed JSON object will be added into this attribute builder object
     */
    private fun parseObjectAttributes(objectJson: String?, attributes: AttributeBuilder) {
        if (!objectJson.isNullOrBlank() && isValidJson(objectJson)) {
            val jsonObject = JSONObject(objectJson)
            val i = jsonObject.keys()
            while (i.hasNext()) {
                val objKey = i.next()
                if (!objKey.isNullOrBlank()) {
                    // The value is added as JSON returned it, nested JSONObject or JSONArray
                    // included.
                    val objVal = jsonObject.get(objKey)
                    attributes.addAttribute(objKey, objVal)
                }
            }
        }
    }

    /**
     * Parse the location attributes in JSON format and add them into a [AttributeBuilder].
     *
     * @param locationJson
     *              the location attributes in JSON format
     * @param attributes
     *              The parsed JSON object will be added into this attribute builder object
     */
    private fun parseLocationAttributes(locationJson: String?, attributes: AttributeBuilder) {
        if (!locationJson.isNullOrBlank() && isValidJson(locationJson)) {
            val jsonObject = JSONObject(locationJson)
            val i = jsonObject.keys()
            while (i.hasNext()) {
                val objectLatLng = i.next()
                // The cast runs before the blank-key check, so a non-object value throws
                // ClassCastException whatever its key.
                val objVal = jsonObject.get(objectLatLng) as JSONObject
                if (!objectLatLng.isNullOrBlank()) {
                    // A missing or non-numeric latitude or longitude makes getDouble throw
                    // JSONException. For example, {"home":{"latitude":12.5,"longitude":77.1}} adds
                    // "home" as LatLng(12.5, 77.1).
                    val latLngObj = LatLng(objVal.getDouble("latitude"), objVal.getDouble("longitude"))
                    attributes.addAttribute(objectLatLng, latLngObj)
                }
            }
        }
    }

    /**
     * Each JSON string may be null or blank; that section is then skipped.
     */
    fun parse(
        objectJsonString: String?,
        locJsonString: String?,
        dateAttributeJsonString: String?,
        isFlush: Boolean
    ): AttributeBuilder {
        val attributes = AttributeBuilder()
        // Sections are added in this order: objects, locations, dates.
        parseObjectAttributes(objectJsonString, attributes)
        parseLocationAttributes(locJsonString, attributes)
        parseDateAttributes(dateAttributeJsonString, attributes)

        // flush runs only when asked; the builder is returned either way.
        if (isFlush) {
            attributes.flush()
        }
        return attributes
    }
}
