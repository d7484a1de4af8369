package model

/**
 * One country of the country screen, with which of its two language targets is selected.
 */
data class CountryEntry(
    val flagResId: Int,
    val englishTitleResId: Int,
    val arabicTitleResId: Int,
    var isEnSelected: Boolean = false,
    var isArSelected: Boolean = false,
)
