package logging

import android.util.Log

/**
 * The one logger of the SDK and the app, written to [android.util.Log]. Levels: 1 error, 2 warning,
 * 3 info, 4 debug, 5 verbose.
 */
object Logger {
    const val TAG_REMOVE = "AccountHelper_remove"
    const val TAG_ADD = "AccountHelper_add"
    const val TAG_SHARE = "AccountHelper_share"
    private const val TAG = "Core"

    @JvmStatic
    fun getInstance(): Logger = this

    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun log(level: Int = 3, throwable: Throwable? = null, message: () -> String) {
        val text = message()
        when (level) {
            1 -> Log.e(TAG, text, throwable)
            2 -> Log.w(TAG, text, throwable)
            3 -> Log.i(TAG, text, throwable)
            4 -> Log.d(TAG, text, throwable)
            else -> Log.v(TAG, text, throwable)
        }
    }

    /** Verbose output of the SDK's flow; an error level still logs as an error. */
    fun print(level: Int = 5, message: () -> String) = log(level, null, message)
}
