/*
 * Appearance of a rating icon: an icon style plus an icon string.
 */
package app.rating

import style.IconStyle

data class RatingIconState(
    val style: IconStyle,
    val icon: String,
)
