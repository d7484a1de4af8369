/*
 * Reads and updates the messages table of one SDK instance's database. InboxDataProvider creates
 * one InboxRepository per instance on first request, with the application context, and
 * InboxMessageLoader goes through it to list messages newest first and to set a message's clicked
 * flag. Each row's message column holds a JSON payload whose title, alert, subtext and image URL
 * fields fill the message.
 */
package repository

import android.content.ContentValues
import android.content.Context
import app.database.DatabaseHelper.Companion.COLUMN_CAMPAIGN_ID
import app.database.DatabaseHelper.Companion.COLUMN_CLICKED
import app.database.DatabaseHelper.Companion.COLUMN_EXPIRY
import app.database.DatabaseHelper.Companion.COLUMN_ID
import app.database.DatabaseHelper.Companion.COLUMN_MESSAGE
import app.database.DatabaseHelper.Companion.COLUMN_RECEIVED_TIME
import app.database.DatabaseHelper.Companion.COLUMN_TAG
import app.database.DatabaseHelper.Companion.TABLE_MESSAGES
import app.database.DatabaseManager
import inboxmodel.InboxMessage
import inboxmodel.InboxMessages
import inboxmodel.TextContent
import org.json.JSONObject
import query.QueryParams
import query.WhereClause
import sdk.SdkInstance
import java.util.WeakHashMap

/**
 * The inbox of one SDK instance, over the messages table of its database.
 */
class InboxRepository internal constructor(context: Context, private val sdkInstance: SdkInstance) {
    private val databaseManager = DatabaseManager(context, sdkInstance)

    /** Every stored message, newest first. */
    fun getMessages(): List<InboxMessage> {
        val messages = mutableListOf<InboxMessage>()
        // Rows are sorted by received time, largest first. A null cursor yields an empty list, and
        // use closes the cursor even when a row fails to parse.
        databaseManager.query(TABLE_MESSAGES, QueryParams(orderBy = "$COLUMN_RECEIVED_TIME DESC"))?.use { cursor ->
            while (cursor.moveToNext()) {
                // A null message column parses as an empty object, so every optString gives an
                // empty string. A non-JSON value throws and ends the whole read.
                val payload = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MESSAGE)) ?: "{}")
                // Each message gets an empty list in that slot. Clicked is true only for the
                // stored integer 1, times become decimal strings, and an empty or absent image URL
                // becomes null.
                messages.add(
                    InboxMessage(
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CAMPAIGN_ID)) ?: "",
                        TextContent(payload.optString("gcm_title"), payload.optString("gcm_alert"), payload.optString("gcm_subtext")),
                        emptyList(),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CLICKED)) == 1,
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TAG)) ?: "",
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_RECEIVED_TIME)).toString(),
                        cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_EXPIRY)).toString(),
                        payload.optString("gcm_image_url").ifEmpty { null },
                        payload
                    )
                )
            }
        }
        return messages
    }

    /**
     * Only rows whose clicked value is exactly 0 count, and only the id column is fetched. A null
     * cursor gives 0.
     */
    fun getUnClickedMessageCount(): Long =
        databaseManager.query(TABLE_MESSAGES, QueryParams(arrayOf(COLUMN_ID), WhereClause("$COLUMN_CLICKED = ?", arrayOf("0"))))
            ?.use { it.count.toLong() } ?: 0L

    fun getTotalMessageCount(): Long = databaseManager.count(TABLE_MESSAGES)

    /** Marks the message with that id clicked. */
    fun markClicked(id: Long): Int {
        sdkInstance.logger.print { "InboxCore_InboxRepository markClicked() : $id" }
        // Returns the number of rows updated, which is 0 when no message has that id.
        return databaseManager.update(
            TABLE_MESSAGES,
            ContentValues().apply { put(COLUMN_CLICKED, 1) },
            WhereClause("$COLUMN_ID = ?", arrayOf(id.toString()))
        )
    }
}

/** The inbox repository of each SDK instance, one per instance, so its database is opened once. */
object InboxDataProvider {
    /**
     * Weak keys let an instance's repository be collected once nothing else holds the instance.
     * The getter is synchronized because WeakHashMap is not.
     */
    private val repositories = WeakHashMap<SdkInstance, InboxRepository>()

    @Synchronized
    fun getRepositoryForInstance(context: Context, sdkInstance: SdkInstance): InboxRepository =
        repositories.getOrPut(sdkInstance) { InboxRepository(context.applicationContext, sdkInstance) }
}

/** Loads the inbox's messages and tracks their clicks. */
class InboxMessageLoader {
    fun fetchMessages(context: Context, sdkInstance: SdkInstance): InboxMessages =
        InboxMessages(InboxDataProvider.getRepositoryForInstance(context, sdkInstance).getMessages())

    fun trackMessageClicked(context: Context, sdkInstance: SdkInstance, inboxMessage: InboxMessage) {
        InboxDataProvider.getRepositoryForInstance(context, sdkInstance).markClicked(inboxMessage.id)
    }
}
