/*
 * Provides inbox reads and click tracking through one lazily created shared helper. Each public
 * method first looks up the default SDK instance in the registry. The two reads return null when
 * there is none, and click tracking just returns. Loading messages and counting unclicked ones run
 * on the caller's thread, while a click is handed to the instance's task handler to run later.
 */
package app.inbox

import android.content.Context
import inboxmodel.InboxMessage
import inboxmodel.InboxMessages
import inboxmodel.UnClickedMessagesCount
import logging.Logger
import registry.SdkRegistry
import repository.InboxDataProvider
import repository.InboxMessageLoader
import sdk.SdkInstance
import utils.InboxUtils

class InboxHelper private constructor() {
    /**
     * Fetches all the messages synchronously.
     *
     * @return [InboxMessages]
     */
    fun fetchAllMessages(context: Context): InboxMessages? {
        val sdkInstance = SdkRegistry.defaultSdkInstance()
        
        // Callers should read null as "no default instance", not as an empty inbox.
        return if (sdkInstance != null) {
            loadAllMessages(context, sdkInstance)
        } else {
            Logger.print(1) { "$tag fetchAllMessages(): Default instance not initialised." }
            null
        }
    }

    /**
     * Returns the count of unread messages synchronously.
     *
     * @param context The context
     * @return UnClickedMessagesCount containing total unread messages count
     */
    fun getUnClickedMessagesCount(context: Context): UnClickedMessagesCount? {
        val moEngageSdkInstance = SdkRegistry.defaultSdkInstance()
        
        return if (moEngageSdkInstance != null) {
            loadUnClickedMessagesCount(context, moEngageSdkInstance)
        } else {
            Logger.print(1) { "$tag getUnClickedMessagesCount(): Default instance not initialised." }
            null
        }
    }

    /**
     * Track if a message is clicked from the inbox list.
     *
     * @param context The context
     * @param inboxMessage The clicked InboxMessage
     */
    fun trackClickedMessage(context: Context, inboxMessage: InboxMessage) {
        // With no default instance the click is dropped without any log, unlike the two read
        // methods, which log before returning null.
        val sdkInstance = SdkRegistry.defaultSdkInstance() ?: return
        trackMessageClicked(context, inboxMessage, sdkInstance)
    }

    private fun loadAllMessages(context: Context, sdkInstance: SdkInstance): InboxMessages {
        val messageLoader = InboxMessageLoader()
        return messageLoader.fetchMessages(context, sdkInstance)
    }

    private fun loadUnClickedMessagesCount(context: Context, sdkInstance: SdkInstance): UnClickedMessagesCount {
        // A failure in either lookup still yields a count object rather than null, so callers get
        // null only when the instance is missing.
        return try {
            val totalMessages = InboxUtils.getTotalMessageCount(sdkInstance)
            val unClickedMessageCount =
                InboxDataProvider.getRepositoryForInstance(context, sdkInstance).getUnClickedMessageCount()

            UnClickedMessagesCount(
                totalCount = totalMessages,
                unClickedCount = unClickedMessageCount
            )
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) { "$tag getUnClickedMessagesCount() : " }
            // The fallback keeps the total but reports zero unclicked; for example, 5 stored
            // messages and a failing repository give total 5, unclicked 0.
            UnClickedMessagesCount(InboxUtils.getTotalMessageCount(sdkInstance), 0)
        }
    }

    private fun trackMessageClicked(context: Context, inboxMessage: InboxMessage, sdkInstance: SdkInstance) {
        // This try covers only handing the task over; exceptions thrown later inside the task body
        // are not caught here.
        try {
            sdkInstance.taskHandler.execute {
                val messageLoader = InboxMessageLoader()
                messageLoader.trackMessageClicked(context, sdkInstance, inboxMessage)
            }
        } catch (e: Exception) {
            sdkInstance.logger.log(1, e) {
                "$tag trackMessageClicked() : "
            }
        }
    }

    private val tag = "InboxCore_3.0.1_MoEInboxHelper"

    companion object {
        /**
         * The private constructor makes getInstance the only way to get a helper, and this field
         * keeps the first one it creates.
         */
        private var instance: InboxHelper? = null

        @JvmStatic
        fun getInstance(): InboxHelper = instance ?: synchronized(InboxHelper::class.java) {
            instance ?: InboxHelper().also {
                instance = it
            }
        }
    }
}
