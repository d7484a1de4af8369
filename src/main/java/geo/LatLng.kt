package geo

/** A location attribute. */
data class LatLng(val latitude: Double, val longitude: Double)
