package common.analytics

import dev.gitlive.firebase.analytics.FirebaseAnalytics
import di.MultiLogger
import di.OSPlatform

/**
 * The app's analytics events. Each goes to the logger and, where the platform has it, to Firebase
 * Analytics, tagged with the platform and app version.
 */
class AnalyticsLogger(
    private val platform: OSPlatform,
    private val analyticsKmpLogger: MultiLogger,
    private val firebaseAnalytics: FirebaseAnalytics?,
) {
    fun sponsorshipViewed(accountId: String, eventId: String) =
        log("sponsorship_viewed", mapOf("account_id" to accountId, "event_id" to eventId))

    fun logSponsorClicked(accountId: String, eventId: String) =
        log("sponsor_clicked", mapOf("account_id" to accountId, "event_id" to eventId))

    fun logStoreButtonClicked() = log("store_button_clicked")

    fun logMorePageOpened(title: String) = log("more_page_opened", mapOf("title" to title))

    private fun log(name: String, parameters: Map<String, Any> = emptyMap()) {
        val tagged = parameters + mapOf("platform" to platform::class.simpleName.orEmpty(), "app_version" to platform.appVersion)
        analyticsKmpLogger.i("Analytics $name $tagged")
        firebaseAnalytics?.logEvent(name, tagged)
    }
}
