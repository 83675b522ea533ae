package data.artist

/**
 * The version of an event's lineup held in the local database and the newest one the remote
 * offers; the lineup is refreshed when the remote one is newer.
 */
data class CurrentVersionState(
    val localVersion: Long,
    val remoteVersion: Long,
)
