package di

/**
 * Normal works against the signed-in user's remote data, Demo against the local demo database.
 */
sealed class AppMode {
    data object Normal : AppMode()
    data object Demo : AppMode()
}
