// Stand-in for the Firebase SDK's Analytics (dev.gitlive firebase-analytics 2.x API shapes): keeps
// the logged events in order (for tests to read) and writes each to the JDK log.
package dev.gitlive.firebase.analytics

import dev.gitlive.firebase.Firebase
import java.util.logging.Logger

val Firebase.analytics: FirebaseAnalytics get() = defaultAnalytics

private val defaultAnalytics = FirebaseAnalytics()

class FirebaseAnalytics internal constructor() {
    private val logged = mutableListOf<Pair<String, Map<String, Any>?>>()

    /** The events logged so far: name and parameters. */
    val events: List<Pair<String, Map<String, Any>?>> get() = synchronized(logged) { logged.toList() }

    fun logEvent(name: String, parameters: Map<String, Any>? = null) {
        synchronized(logged) { logged += name to parameters }
        Logger.getLogger("FirebaseAnalytics").info("$name $parameters")
    }
}
