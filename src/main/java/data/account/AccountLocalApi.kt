package data.account

import data.account.model.Account
import data.account.model.YearData
import data.user.AccountUsers
import kotlinx.coroutines.flow.Flow

/** Accounts and year data cached in one content source's database. */
interface AccountLocalApi {
    fun getAccountList(): List<Account>
    fun getAccount(accountId: String): Account?
    fun saveAccount(account: Account)
    fun getAccountUsers(accountId: String, signedInUserId: String): List<AccountUsers>
    fun saveAccountUser(accountId: String, accountUser: AccountUsers)
    fun removeAccountUser(accountId: String, accountUser: AccountUsers)
    fun getYearData(eventId: String): YearData?
    fun saveYearData(yearData: YearData)

    /** Emits the event's stored year data now and after each save. */
    fun observeYearData(eventId: String): Flow<YearData>
}
