package di

import coil3.PlatformContext

/**
 * The OS permission to post notifications. Desktop has no such permission, so notifications are
 * always allowed there and nothing is requested.
 */
class NotificationPermissionRequester {
    @Suppress("UNUSED_PARAMETER")
    fun isNotificationsEnabled(platformContext: PlatformContext): Boolean = true
}

fun createNotificationPermissionRequester(): NotificationPermissionRequester = NotificationPermissionRequester()
