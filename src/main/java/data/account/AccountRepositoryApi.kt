package data.account

import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.publishedevents.models.PublishedEvent
import data.user.AccountUsers
import kotlinx.coroutines.flow.Flow

/**
 * Accounts and their events' year data, for one content source (Draft for organizers, Live for
 * attendees, Demo for the local demo). Year data is cached in that source's database.
 */
interface AccountRepositoryApi {
    /** The accounts the signed-in organizer belongs to. */
    suspend fun getAccountList(): ResultOf<List<Account>>

    /** One account, read remotely and cached (attendees read Live accounts). */
    suspend fun getAccount(accountId: String): ResultOf<Account>

    /** Creates the account with the signed-in organizer as its owner. */
    suspend fun addAccount(account: Account): ResultOf<Account>

    /** Saves the account and, when given, the published event that shows it. */
    suspend fun editAccount(account: Account, publishedEvent: PublishedEvent?): ResultOf<Unit>

    suspend fun getAccountUsers(accountId: String): ResultOf<List<AccountUsers>>

    /** Adds the user, or changes the role of an existing one. */
    suspend fun updateAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit>

    suspend fun removeAccountUser(accountId: String, accountUser: AccountUsers): ResultOf<Unit>

    /** Adds the event to the account with its first year data; returns the updated account. */
    suspend fun addEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account>

    /** Saves an event's new dates and zone in the account and its year data; returns the updated account. */
    suspend fun updateEvent(account: Account, eventReference: EventReference, yearData: YearData): ResultOf<Account>

    suspend fun getYearData(accountId: String, eventId: String): ResultOf<YearData>

    /** The cached year data, or null when the event was never loaded. */
    suspend fun getCachedYearData(eventId: String): YearData?

    /**
     * Saves edited year data with its version raised by one. Fails with
     * [YearDataChangedException] when someone else saved a newer version first.
     */
    suspend fun updateYearData(account: Account, yearData: YearData): ResultOf<YearData>

    /** Emits the event's year data each time it is saved (by anyone). */
    fun observeYearData(accountId: String, eventId: String): Flow<YearData>

    /** Whether the event's publishing was paid for. */
    suspend fun isEventPaid(accountId: String, eventId: String): ResultOf<Boolean>
}

class YearDataChangedException(message: String) : Exception(message)
