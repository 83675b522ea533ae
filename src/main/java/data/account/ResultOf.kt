/*
 * Carries either a call's value or the exception that stopped it.
 */
package data.account

sealed class ResultOf<out T> {
    data class Success<out T>(val result: T) : ResultOf<T>()
    data class Failure(val exception: Exception) : ResultOf<Nothing>()
}
