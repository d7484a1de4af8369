package core

import model.AttributeBuilder

/** An event that the user performed, with its attributes. */
data class Event(val name: String, val attributes: AttributeBuilder)
