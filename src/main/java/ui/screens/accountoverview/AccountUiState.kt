/*
 * Models the organizer screens as a sealed hierarchy that the view model writes into a single
 * StateFlow, one state at a time. States that show a loaded event carry the year data, the event
 * reference, the account, the account list and the users. The view model needs those fields to
 * step back to the overview or the account. Each editor state adds its draft fields and a
 * ProcessingState. Each editor state also decides, by comparing only the fields it edits, whether
 * a newer year data conflicts with the open screen. ExitDueToChangesState drives the dialog shown
 * when such a conflict arises.
 */
package ui.screens.accountoverview

import data.account.model.Account
import data.account.model.AdditionalContentType
import data.account.model.EventReference
import data.account.model.YearData
import data.user.AccountUsers
import di.AppMode
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import org.jetbrains.compose.resources.StringResource
import ui.screens.draftSchedule.editing.ImageType

/**
 * The organizer screens' states. Account-level states are [AccountManagement]; every state that
 * shows one loaded event is [EventLoadedData]. An event editor's isDifferentYearDataForScreenBeingViewed
 * tells whether a newer year data changed what it edits; screens that only show the event say false.
 */
sealed class AccountUiState {
    /**
     * This is the start state in normal mode when no user is signed in, and the state after
     * signOut.
     */
    data object SignedOut : AccountUiState()

    /**
     * This is the start state when a user is signed in or in demo mode; the account list has not
     * been read yet.
     */
    data object SignedIn : AccountUiState()

    /**
     * Set when the account list cannot be read, either on first load or on the "exit anyway"
     * reload.
     */
    data class ErrorScreen(val exception: Exception) : AccountUiState()

    /**
     * Shown when the account list is empty; isDemoDialogSeen is read from settings when the state
     * is built.
     */
    data class NoAccountFound(
        val appMode: AppMode,
        val isDemoDialogSeen: Boolean,
    ) : AccountUiState() {
        /** The demo welcome shows once, in demo mode only. */
        fun isShowDemoDialog() = appMode is AppMode.Demo && !isDemoDialogSeen
    }

    /**
     * The account list is empty when adding starts from a state that is not AccountManagement,
     * such as NoAccountFound.
     */
    data class AddNewAccount(
        val appMode: AppMode,
        val accountList: List<Account>,
        /** The account shown before, reopened when adding is cancelled. */
        val loadedAccount: Account?,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState()

    /**
     * Used only when there are two or more accounts; with exactly one account, that account opens
     * directly instead.
     */
    data class AccountListLoaded(
        override val appMode: AppMode,
        override val accountList: List<Account>,
    ) : AccountUiState(), AccountManagement {
        /**
         * This is the only AccountManagement state without a loaded account, which is why the
         * interface property is nullable.
         */
        override val loadedAccount: Account? = null
    }

    /**
     * Both once flags are read from settings each time the view model builds this state.
     */
    data class AccountOpened(
        override val appMode: AppMode,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val accountUsers: List<AccountUsers>,
        val isMenuOpenedOnce: Boolean,
        val isEventOpenedOnce: Boolean,
    ) : AccountUiState(), AccountManagement

    /**
     * The draft starts as a copy of the loaded account's fields and changes only through
     * updateAccountDetails until it is saved.
     */
    data class EditAccount(
        override val appMode: AppMode,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val accountUsers: List<AccountUsers>,
        val updatedFestivalAccountSpecificData: FestivalAccountEditableData,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), AccountManagement

    /**
     * The user list is replaced by a fresh read from the repository after each add, role change or
     * removal succeeds.
     */
    data class ManageAccountUsers(
        override val appMode: AppMode,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), AccountManagement

    /**
     * The dates start as null and the zone as the device default; isInvalidDates becomes true only
     * when saveEvent refuses the dates.
     */
    data class AddNewEvent(
        override val appMode: AppMode,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        val accountUsers: List<AccountUsers>,
        override val startDate: LocalDateTime?,
        override val endDate: LocalDateTime?,
        override val timeZone: TimeZone,
        override val isInvalidDates: Boolean = false,
        override val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), AccountManagement, AddEditEventType

    /**
     * This is the event overview; because it returns false, the year-data listener replaces its
     * data in place and never raises the conflict dialog.
     */
    data class EventLoaded(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * This state only shows menu entries, so no newer year data can conflict with it.
     */
    data class EventManagementMenu(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * Dates and zone are edited as draft fields beside yearData; a successful save moves to
     * EventLoaded with the year data read back after saving.
     */
    data class EditEvent(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        override val startDate: LocalDateTime?,
        override val endDate: LocalDateTime?,
        override val timeZone: TimeZone,
        override val isInvalidDates: Boolean = false,
        override val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData, AddEditEventType {
        /**
         * For example, if another user changes only the about text, this returns false and the
         * dates screen just gets the new data; a changed zone returns true and raises the dialog.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.dateList != yearData.dateList || newYearData.zoneId != yearData.zoneId
    }

    data class EditAbout(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * Only the about text is compared, so changes to the other year-data fields refresh this
         * screen without a dialog.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.about != yearData.about
    }

    data class EditDirections(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * Only the directions are compared, so changes to the other year-data fields refresh this
         * screen without a dialog.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.directions != yearData.directions
    }

    data class EditFaq(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * This compares whole FAQ lists, so a change to any entry, or to the order, counts as a
         * conflict.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.faqList != yearData.faqList
    }

    /**
     * updatedMap holds the draft map image until it is saved.
     */
    data class EditMap(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val updatedMap: ImageType,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * Only the stored map URL is compared, not the unsaved updatedMap draft.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.mapUrl != yearData.mapUrl
    }

    /**
     * The draft image and the click URL are held here until they are saved.
     */
    data class EditSponsor(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val sponsorImageUrl: ImageType,
        val sponsorClickUrl: String?,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * A change to either the image URL or the click URL counts as a conflict for this screen.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.sponsorImageUrl != yearData.sponsorImageUrl || newYearData.sponsorClickUrl != yearData.sponsorClickUrl
    }

    /**
     * Holds the draft list of content entries, the pager page currently shown, and whether the
     * first-time dialog is visible.
     */
    data class EditAdditionalContent(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val updatedAdditionalContent: List<AdditionalContentType>,
        val pagerPage: Int,
        val isShowFirstTimeDialog: Boolean,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * The stored list is compared as a whole, so a change anywhere in it conflicts with the
         * open draft.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = newYearData.additionalContentTypeList != yearData.additionalContentTypeList
    }

    /**
     * This state edits the account rather than the year data, so a newer year data never conflicts
     * with it.
     */
    data class EditAccountFromEvent(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val updatedFestivalAccountSpecificData: FestivalAccountEditableData,
        val processingState: ProcessingState = ProcessingState.NotProcessing,
    ) : AccountUiState(), EventLoadedData {
        /**
         * Account edits never conflict with year-data changes.
         */
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * A preview only reads the event, so it always refreshes rather than raising the dialog.
     */
    data class PreviewDraftApp(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val isSeenSingleStageWarning: Boolean,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * Opening the live app only reads the event, so newer year data is simply taken.
     */
    data class OpenLiveApp(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
        val isSeenSingleStageWarning: Boolean,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * This state returns false, so newer year data only refreshes it.
     */
    data class DraftLineupPublishing(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * Messaging does not edit the year data, so newer year data is applied directly.
     */
    data class MessageGuests(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }

    /**
     * The message list does not depend on the year-data fields, so it never raises the conflict
     * dialog.
     */
    data class ScheduledMessageList(
        override val yearData: YearData,
        override val eventReference: EventReference,
        override val loadedAccount: Account,
        override val accountList: List<Account>,
        override val appMode: AppMode,
        override val accountUsers: List<AccountUsers>,
    ) : AccountUiState(), EventLoadedData {
        override fun isDifferentYearDataForScreenBeingViewed(newYearData: YearData) = false
    }
}

/** Account-level states, shown beside the account list in the multi-pane layout. */
sealed interface AccountManagement {
    /**
     * These members let addNewAccount take the current list from any account-level state without
     * knowing which state it is.
     */
    val appMode: AppMode
    /**
     * This is nullable only because AccountListLoaded has no account open.
     */
    val loadedAccount: Account?
    val accountList: List<Account>
}

/** The states edited by the add/edit event screen. */
sealed interface AddEditEventType {
    val appMode: AppMode
    val loadedAccount: Account
    /**
     * The dates are LocalDateTime values without a zone; they are read in the timeZone property
     * below.
     */
    val accountList: List<Account>
    val startDate: LocalDateTime?
    val endDate: LocalDateTime?
    val timeZone: TimeZone
    /**
     * saveEvent sets this to true and invalidDateDialogDismissed sets it back to false; nothing
     * else changes it.
     */
    val isInvalidDates: Boolean
    /**
     * Processing is set for the whole length of a save and reset to NotProcessing if the save
     * fails.
     */
    val processingState: ProcessingState

    /** Set when a save was refused because the end is not after the start. */
    fun isChosenDatesInvalid() = isInvalidDates
}

/** What the account editor edits before it is saved. */
data class FestivalAccountEditableData(
    val festivalName: String = "",
    val websiteUrl: String = "",
    val storeUrl: String = "",
    val supportEmail: String = "",
    val bannerImageType: ImageType = ImageType.None,
    val iconImageType: ImageType = ImageType.None,
    val socialList: List<String> = emptyList(),
    val newSocial: String = "",
)

/**
 * Editors show a spinner in place of Save while the state is Processing.
 */
sealed class ProcessingState {
    data object NotProcessing : ProcessingState()
    data object Processing : ProcessingState()
}

/** An error shown in the snackbar: the message and its format argument. */
data class SnackbarMessage(val title: StringResource, val errorCode: String = "")

/** The "event changed by another user" dialog's states. */
sealed class ExitDueToChangesState {
    /**
     * This is the rest state; the dialog is hidden.
     */
    data object None : ExitDueToChangesState()
    /**
     * Set when a newer version conflicts with the open editor, or when a save fails with
     * YearDataChangedException; ShowHelp also returns here.
     */
    data object Dialog : ExitDueToChangesState()
    /**
     * Set while the "exit anyway" reload runs; it goes back to None once that reload ends, whether
     * it succeeded or failed.
     */
    data object Processing : ExitDueToChangesState()
    /**
     * The help text is reached from the dialog and returns to Dialog when closed.
     */
    data object ShowHelp : ExitDueToChangesState()
}
