package data.account

import di.MultiLogger

/** Runs block; an exception is logged under action and comes back as a Failure. */
internal suspend fun <T> loggedResult(logger: MultiLogger, action: String, block: suspend () -> T): ResultOf<T> = try {
    ResultOf.Success(block())
} catch (e: Exception) {
    logger.e("$action failed", e)
    ResultOf.Failure(e)
}

/** A failure answered from the local cache when it has the value. */
internal fun <T> ResultOf<T>.orCached(cached: () -> T?): ResultOf<T> =
    if (this is ResultOf.Failure) cached()?.let { ResultOf.Success(it) } ?: this else this
