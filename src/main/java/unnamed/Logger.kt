/*
 * Writes each message to logcat at debug level under the given tag.
 */
package unnamed

import android.util.Log

object Logger {
    fun log(tag: String, message: String) {
        Log.d(tag, message)
    }
}
