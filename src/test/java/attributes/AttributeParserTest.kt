/*
 * Feeds AttributeParser three JSON strings, for general attributes, locations and dates, and
 * checks the builder it returns. Plain values come back as they are, nested objects and arrays
 * stay as org.json values, and each location object becomes a LatLng in the same attribute map.
 * Date strings land in a separate map, and the last argument sets isFlushed.
 */
package attributes

import geo.LatLng
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttributeParserTest {
    private val parser = AttributeParser()

    @Test
    fun parsesAllThreeSectionsAndFlushesWhenAsked() {
        val builder = parser.parse(
            """{"name":"Ann","age":30,"address":{"city":"Dubai"},"tags":["sofa","lamp"]}""",
            """{"home":{"latitude":12.5,"longitude":77.1}}""",
            """{"joined":"2024-01-05T10:00:00Z"}""",
            true
        )
        assertEquals("Ann", builder.attributes["name"])
        // The number is stored as an Int, so it equals the boxed 30.
        assertEquals(30, builder.attributes["age"])
        assertEquals("Dubai", (builder.attributes["address"] as JSONObject).getString("city"))
        assertEquals("lamp", (builder.attributes["tags"] as JSONArray).getString(1))
        assertEquals(LatLng(12.5, 77.1), builder.attributes["home"])
        assertEquals(mapOf("joined" to "2024-01-05T10:00:00Z"), builder.dateAttributes)
        assertTrue(builder.isFlushed)
        assertFalse(parser.parse("""{"a":1}""", null, null, false).isFlushed)
    }

    @Test
    fun skipsNullBlankAndInvalidSectionsButALocationMustBeAnObject() {
        // A null, a blank and a malformed section are each skipped without error, leaving both
        // maps empty.
        val builder = parser.parse(null, "  ", "{not json", false)
        assertTrue(builder.attributes.isEmpty())
        assertTrue(builder.dateAttributes.isEmpty())
        // A location given as a string instead of an object is not skipped; parsing fails with
        // ClassCastException.
        assertTrue(runCatching { parser.parse(null, """{"home":"Dubai"}""", null, false) }.exceptionOrNull() is ClassCastException)
    }
}
