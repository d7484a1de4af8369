/*
 * Rating component built from a style plus icons keyed by integer; the base constructor receives
 * null and the style.
 */
package app.rating

import component.BaseRatingComponent
import style.ComponentStyle

class CustomRatingComponent(
    style: ComponentStyle,
    val ratingIcons: Map<Int, RatingIcon>
) : BaseRatingComponent(null, style) {
    override fun toString(): String {
        return "CustomRatingComponent{" +
                "style=" + super.toString() +
                ",ratingIcons=" + ratingIcons +
                '}'
    }

}
