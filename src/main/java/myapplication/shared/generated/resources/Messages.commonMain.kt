/*
 * Declares the StringResource accessors for the message screens' strings. Each accessor is built
 * on its first read through messageString, which ties the key to a range of
 * messages.commonMain.cvr, and later reads return that same instance. These accessors extend the
 * same Res.string object as those in Res.kt, in the same package, so a key declared in both files
 * would clash.
 */
@file:OptIn(InternalResourceApi::class)

package myapplication.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

// The message screens' strings, in the generator's style: one .cvr file per strings source file.

private fun messageString(key: String, offset: Long, size: Long): StringResource = StringResource(
    "string:$key", key,
    setOf(ResourceItem(setOf(), "composeResources/myapplication.shared.generated.resources/values/messages.commonMain.cvr", offset, size))
)

/**
 * Offsets restart at 0 here because these ranges index messages.commonMain.cvr, not the strings
 * file that Res.kt reads.
 */
val Res.string.event_notification_settings_message: StringResource by lazy { messageString("event_notification_settings_message", 0, 115) }
/**
 * Each offset is the previous offset plus its size plus 1: 0 + 115 + 1 = 116.
 */
val Res.string.event_notification_settings_switch: StringResource by lazy { messageString("event_notification_settings_switch", 116, 66) }
val Res.string.event_notifications_empty: StringResource by lazy { messageString("event_notifications_empty", 183, 53) }
val Res.string.event_notifications_refresh: StringResource by lazy { messageString("event_notifications_refresh", 237, 67) }
val Res.string.event_notifications_schedule_changes: StringResource by lazy { messageString("event_notifications_schedule_changes", 305, 68) }
/**
 * Keys run in alphabetical order, and the offsets follow that order: 374 = 305 + 68 + 1.
 */
val Res.string.message_guests_blank_error: StringResource by lazy { messageString("message_guests_blank_error", 374, 58) }
val Res.string.message_guests_body_label: StringResource by lazy { messageString("message_guests_body_label", 433, 45) }
/**
 * Size 140 is the largest in this file; the next entry starts at 479 + 140 + 1 = 620.
 */
val Res.string.message_guests_intro: StringResource by lazy { messageString("message_guests_intro", 479, 140) }
val Res.string.message_guests_schedule: StringResource by lazy { messageString("message_guests_schedule", 620, 55) }
val Res.string.message_guests_schedule_button: StringResource by lazy { messageString("message_guests_schedule_button", 676, 50) }
val Res.string.message_guests_scheduled_confirmation: StringResource by lazy { messageString("message_guests_scheduled_confirmation", 727, 81) }
val Res.string.message_guests_send_button: StringResource by lazy { messageString("message_guests_send_button", 809, 42) }
val Res.string.message_guests_send_now: StringResource by lazy { messageString("message_guests_send_now", 852, 43) }
/**
 * 896 = 852 + 43 + 1. If one size changes, every later offset has to shift by the same amount.
 */
val Res.string.message_guests_send_time_error: StringResource by lazy { messageString("message_guests_send_time_error", 896, 98) }
val Res.string.message_guests_send_time_label: StringResource by lazy { messageString("message_guests_send_time_label", 995, 82) }
val Res.string.message_guests_sent_confirmation: StringResource by lazy { messageString("message_guests_sent_confirmation", 1078, 56) }
val Res.string.message_guests_title_label: StringResource by lazy { messageString("message_guests_title_label", 1135, 42) }
val Res.string.message_guests_too_long_error: StringResource by lazy { messageString("message_guests_too_long_error", 1178, 49) }
val Res.string.scheduled_messages_delete_button: StringResource by lazy { messageString("scheduled_messages_delete_button", 1228, 48) }
/**
 * 1277 = 1228 + 48 + 1, which keeps one unused position between neighbouring ranges.
 */
val Res.string.scheduled_messages_delete_dialog_message: StringResource by lazy { messageString("scheduled_messages_delete_dialog_message", 1277, 80) }
val Res.string.scheduled_messages_delete_dialog_title: StringResource by lazy { messageString("scheduled_messages_delete_dialog_title", 1358, 74) }
val Res.string.scheduled_messages_empty: StringResource by lazy { messageString("scheduled_messages_empty", 1433, 60) }
val Res.string.scheduled_messages_retry_button: StringResource by lazy { messageString("scheduled_messages_retry_button", 1494, 51) }
/**
 * The last range covers 1546 through 1597, so the file must reach at least position 1598.
 */
val Res.string.scheduled_messages_send_time: StringResource by lazy { messageString("scheduled_messages_send_time", 1546, 52) }
