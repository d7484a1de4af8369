/*
 * Defines an IllegalStateException subclass built from only a message string.
 */
package errors

class StateException(message: String) : IllegalStateException(message)
