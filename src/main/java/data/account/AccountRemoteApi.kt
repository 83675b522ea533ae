package data.account

import data.account.model.Account
import data.account.model.YearData
import data.publishedevents.models.PublishedEvent
import data.user.AccountUsers
import kotlinx.coroutines.flow.Flow

/** Accounts, their users and their events' year data at the remote; failures are thrown. */
interface AccountRemoteApi {
    /** The accounts the signed-in organizer is a user of. */
    suspend fun getAccountList(): List<Account>
    suspend fun getAccount(accountId: String): Account

    /** Stores the account with the signed-in organizer as its owner. */
    suspend fun addAccount(account: Account)
    suspend fun editAccount(account: Account, publishedEvent: PublishedEvent?)
    suspend fun getAccountUsers(accountId: String): List<AccountUsers>
    suspend fun updateAccountUser(accountId: String, accountUser: AccountUsers)
    suspend fun removeAccountUser(accountId: String, accountUser: AccountUsers)

    /** Stores the account (with the event in its list) and the event's year data together. */
    suspend fun saveEvent(account: Account, yearData: YearData)
    suspend fun getYearData(accountId: String, eventId: String): YearData
    suspend fun saveYearData(accountId: String, yearData: YearData)
    fun observeYearData(accountId: String, eventId: String): Flow<YearData>
    suspend fun isEventPaid(accountId: String, eventId: String): Boolean
}
