/*
 * Serves every AccountRepositoryApi call from the demo's local store, with no remote reads or
 * writes. Lookups of accounts and year data fail with NoSuchElementException only when nothing is
 * stored. Event changes end in saveEvent, which writes the account and then the year data. Updates
 * first pass through saveNextVersion, which checks the year data version against the stored copy.
 * Year data is looked up by event id alone.
 */
package data.account

import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.publishedevents.models.PublishedEvent
import data.user.AccountRole
import data.user.AccountUsers
import data.user.DEMO_USER_EMAIL
import data.user.DEMO_USER_ID
import kotlinx.coroutines.flow.Flow

/**
 * The demo's organizer data, kept only in the demo database. Its signed-in user owns every account,
 * the users it adds are kept beside the accounts; it publishes and pays for nothing.
 */
class AccountRepositoryDemo(
    private val local: AccountLocalApi,
) : AccountRepositoryApi {
    override suspend fun getAccountList(): ResultOf<List<Account>> = ResultOf.Success(local.getAccountList())

    /**
     * Only the demo database is asked, so an account that is not stored there gives a
     * NoSuchElementException failure.
     */
    override suspend fun getAccount(accountId: String): ResultOf<Account> =
        local.getAccount(accountId)?.let { ResultOf.Success(it) } ?: ResultOf.Failure(NoSuchElementException("No account $accountId"))

    /**
     * The account is saved as given and returned unchanged; no owner is stored, because
     * getAccountUsers adds the demo owner itself.
     */
    override suspend fun addAccount(account: Account): ResultOf<Account> =
        ResultOf.Success(account.also(local::saveAccount))

    // Nothing is published in the demo, so there is no published event to update.
    override suspend fun editAccount(account: Account, publishedEvent: PublishedEvent?): ResultOf<Unit> =
        ResultOf.Success(local.saveAccount(account))

    /**
     * The demo user heads the list as Owner, and the users stored for the account follow it.
     */
    override suspend fun getAccountUsers(accountId: String): ResultOf<List<AccountUsers>> =
        ResultOf.Success(
            listOf(AccountUsers(DEMO_USER_ID, DEMO_USER_EMAIL, AccountRole.Owner, DEMO_USER_ID)) +
                local.getAccountUsers(accountId, DEMO_USER_ID)
        )

    override suspend fun updateAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit> =
        ResultOf.Success(local.saveAccountUser(accountId, accountUser))

    override suspend fun removeAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit> =
        ResultOf.Success(local.removeAccountUser(accountId, accountUser))

    /**
     * There is no version check here: the reference is appended to eventList without removing an
     * existing one, and the year data goes through withEventDates(eventReference) before both are
     * saved.
     */
    override suspend fun addEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account> =
        ResultOf.Success(saveEvent(account.copy(eventList = account.eventList + eventReference), yearData.withEventDates(eventReference)))

    /**
     * The year data is version-checked as in updateYearData; when the check throws, save never
     * runs, so nothing is written and the Failure is returned.
     */
    override suspend fun updateEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account> =
        saveNextVersion(yearData.withEventDates(eventReference)) { saveEvent(account.withEvent(eventReference), it) }

    /**
     * Writes the account before the year data, with no transaction around the two writes.
     */
    private fun saveEvent(account: Account, yearData: YearData): Account {
        local.saveAccount(account)
        local.saveYearData(yearData)
        return account
    }

    override suspend fun getYearData(accountId: String, eventId: String): ResultOf<YearData> =
        getCachedYearData(eventId)?.let { ResultOf.Success(it) } ?: ResultOf.Failure(NoSuchElementException("No year data of event $eventId"))

    override suspend fun getCachedYearData(eventId: String): YearData? = local.getYearData(eventId)

    override suspend fun updateYearData(account: Account, yearData: YearData): ResultOf<YearData> =
        saveNextVersion(yearData) { it.also(local::saveYearData) }

    /**
     * Hands the stored copy (null when there is none) to nextVersionOf, and saves what it returns;
     * only YearDataChangedException is caught, so any other exception reaches the caller.
     */
    private fun <T> saveNextVersion(yearData: YearData, save: (YearData) -> T): ResultOf<T> = try {
        ResultOf.Success(save(yearData.nextVersionOf(local.getYearData(yearData.eventId))))
    } catch (e: YearDataChangedException) {
        ResultOf.Failure(e)
    }

    override fun observeYearData(accountId: String, eventId: String): Flow<YearData> = local.observeYearData(eventId)

    /**
     * The demo takes no payment, so every event reads as unpaid.
     */
    override suspend fun isEventPaid(accountId: String, eventId: String): ResultOf<Boolean> = ResultOf.Success(false)
}
