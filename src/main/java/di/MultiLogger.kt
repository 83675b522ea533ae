/*
 * Fans each call out to every sink in list order, tagged D, I, W or E. Only e can pass a
 * throwable; the others pass null.
 */
package di

/**
 * Hands every message to each of its sinks.
 */
class MultiLogger(private val sinks: List<(level: String, message: String, throwable: Throwable?) -> Unit>) {
    fun d(message: String) = log("D", message, null)
    fun i(message: String) = log("I", message, null)
    fun w(message: String) = log("W", message, null)
    fun e(message: String, throwable: Throwable? = null) = log("E", message, throwable)

    private fun log(level: String, message: String, throwable: Throwable?) {
        sinks.forEach { it(level, message, throwable) }
    }
}
