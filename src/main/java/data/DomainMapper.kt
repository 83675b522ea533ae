package data

/**
 * A stored or received form that converts to its domain model; param carries any extra values
 * the form does not hold itself.
 */
interface DomainMapper<T> {
    fun mapToDomain(vararg param: String): T
}
