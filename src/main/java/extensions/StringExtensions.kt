package extensions

private val whitespace = Regex("\\s+")

/**
 * Every prefix of the lowercase name and of each of its words, so a search by prefix matches an
 * event by the start of its name or of any word in it.
 */
fun String.toFirebaseSearchList(): List<String> {
    val name = trim().lowercase()
    return (listOf(name) + name.split(whitespace))
        .filter { it.isNotEmpty() }
        .flatMap { word -> (1..word.length).map { word.take(it) } }
        .distinct()
}
