/* Stand-in for the in-app engine's rating widget base (not served): it holds the style, which its toString shows. */
package component

import style.ComponentStyle

open class BaseRatingComponent(val content: Any?, val style: ComponentStyle) {
    override fun toString(): String = "BaseRatingComponent{style=$style}"
}
