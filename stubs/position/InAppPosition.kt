/* Stand-in for the in-app engine's nudge position (not served). */
package position

enum class InAppPosition { TOP, BOTTOM }
