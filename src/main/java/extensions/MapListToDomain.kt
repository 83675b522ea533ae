package extensions

import data.DomainMapper

/** Maps every entry through its own mapToDomain, keeping the order. */
fun <T> List<DomainMapper<T>>.mapListToDomain(): List<T> = map { it.mapToDomain() }
