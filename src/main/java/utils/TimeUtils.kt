/*
 * Reads the wall clock in milliseconds since the epoch, in one place.
 */
package utils

object TimeUtils {
    fun currentMillis(): Long = System.currentTimeMillis()
}
