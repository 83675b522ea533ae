/*
 * Acts as a String callback that swaps in new content text for one entry on a page, rebuilds that
 * page's entry list and passes the page index and updated page copy to onContentChanged.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import extensions.replaceAt

class ContentChangeHandler(
    private val currentPage: AdditionalContentType,
    private val index: Int,
    private val additionalContent: AdditionalContentType.HeaderAndContent,
    private val onContentChanged: (Int, AdditionalContentType) -> Unit,
    private val page: Int
) : (String) -> Unit {

    /**
     * Update the content text
     */
    override fun invoke(content: String) {
        // The cast throws unless currentPage is AdditionalContent; the stored entry is copied with
        // only content changed, so its header stays.
        val newAdditionalContent = (currentPage as AdditionalContentType.AdditionalContent).additionalContent.toMutableList()
            .replaceAt(index, additionalContent.copy(content = content))
        onContentChanged(
            page,
            currentPage.copy(
                additionalContent = newAdditionalContent
            )
        )
    }
}
