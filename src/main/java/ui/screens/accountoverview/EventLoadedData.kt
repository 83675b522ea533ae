/*
 * Lets any account-screen state that has an event's year data loaded swap in new year data while
 * keeping its own subtype. The properties are the data every such state carries. refreshYearData
 * builds a new state from the current one: each branch calls that subtype's copy and changes only
 * yearData, so every other field keeps its value.
 */
package ui.screens.accountoverview

import data.account.model.Account
import data.account.model.EventReference
import data.account.model.YearData
import data.user.AccountUsers
import di.AppMode

/**
 * Every implementer must also be handled in refreshYearData. Its when is an expression with no
 * else branch, so the compiler rejects a new implementer until it has a branch there.
 */
sealed interface EventLoadedData {
    val yearData: YearData
    val eventReference: EventReference
    val loadedAccount: Account
    val accountList: List<Account>
    val appMode: AppMode
    val accountUsers: List<AccountUsers>
    /**
     * Abstract. Each implementing state decides for itself whether the given year data differs
     * from what its screen is showing.
     */
    fun isDifferentYearDataForScreenBeingViewed(
        newYearData: YearData
    ): Boolean

    /**
     * Returns a state of the same subtype as the receiver. For example, an EditMap state with a
     * pending updatedMap comes back as an EditMap with that same updatedMap and the new yearData.
     */
    fun refreshYearData(newYearData: YearData): AccountUiState {
        // Each is-check smart-casts this to the concrete state, which is what makes that subtype's
        // copy callable in the branch.
        return when (this) {
            is AccountUiState.EditAbout -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EditAdditionalContent -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EditDirections -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EditEvent -> { this.copy(yearData = newYearData) }
            is AccountUiState.EditFaq -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EditMap -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EditSponsor -> { this.copy(yearData = newYearData) }
            is AccountUiState.EventLoaded -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.EventManagementMenu -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.MessageGuests -> {
                this.copy(
                    yearData = newYearData
                )
            }
            is AccountUiState.OpenLiveApp -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.PreviewDraftApp -> {
                this.copy(
                    yearData = newYearData,
                )
            }
            is AccountUiState.DraftLineupPublishing -> { this.copy(yearData = newYearData) }
            is AccountUiState.EditAccountFromEvent -> { this.copy(yearData = newYearData) }
            is AccountUiState.ScheduledMessageList -> this.copy(yearData = newYearData)
        }
    }
}
