/*
 * No-argument action that deletes the entry at index from a page's field list and reports the page
 * index and updated page copy to onContentChanged.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType

class RemoveContentAction(
    private val currentPage: AdditionalContentType,
    private val onContentChanged: (Int, AdditionalContentType) -> Unit,
    private val page: Int,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        // The removal works on a copy from toMutableList, so currentPage's own list is untouched;
        // an out-of-range index throws.
        val newAdditionalContent = (currentPage as AdditionalContentType.AdditionalContent).additionalContent.toMutableList().apply {
            removeAt(index)
        }
        onContentChanged(
            page,
            currentPage.copy(
                additionalContent = newAdditionalContent
            )
        )
    }
}
