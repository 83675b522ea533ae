/*
 * Each method wraps its remote call in loggedResult so callers get a ResultOf, and writes go to
 * the remote first and reach the local cache only after the remote call returns. Event and year
 * data saves first read the stored remote copy and raise the version with nextVersionOf, so an
 * edit based on an older copy is refused. Account-user calls go to the remote alone and are not
 * cached.
 */
package data.account

import com.russhwolf.settings.Settings
import common.TimeProvider
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.publishedevents.models.PublishedEvent
import data.user.AccountUsers
import di.MultiLogger
import extensions.plus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach
import kotlinx.datetime.DateTimeUnit

/**
 * Organizers' accounts (Draft) and attendees' published view (Live): read from the remote and cached
 * locally; reads fall back to the cache when the remote fails.
 */
class AccountRepository(
    private val local: AccountLocalApi,
    private val remote: AccountRemoteApi,
    private val logger: MultiLogger,
    settings: Settings,
    timeProvider: TimeProvider,
) : AccountRepositoryApi {
    override suspend fun getAccountList(): ResultOf<List<Account>> = loggedResult(logger, "getAccountList") {
        // Each fetched account is cached; unlike getAccount there is no fallback to the cache.
        remote.getAccountList().onEach(local::saveAccount)
    }

    override suspend fun getAccount(accountId: String): ResultOf<Account> = loggedResult(logger, "getAccount $accountId") {
        remote.getAccount(accountId).also(local::saveAccount)
    }.orCached { local.getAccount(accountId) }

    override suspend fun addAccount(account: Account): ResultOf<Account> = loggedResult(logger, "addAccount ${account.accountId}") {
        remote.addAccount(account)
        // Cached only once the remote accepted it, and returned unchanged.
        account.also(local::saveAccount)
    }

    override suspend fun editAccount(account: Account, publishedEvent: PublishedEvent?): ResultOf<Unit> =
        loggedResult(logger, "editAccount ${account.accountId}") {
            remote.editAccount(account, publishedEvent)
            local.saveAccount(account)
        }

    override suspend fun getAccountUsers(accountId: String): ResultOf<List<AccountUsers>> =
        loggedResult(logger, "getAccountUsers $accountId") { remote.getAccountUsers(accountId) }

    override suspend fun updateAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit> =
        loggedResult(logger, "updateAccountUser $accountId") { remote.updateAccountUser(accountId, accountUser) }

    override suspend fun removeAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit> =
        loggedResult(logger, "removeAccountUser $accountId") { remote.removeAccountUser(accountId, accountUser) }

    override suspend fun addEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account> =
        loggedResult(logger, "addEvent ${eventReference.eventId}") {
            // The reference is appended to the event list and the year data takes its id, year,
            // zone and dates from the reference.
            saveEvent(account.copy(eventList = account.eventList + eventReference), yearData.withEventDates(eventReference))
        }

    override suspend fun updateEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account> =
        loggedResult(logger, "updateEvent ${eventReference.eventId}") {
            // The stored copy is read only for the version check; when it cannot be read the
            // update fails and nothing is saved.
            val stored = remote.getYearData(account.accountId, eventReference.eventId)
            saveEvent(account.withEvent(eventReference), yearData.withEventDates(eventReference).nextVersionOf(stored))
        }

    /**
     * Remote first: if it throws, neither cache write happens.
     */
    private suspend fun saveEvent(account: Account, yearData: YearData): Account {
        remote.saveEvent(account, yearData)
        local.saveAccount(account)
        local.saveYearData(yearData)
        return account
    }

    override suspend fun getYearData(accountId: String, eventId: String): ResultOf<YearData> =
        loggedResult(logger, "getYearData $eventId") {
            // A successful read refreshes the cache before being returned.
            remote.getYearData(accountId, eventId).also(local::saveYearData)
        }.orCached { local.getYearData(eventId) }

    /**
     * Reads the cache only, without touching the remote.
     */
    override suspend fun getCachedYearData(eventId: String): YearData? = local.getYearData(eventId)

    override suspend fun updateYearData(account: Account, yearData: YearData): ResultOf<YearData> =
        loggedResult(logger, "updateYearData ${yearData.eventId}") {
            // Version check against the remote copy, e.g. stored 4 and edited 4 saves version 5;
            // stored 5 and edited 4 throws.
            val saved = yearData.nextVersionOf(remote.getYearData(account.accountId, yearData.eventId))
            remote.saveYearData(account.accountId, saved)
            saved.also(local::saveYearData)
        }

    /**
     * Every emitted value is cached; on an error catch logs it and the flow completes without
     * rethrowing.
     */
    override fun observeYearData(accountId: String, eventId: String): Flow<YearData> =
        remote.observeYearData(accountId, eventId)
            .onEach(local::saveYearData)
            .catch { logger.e("observeYearData $eventId failed", it) }

    override suspend fun isEventPaid(accountId: String, eventId: String): ResultOf<Boolean> =
        loggedResult(logger, "isEventPaid $eventId") { remote.isEventPaid(accountId, eventId) }
}

/** The account with its entry for the event replaced by eventReference. */
internal fun Account.withEvent(eventReference: EventReference): Account =
    copy(eventList = eventList.map { if (it.eventId == eventReference.eventId) eventReference else it })

/** The year data of the event: its id, year, zone and one date per 24 hours from its start to its end. */
internal fun YearData.withEventDates(event: EventReference): YearData = copy(
    eventId = event.eventId,
    year = event.startDate.year,
    zoneId = event.timeZoneId,
    dateList = generateSequence(event.startDate) { it.plus(24, DateTimeUnit.HOUR) }.takeWhile { it <= event.endDate }.toList(),
)

/** The edited year data with its version raised by one, refused when the stored copy is newer than the edited one. */
internal fun YearData.nextVersionOf(stored: YearData?): YearData {
    // Equal versions pass, so an edit of the latest copy saves; no stored copy skips the check.
    if (stored != null && stored.version > version) {
        throw YearDataChangedException("Event $eventId was saved by someone else (version ${stored.version}, edited $version)")
    }
    // Raised by one so the next editor's check sees this save as newer.
    return copy(version = version + 1)
}
