package registry

import sdk.SdkInstance

/**
 * Holds the SDK instance that the app created at start.
 */
object SdkRegistry {
    @Volatile
    private var defaultInstance: SdkInstance? = null

    /** The default instance, or null before one exists. */
    @JvmStatic
    fun defaultSdkInstance(): SdkInstance? = defaultInstance

    @JvmStatic
    fun setDefaultSdkInstance(sdkInstance: SdkInstance) {
        defaultInstance = sdkInstance
    }
}
