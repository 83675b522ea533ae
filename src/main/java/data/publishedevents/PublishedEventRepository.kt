/*
 * Each read asks the remote first and copies what it gets into the local cache, with orCached
 * given the local lookup as the alternative. Saves write to the remote first, then to the cache.
 */
package data.publishedevents

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.account.loggedResult
import data.account.orCached
import data.publishedevents.models.PublishedEvent
import di.MultiLogger

/** Published events from the remote, cached in the live database; reads fall back to the cache. */
class PublishedEventRepository(
    private val remote: PublishedEventRemoteApi,
    private val local: PublishedEventLocalApi,
    private val logger: MultiLogger,
    settings: Settings,
) : PublishedEventRepositoryApi {
    override suspend fun getPublishedEvent(accountId: String): ResultOf<PublishedEvent?> =
        loggedResult(logger, "getPublishedEvent $accountId") {
            // Only a found event is cached; a null answer leaves any earlier cached copy in place.
            remote.getPublishedEvent(accountId)?.also(local::savePublishedEvent)
        }.orCached { local.getPublishedEvent(accountId) }

    // Names are searched in lowercase, as their search lists hold them.
    override suspend fun searchPublishedEvents(searchText: String): ResultOf<List<PublishedEvent>> {
        // For example, "  Summer " becomes "summer" for both the remote and the local search.
        val query = searchText.trim().lowercase()
        return loggedResult(logger, "searchPublishedEvents $query") {
            // An empty local match is passed on as null, not as an empty list.
            remote.searchPublishedEvents(query).onEach(local::savePublishedEvent)
        }.orCached { local.searchPublishedEvents(query).ifEmpty { null } }
    }

    override suspend fun savePublishedEvent(publishedEvent: PublishedEvent): ResultOf<Unit> =
        loggedResult(logger, "savePublishedEvent ${publishedEvent.accountId}") {
            // If the remote write throws, the local line is never reached, so this call leaves the
            // cache untouched.
            remote.savePublishedEvent(publishedEvent)
            local.savePublishedEvent(publishedEvent)
        }
}
