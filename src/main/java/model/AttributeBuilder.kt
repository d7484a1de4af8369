package model

/**
 * Collects the attributes that go out with an event: plain values (a location as a geo.LatLng)
 * and date attributes.
 */
class AttributeBuilder {
    val attributes = LinkedHashMap<String, Any>()
    val dateAttributes = LinkedHashMap<String, String>()

    /** Whether the attributes are to be sent at once rather than with the next batch. */
    var isFlushed = false
        private set

    fun addAttribute(name: String, value: Any): AttributeBuilder = apply { attributes[name] = value }

    fun addDateAttribute(name: String, dateTime: String): AttributeBuilder = apply { dateAttributes[name] = dateTime }

    fun flush(): AttributeBuilder = apply { isFlushed = true }
}
