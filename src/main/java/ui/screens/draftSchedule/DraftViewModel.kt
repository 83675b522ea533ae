/*
 * Holds the state of one event's draft schedule and carries out every edit and publish action on
 * it. uiState combines the locally held year data with the repository's observed artists into
 * Editing. Year-data edits replace yearDataFlow with the saved copy, while artist edits are
 * written through saveArtists and never put into local state. actionState names the single open
 * editor or confirmation. Each save either closes it, reopens it with an error from checkedSlot,
 * or leaves it open and posts a snackbar message. Every asynchronous action runs through process,
 * which raises isProcessing while it runs.
 */
package ui.screens.draftSchedule

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.russhwolf.settings.Settings
import common.TimeProvider
import common.randomUUID
import data.account.AccountRepositoryApi
import data.account.ResultOf
import data.account.YearDataChangedException
import data.account.model.Account
import data.account.model.EventReference
import data.account.model.Stage
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.artist.model.Artist
import data.artist.model.Performance
import data.publishedevents.PublishedEventRepositoryApi
import data.publishedevents.models.PublishedEvent
import data.webexport.ArtistPerformanceExport
import data.webexport.FestivalExport
import di.MultiLogger
import di.createOsPlatform
import extensions.plus
import extensions.toFirebaseSearchList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import models.DisplayPerformance
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_error_end_before_start
import myapplication.shared.generated.resources.draft_error_missing_artist
import myapplication.shared.generated.resources.draft_error_missing_stage
import myapplication.shared.generated.resources.draft_error_time_format
import myapplication.shared.generated.resources.draft_error_time_outside_event
import myapplication.shared.generated.resources.draft_lineup_published
import myapplication.shared.generated.resources.draft_publish_failed
import myapplication.shared.generated.resources.draft_publish_not_paid
import myapplication.shared.generated.resources.draft_published
import myapplication.shared.generated.resources.editing_exit_due_to_changes_dialog_message
import myapplication.shared.generated.resources.error_generic_message
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.getString
import ui.screens.draftSchedule.EditorActionState.EditPerformance
import ui.screens.draftSchedule.EditorActionState.ShowPlaceExistingPerformanceConfirmDialog
import ui.screens.draftSchedule.EditorActionState.ShowSwapConfirmDialog
import ui.screens.draftSchedule.EditorViewUiState.Editing
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.draftSchedule.publishing.payment.PaymentState
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel

/**
 * The organizer's draft schedule of one event: stages, artists and performances saved to the
 * draft content, and publishing it (the live app after payment, or the website's draft lineup).
 */
class DraftViewModel(
    val directToPublishingType: DirectToPublishingType,
    settings: Settings,
    private val account: Account,
    yearData: YearData,
    private val artistRepository: ArtistRepositoryApi,
    private val accountRepository: AccountRepositoryApi,
    private val publishedEvents: PublishedEventRepositoryApi,
    private val logger: MultiLogger,
    val paymentSubViewModel: PaymentSubViewModel,
    val editArtistSubViewModel: EditArtistSubViewModel,
) : ScreenModel {
    /**
     * The only local copy of the year data. It is replaced by what the repository returns, after a
     * stage save or after publishing, and never edited in place.
     */
    private val yearDataFlow = MutableStateFlow(yearData)
    /**
     * Editing is built from the latest year data and the latest artist list. Eagerly starts
     * collecting as soon as the model is created. Loading stays until the artist flow first emits,
     * because combine needs a value from both flows.
     */
    val uiState: StateFlow<EditorViewUiState> =
        combine(yearDataFlow, artistRepository.observeArtists(yearData.eventId), ::Editing)
            .stateIn(screenModelScope, SharingStarted.Eagerly, EditorViewUiState.Loading)

    /**
     * None means no dialog; every other value is shown by DraftEditorDialogs.
     */
    private val _actionState = MutableStateFlow<EditorActionState>(EditorActionState.None)
    val actionState: StateFlow<EditorActionState> = _actionState.asStateFlow()

    /**
     * True while a process block runs; the screen shows a progress bar for it.
     */
    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing.asStateFlow()

    /** A message for the snackbar; messageShown() clears it. */
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Refreshes the event's artists at start; a failure only posts the generic message. For
     * LivePublishing the payment is also checked here. That result is not used here, and
     * publishLive checks again before publishing.
     */
    init {
        process {
            val refreshed = artistRepository.refreshArtists(account.accountId, yearData.eventId)
            if (refreshed is ResultOf.Failure) show(Res.string.error_generic_message)
            if (directToPublishingType is DirectToPublishingType.LivePublishing) paymentSubViewModel.checkPayment()
        }
    }

    /**
     * Called once the snackbar is dismissed; clearing the value lets the same text be posted
     * again.
     */
    fun messageShown() {
        _message.value = null
    }

    /** Opens an editor (EditStage, EditArtist) or closes the open one (None). */
    fun openEditor(state: EditorActionState) {
        _actionState.value = state
    }

    /**
     * Builds a new performance's default slot: the first festival date to one hour later, on the
     * first stage. dateList must not be empty, since first() throws. With no stages the stage key
     * is blank, and checkedSlot later refuses it as a missing stage. A first date at 00:00 gives
     * 00:00 to 01:00.
     */
    fun addPerformance(uiState: Editing, artistId: String) {
        val start = uiState.yearData.dateList.first()
        _actionState.value = EditPerformance(
            null, artistId, uiState.yearData.stageList.firstOrNull()?.key ?: "", start.toDraftText(), start.plus(1, DateTimeUnit.HOUR).toDraftText()
        )
    }

    /**
     * Opens the editor filled from the performance's saved stage and times. Keeping the
     * performance makes savePerformance move it instead of adding a new one.
     */
    fun editPerformance(performance: DisplayPerformance) {
        _actionState.value = EditPerformance(
            performance, performance.artistId, performance.stageKey, performance.startTime.toDraftText(), performance.endTime.toDraftText()
        )
    }

    /**
     * A null stage adds a new one with a random key at the end of the list; otherwise the stage
     * with the same key gets the new name and color. On success the returned year data replaces
     * the local copy and the editor closes. On failure the editor stays open with a message, which
     * is a specific one for YearDataChangedException.
     */
    fun saveStage(uiState: Editing, stage: Stage?, name: String, color: String) = process {
        val stageList = if (stage == null) uiState.yearData.stageList + Stage(randomUUID(), name, color)
        else uiState.yearData.stageList.map { if (it.key == stage.key) it.copy(name = name, color = color) else it }
        when (val saved = accountRepository.updateYearData(account, uiState.yearData.copy(stageList = stageList))) {
            is ResultOf.Success -> {
                yearDataFlow.value = saved.result
                _actionState.value = EditorActionState.None
            }
            is ResultOf.Failure -> show(
                if (saved.exception is YearDataChangedException) Res.string.editing_exit_due_to_changes_dialog_message
                else Res.string.error_generic_message
            )
        }
    }

    /**
     * The artist sub view model does the saving. It returns a message resource on failure, or null
     * on success, which closes the editor.
     */
    fun saveArtist(original: Artist?, name: String, genreList: List<String>, description: String, socialList: List<String>, image: ImageType) = process {
        val error = editArtistSubViewModel.saveArtist(original, name, genreList, description, socialList, image)
        if (error == null) _actionState.value = EditorActionState.None else show(error)
    }

    /** Saves the typed slot: a new performance of the chosen artist, or the edited one moved there. */
    fun savePerformance(uiState: Editing, edit: EditPerformance) = process {
        // An artist is required only for a new performance, since an edited one keeps its artist.
        // A refused slot ends here, with the error already set on the editor.
        val (start, end) = checkedSlot(uiState, edit, isArtistNeeded = edit.performance == null) ?: return@process
        // A new performance is appended to the chosen artist, and that artist's version rises by
        // one. Only the changed artists are saved, not the whole lineup.
        val changed = if (edit.performance == null) {
            val performance = Performance(randomUUID(), account.accountId, uiState.yearData.eventId, edit.stageKey, start, end, false)
            uiState.artists.filter { it.artistId == edit.artistId }
                .map { it.copy(version = it.version + 1, performanceList = it.performanceList + performance) }
        } else {
            // An existing performance is found by id among all artists and moved to the typed
            // stage and times.
            uiState.artists.withChanges(mapOf(edit.performance.performanceId to { it.copy(stageKey = edit.stageKey, startTime = start, endTime = end) }))
        }
        // The editor closes only after the save succeeds.
        saveArtists(changed) { _actionState.value = EditorActionState.None }
    }

    fun swapPerformance(original: DisplayPerformance, swap: DisplayPerformance) {
        // Only asks for confirmation; nothing changes until confirmSwap.
        _actionState.value = ShowSwapConfirmDialog(original, swap)
    }

    /**
     * Reopens the editor from the original performance's saved values, so any slot text typed
     * before the swap is dropped.
     */
    fun cancelSwap(swapState: ShowSwapConfirmDialog) = editPerformance(swapState.originalPerformance)

    /** The two performances exchange their stages and times. */
    fun confirmSwap(uiState: Editing, swapState: ShowSwapConfirmDialog) = process {
        // Both changes use the values captured when the dialog opened. Example: A on stage 1 from
        // 20:00 to 21:00 and B on stage 2 from 22:00 to 23:00 end with A on stage 2 from 22:00 to
        // 23:00 and B on stage 1 from 20:00 to 21:00. If both belong to one artist, withChanges
        // applies them in a single copy with one version increase.
        val (original, swap) = swapState
        val changed = uiState.artists.withChanges(
            mapOf(
                original.performanceId to { it.copy(stageKey = swap.stageKey, startTime = swap.startTime, endTime = swap.endTime) },
                swap.performanceId to { it.copy(stageKey = original.stageKey, startTime = original.startTime, endTime = original.endTime) },
            )
        )
        saveArtists(changed) { _actionState.value = EditorActionState.None }
    }

    /** Asks before an existing performance is placed into the typed slot (refused with a message when the slot is not valid). */
    fun placeExistingPerformance(uiState: Editing, slot: EditPerformance, performance: DisplayPerformance) = process {
        // The slot is checked without an artist, since the existing performance brings its own.
        // The confirmation stores the slot with its error cleared, so cancelling returns to an
        // editor without a stale message.
        checkedSlot(uiState, slot, isArtistNeeded = false) ?: return@process
        _actionState.value = ShowPlaceExistingPerformanceConfirmDialog(performance, slot.copy(error = null))
    }

    fun cancelConfirmFindNext(uiState: Editing, findNextState: ShowPlaceExistingPerformanceConfirmDialog) {
        // Returns to the slot editor as it was typed; uiState is not used.
        _actionState.value = findNextState.slot
    }

    /** Moves the performance into the slot, then offers the next slot: the same length, right after it. */
    fun confirmSaveAndFindNext(uiState: Editing, findNextState: ShowPlaceExistingPerformanceConfirmDialog) = process {
        val slot = findNextState.slot
        // Checked again against the uiState passed in at confirmation.
        val (start, end) = checkedSlot(uiState, slot, isArtistNeeded = false) ?: return@process
        val changed = uiState.artists.withChanges(
            mapOf(findNextState.displayPerformance.performanceId to { it.copy(stageKey = slot.stageKey, startTime = start, endTime = end) })
        )
        saveArtists(changed) {
            // The next slot starts at this slot's end and lasts as long as this one. Both times
            // are read as UTC instants only to take their difference in minutes. For example,
            // 20:00 to 21:30 gives 90 minutes, so the next slot runs from 21:30 to 23:00.
            val next = end.plus((end.toInstant(TimeZone.UTC) - start.toInstant(TimeZone.UTC)).inWholeMinutes.toInt(), DateTimeUnit.MINUTE)
            // The next slot has no performance and a blank artist id, on the same stage.
            _actionState.value = EditPerformance(null, "", slot.stageKey, end.toDraftText(), next.toDraftText())
        }
    }

    /** Publishes the draft to the live app once the payment backend says the event is paid for. */
    fun publishLive(uiState: Editing) = process {
        // Payment is checked again on each publish. Only Paid continues; Unpaid gets its own
        // message, and any other state gets the generic one.
        when (paymentSubViewModel.checkPayment()) {
            PaymentState.Paid -> {}
            PaymentState.Unpaid -> return@process show(Res.string.draft_publish_not_paid)
            else -> return@process show(Res.string.error_generic_message)
        }
        // The account's event list must contain this event, or first() throws.
        val eventReference = account.eventList.first { it.eventId == uiState.yearData.eventId }
        // The lineup export, the published-event record and the event's published flag are written
        // in this order.
        val steps = listOf<suspend () -> ResultOf<Any>>(
            { artistRepository.writeLineupExport(uiState.toFestivalExport(isLive = true)) },
            { publishedEvents.savePublishedEvent(uiState.toPublishedEvent(eventReference)) },
            { accountRepository.updateEvent(account, eventReference.copy(isPublished = true), uiState.yearData) },
        )
        // The first failure stops the loop and posts that exception's message; the steps already
        // done stay written.
        for (step in steps) {
            val result = step()
            if (result is ResultOf.Failure) return@process show(Res.string.draft_publish_failed, result.exception.message ?: "")
        }
        // Publishing saved the year data again, with a newer version.
        accountRepository.getCachedYearData(uiState.yearData.eventId)?.let { yearDataFlow.value = it }
        show(Res.string.draft_published)
    }

    /** Writes the website export of the draft lineup (the event is not published). */
    fun publishDraftLineup(uiState: Editing) = process {
        // Only the export is written, with isLive false, so the published-event record and the
        // event's published flag are untouched.
        when (val written = artistRepository.writeLineupExport(uiState.toFestivalExport(isLive = false))) {
            is ResultOf.Success -> show(Res.string.draft_lineup_published)
            is ResultOf.Failure -> show(Res.string.draft_publish_failed, written.exception.message ?: "")
        }
    }

    /** The slot's start and end, or null after setting the reason it is refused. */
    private suspend fun checkedSlot(uiState: Editing, edit: EditPerformance, isArtistNeeded: Boolean): Pair<LocalDateTime, LocalDateTime>? {
        // Text that does not parse becomes null here and is refused as a time format error below.
        val start = edit.start.toDraftTime()
        val end = edit.end.toDraftTime()
        val dates = uiState.yearData.dateList
        // A festival day lasts 24 hours from its date.
        val eventStart = dates.first()
        // With festival dates on day 1 and day 2 at 00:00, slots may run from day 1 at 00:00 up to
        // and including day 3 at 00:00.
        val eventEnd = dates.last().plus(24, DateTimeUnit.HOUR)
        // The first failing check wins, in this order: missing artist (only when one is needed),
        // unknown stage, unreadable time text, time outside the event, end not after start. A slot
        // whose start equals its end is refused.
        val error = when {
            isArtistNeeded && uiState.artists.none { it.artistId == edit.artistId } -> getString(Res.string.draft_error_missing_artist)
            uiState.yearData.stageList.none { it.key == edit.stageKey } -> getString(Res.string.draft_error_missing_stage)
            start == null || end == null -> getString(Res.string.draft_error_time_format)
            start < eventStart || end > eventEnd -> getString(Res.string.draft_error_time_outside_event, eventStart.toDraftText(), eventEnd.toDraftText())
            end <= start -> getString(Res.string.draft_error_end_before_start)
            else -> return start to end
        }
        // The refused edit becomes the open editor with its error shown. It replaces whatever
        // action was open, such as a confirmation dialog.
        _actionState.value = edit.copy(error = error)
        return null
    }

    private suspend fun saveArtists(artists: List<Artist>, onSaved: () -> Unit) {
        // Saved under the event of the current local year data. On failure the exception is
        // logged, the message is posted and onSaved does not run, so the editor stays open.
        when (val saved = artistRepository.saveArtists(account.accountId, yearDataFlow.value.eventId, artists)) {
            is ResultOf.Success -> onSaved()
            is ResultOf.Failure -> show(Res.string.error_generic_message).also { logger.e("Saving the draft lineup failed", saved.exception) }
        }
    }

    /** The artists holding the changed performances, each with a newer version. */
    private fun List<Artist>.withChanges(changes: Map<String, (Performance) -> Performance>): List<Artist> =
        filter { artist -> artist.performanceList.any { it.performanceId in changes } }.map { artist ->
            artist.copy(version = artist.version + 1, performanceList = artist.performanceList.map { changes[it.performanceId]?.invoke(it) ?: it })
        }

    /** The web export: the whole event for the live app, or only its lineup for the website's draft lineup. */
    private fun Editing.toFestivalExport(isLive: Boolean) = FestivalExport(
        accountId = account.accountId,
        eventId = yearData.eventId,
        eventYear = yearData.year,
        yearDataVersion = yearData.version.toInt(),
        // A new lineup version on each export, so attendees fetch it again.
        artistVersion = (TimeProvider.getNowInstant().epochSeconds / 60).toInt(),
        festivalName = account.accountName,
        startDate = yearData.dateList.first().toString(),
        endDate = yearData.dateList.last().toString(),
        timeZoneId = yearData.zoneId.id,
        about = yearData.about,
        socialList = account.socialList,
        iconUrl = account.iconImageUrl,
        bannerUrl = account.bannerImageUrl,
        webpageUrl = account.websiteUrl,
        merchUrl = account.storeUrl,
        ticketsUrl = null,
        mapUrl = yearData.mapUrl,
        supportEmail = account.supportEmail,
        stageList = yearData.stageList,
        tagColorList = yearData.tagColorList,
        additionalPages = yearData.additionalContentTypeList,
        directions = yearData.directions,
        faqList = yearData.faqList,
        artistPerformanceList = artists.flatMap { artist ->
            artist.performanceList.filter { !it.isDeleted }.map {
                // One export row per performance not marked deleted, each repeating its artist's
                // fields. An artist with no such performance is left out of the export.
                ArtistPerformanceExport(
                    artist.artistId, artist.version, artist.name, artist.description, artist.imageUrl, artist.imageWidth,
                    artist.imageHeight, artist.genreList, artist.socialList, it.performanceId, it.stageKey,
                    it.startTime.toString(), it.endTime.toString(), artist.isSendNotifications
                )
            }
        },
        isCommunityEvent = account.isCommunityEvent,
        isShowAbout = isLive,
        isShowInfo = isLive,
        isShowFaq = isLive,
        isShowLineup = true,
        sponsorImageUrl = yearData.sponsorImageUrl,
        sponsorClickUrl = yearData.sponsorClickUrl,
        isForceSingleStageView = yearData.isForcedSingleStageView,
    )

    /**
     * Builds the record for the list of published events. The short name is the lowercased account
     * name, and the search list is built from that name. Dates and time zone come from the event
     * reference. Missing directions give a blank location. The minimum app version is that of the
     * platform doing the publishing.
     */
    private fun Editing.toPublishedEvent(eventReference: EventReference) = PublishedEvent(
        accountId = account.accountId,
        eventId = eventReference.eventId,
        accountName = account.accountName,
        festivalShortName = account.accountName.lowercase(),
        festivalSearch = account.accountName.toFirebaseSearchList(),
        imageUrl = account.iconImageUrl,
        bannerUrl = account.bannerImageUrl,
        about = yearData.about,
        websiteUrl = account.websiteUrl,
        socialList = account.socialList,
        startDate = eventReference.startDate.date,
        endDate = eventReference.endDate.date,
        timeZoneId = eventReference.timeZoneId,
        shortLocation = yearData.directions?.shortLocation() ?: "",
        sponsorImageUrl = yearData.sponsorImageUrl,
        sponsorClickUrl = yearData.sponsorClickUrl,
        isCommunityEvent = account.isCommunityEvent,
        minimumAppVersion = createOsPlatform().appVersion,
    )

    /**
     * Resolving the resource needs a suspend call; a new message replaces one that has not been
     * shown yet.
     */
    private suspend fun show(message: StringResource, vararg formatArgs: String) {
        _message.value = getString(message, *formatArgs)
    }

    /**
     * Runs the block in the screen model's scope, so the work is cancelled when the model is
     * disposed.
     */
    private fun process(block: suspend () -> Unit) {
        screenModelScope.launch {
            _isProcessing.value = true
            // The finally clears the flag even when the block returns early, throws or is
            // cancelled.
            try {
                block()
            } finally {
                _isProcessing.value = false
            }
        }
    }
}

/** How the editor shows a time: "2025-07-04 21:00". */
fun LocalDateTime.toDraftText(): String = toString().replace('T', ' ')

/**
 * Reverses toDraftText: trims the text, turns the space back into ISO's T and parses it. Any text
 * that fails to parse yields null instead of throwing.
 */
private fun String.toDraftTime(): LocalDateTime? = runCatching { LocalDateTime.parse(trim().replace(' ', 'T')) }.getOrNull()
