package extensions

/** Replaces the item at index and returns the same list, so calls can be chained. */
fun <T> MutableList<T>.replaceAt(index: Int, item: T): MutableList<T> = apply { set(index, item) }
