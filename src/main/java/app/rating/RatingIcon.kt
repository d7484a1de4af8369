/*
 * Rating icon with its value, description, and separate selected and unselected appearances.
 */
package app.rating

data class RatingIcon(
    val value: Int,
    val description: String,
    val selectedState: RatingIconState,
    val unselectedState: RatingIconState,
)
