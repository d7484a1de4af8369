package mapper

import model.AttributeBuilder
import org.json.JSONObject

/** The attributes as the SDK sends them: plain values (a location as its text) and dates. */
fun AttributeBuilder.toSdkAttributes(): JSONObject {
    val json = JSONObject()
    attributes.forEach { (name, value) ->
        json.put(name, if (value is geo.LatLng) "${value.latitude},${value.longitude}" else value)
    }
    dateAttributes.forEach { (name, value) -> json.put(name, value) }
    return json
}
