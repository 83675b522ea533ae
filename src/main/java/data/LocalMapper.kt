package data

/**
 * A domain model that converts to its local database row.
 */
interface LocalMapper<T> {
    fun mapToLocal(vararg param: String): T
}
