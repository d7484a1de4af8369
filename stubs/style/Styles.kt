/* Stand-in for the in-app engine's widget styles (not served). */
package style

data class ComponentStyle(val height: Double, val width: Double)

data class IconStyle(val color: String)
