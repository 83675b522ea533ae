package data.myevents

import com.russhwolf.settings.Settings
import data.account.ResultOf
import data.publishedevents.models.PublishedEvent
import di.MultiLogger
import kotlinx.coroutines.flow.Flow

class MyEventRepository(
    private val local: MyEventLocalApi,
    private val logger: MultiLogger,
    private val settings: Settings,
) : MyEventRepositoryApi {
    override fun observeMyEvents(): Flow<List<PublishedEvent>> = local.observeMyEvents()

    override suspend fun addMyEvent(publishedEvent: PublishedEvent): ResultOf<Unit> = try {
        ResultOf.Success(local.insert(publishedEvent))
    } catch (e: Exception) {
        logger.e("Could not save my event ${publishedEvent.eventId}", e)
        ResultOf.Failure(e)
    }

    override suspend fun removeMyEvent(eventId: String): ResultOf<Unit> = try {
        ResultOf.Success(local.delete(eventId))
    } catch (e: Exception) {
        logger.e("Could not remove my event $eventId", e)
        ResultOf.Failure(e)
    }

    override fun setActiveEvent(publishedEvent: PublishedEvent) {
        settings.putString("activeAccount", publishedEvent.accountId)
        settings.putString("activeEventSelectedKey", publishedEvent.eventId)
    }
}
