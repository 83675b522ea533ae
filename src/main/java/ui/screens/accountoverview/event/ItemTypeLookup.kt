package ui.screens.accountoverview.event

class ItemTypeLookup<T>(
    private val items: List<T>
) : (Int) -> Any? {

    // Items have no content type
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        items[index]
        return null
    }
}
