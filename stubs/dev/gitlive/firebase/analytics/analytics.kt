// Stand-in for the Firebase SDK's Analytics (dev.gitlive firebase-analytics 2.x API shapes): writes
// each logged event to the JDK log.
package dev.gitlive.firebase.analytics

import dev.gitlive.firebase.Firebase
import java.util.logging.Logger

val Firebase.analytics: FirebaseAnalytics get() = defaultAnalytics

private val defaultAnalytics = FirebaseAnalytics()

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, parameters: Map<String, Any>? = null) {
        Logger.getLogger("FirebaseAnalytics").info("$name $parameters")
    }
}
