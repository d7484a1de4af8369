package inboxmodel

import org.json.JSONObject

/** The text of an inbox message. */
data class TextContent(val title: String, val message: String, val summary: String)

/**
 * One inbox message, as the push notification that brought it was stored.
 */
data class InboxMessage(
    val id: Long,
    val campaignId: String,
    val textContent: TextContent,
    val action: List<Any>,
    val isClicked: Boolean,
    val tag: String,
    val receivedTime: String,
    val expiry: String,
    val mediaUrl: String?,
    val payload: JSONObject,
)

/** The messages of the inbox. */
data class InboxMessages(val messages: List<InboxMessage>)

/** How many messages the inbox holds, and how many of them are not clicked yet. */
data class UnClickedMessagesCount(val totalCount: Long, val unClickedCount: Long)
