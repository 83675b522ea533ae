/*
 * Maps a list position to a key by calling key with that index and item.
 */
package ui.screens.accountoverview.event

class ItemKeyLookup<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {

    override fun invoke(index: Int) : Any {
        return key(index, items[index])
    }
}
