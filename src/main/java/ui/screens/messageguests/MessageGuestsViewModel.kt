/*
 * Holds the form for writing a message to an event's guests, checks it and sends it through the
 * messaging repository. Each field change copies into an immutable MessageGuestsUiState held in a
 * StateFlow, and the error getters are worked out from that state on every read. sendMessage
 * checks validity and the busy flag, builds a NotificationMessage with a new id and a send time of
 * either now or the parsed schedule, and marks the form Processing. On success it replaces the
 * whole state with a blank form that keeps only the sent message. On failure it clears the busy
 * flag and calls the caller's callback.
 */
package ui.screens.messageguests

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import common.TimeProvider
import common.randomUUID
import data.account.ResultOf
import data.artist.ArtistRepositoryApi
import data.messaging.MessagingRepositoryApi
import data.messaging.model.NotificationMessage
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toDeprecatedInstant
import kotlinx.datetime.toInstant
import ui.screens.accountoverview.ProcessingState

/**
 * These limits are compared with String.length of the untrimmed text, in UTF-16 units.
 */
const val MAX_MESSAGE_TITLE_LENGTH = 65
const val MAX_MESSAGE_BODY_LENGTH = 500

/** Why a message field can't be sent as it is. */
enum class MessageInputError { Blank, TooLong, InvalidTime }

/**
 * The message being written. sendTimeText is "yyyy-mm-dd hh:mm" in the event's zone and counts
 * only when isScheduled. sentMessage is the last one sent, for the confirmation line.
 */
data class MessageGuestsUiState(
    val title: String = "",
    val body: String = "",
    val isScheduled: Boolean = false,
    val sendTimeText: String = "",
    val processingState: ProcessingState = ProcessingState.NotProcessing,
    val sentMessage: NotificationMessage? = null,
) {
    /**
     * These are recomputed on each read. Blank is checked first, so a title of 70 spaces reports
     * Blank, not TooLong.
     */
    val titleError: MessageInputError? get() = textError(title, MAX_MESSAGE_TITLE_LENGTH)
    val bodyError: MessageInputError? get() = textError(body, MAX_MESSAGE_BODY_LENGTH)

    /** The scheduled send time, or null when the text is no time after now. */
    fun scheduledTime(timeZone: TimeZone): Instant? = try {
        // A space between date and time becomes 'T', which gives the ISO form LocalDateTime.parse
        // accepts. The local time is then placed in the event's zone, and takeIf rejects any time
        // equal to or earlier than now.
        LocalDateTime.parse(sendTimeText.trim().replace(' ', 'T')).toInstant(timeZone).toDeprecatedInstant()
            .takeIf { it > TimeProvider.getNowInstant() }
    } catch (e: IllegalArgumentException) {
        // Text that fails to parse ends up the same as a past time: null.
        null
    }

    /**
     * The send time is checked only when scheduling is on; with isScheduled false, any text in the
     * time field is ignored.
     */
    fun sendTimeError(timeZone: TimeZone): MessageInputError? =
        if (isScheduled && scheduledTime(timeZone) == null) MessageInputError.InvalidTime else null

    /**
     * Because scheduledTime compares against the current time on each call, a form that was valid
     * can become invalid once its scheduled moment passes.
     */
    fun isSendValid(timeZone: TimeZone): Boolean =
        titleError == null && bodyError == null && sendTimeError(timeZone) == null

    /**
     * Blank and too-long checks shared by title and body; blank wins when both apply.
     */
    private fun textError(text: String, maxLength: Int): MessageInputError? = when {
        text.isBlank() -> MessageInputError.Blank
        text.length > maxLength -> MessageInputError.TooLong
        else -> null
    }
}

/**
 * The time zone is not stored here; each send takes it from the EventLookupData passed in.
 */
class MessageGuestsViewModel(
    private val messagingRepositoryApi: MessagingRepositoryApi,
    private val artistRepositoryApi: ArtistRepositoryApi,
    private val logger: MultiLogger,
) : ViewModel() {
    /**
     * The only mutable copy of the form; the screen reads it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(MessageGuestsUiState())
    val uiState: StateFlow<MessageGuestsUiState> = _uiState

    /**
     * The setters don't validate; errors come from the state's getters.
     */
    fun titleChanged(title: String) = _uiState.update { it.copy(title = title) }

    fun bodyChanged(body: String) = _uiState.update { it.copy(body = body) }

    fun scheduledChanged(isScheduled: Boolean) = _uiState.update { it.copy(isScheduled = isScheduled) }

    fun sendTimeChanged(sendTimeText: String) = _uiState.update { it.copy(sendTimeText = sendTimeText) }

    /** Sends the message now or at its scheduled time; on success the form is cleared. */
    fun sendMessage(eventLookupData: EventLookupData, onFailure: () -> Unit) {
        // The state is read once here, and every step below uses this snapshot.
        val state = _uiState.value
        // TimeZone.of throws for an unknown zone id, and that happens before any state change.
        val timeZone = TimeZone.of(eventLookupData.timeZoneId)
        // The Processing check ignores a second send while one is still in flight.
        if (!state.isSendValid(timeZone) || state.processingState is ProcessingState.Processing) return
        // scheduledTime is read again here. If it has turned null since the validity check, for
        // example because the time has just passed, the send stops without any callback.
        val sendTime = if (state.isScheduled) state.scheduledTime(timeZone) ?: return else TimeProvider.getNowInstant()
        // The message sends the trimmed title and body.
        val message = NotificationMessage(
            messageId = randomUUID(),
            eventId = eventLookupData.eventId,
            title = state.title.trim(),
            body = state.body.trim(),
            sendTime = sendTime,
        )
        // Processing is set before the coroutine starts, so the busy check above already applies
        // to the next tap.
        _uiState.update { it.copy(processingState = ProcessingState.Processing) }
        viewModelScope.launch {
            // isRemote picks between the remote service and the local database, as EventLookupData
            // describes.
            when (messagingRepositoryApi.sendMessage(message, eventLookupData.isRemote)) {
                is ResultOf.Success -> {
                    logger.i("Message ${message.messageId} sent to the guests of ${eventLookupData.eventId}")
                    // The new default state clears title, body, schedule and busy flag together,
                    // and keeps only sentMessage.
                    _uiState.value = MessageGuestsUiState(sentMessage = message)
                }
                is ResultOf.Failure -> {
                    // On failure the form keeps its text; only the busy flag is cleared, and then
                    // onFailure runs.
                    _uiState.update { it.copy(processingState = ProcessingState.NotProcessing) }
                    onFailure()
                }
            }
        }
    }
}
