package storage

import sdk.SdkInstance

/** The database of one SDK instance. */
data class DbConfig(val databaseName: String, val version: Int)

object DbConfigs {
    /** Each instance has its own database, named after its app id. */
    fun getConfig(sdkInstance: SdkInstance): DbConfig = DbConfig("sdk_${sdkInstance.appId}", 1)
}
