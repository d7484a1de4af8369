package utils

import com.brivato.MainApplication
import repository.InboxDataProvider
import sdk.SdkInstance

object InboxUtils {
    /** How many messages the instance's inbox holds. */
    fun getTotalMessageCount(sdkInstance: SdkInstance): Long =
        InboxDataProvider.getRepositoryForInstance(MainApplication.getAppContext(), sdkInstance).getTotalMessageCount()
}
