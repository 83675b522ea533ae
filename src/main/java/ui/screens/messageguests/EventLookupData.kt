package ui.screens.messageguests

import di.JavaSerializable

/**
 * The event whose guest messages are read or sent. isRemote is false for demo content, whose
 * messages stay in the local database.
 */
data class EventLookupData(
    val accountName: String,
    val accountId: String,
    val eventId: String,
    val timeZoneId: String,
    val isRemote: Boolean,
    val isCommunityEvent: Boolean,
) : JavaSerializable
