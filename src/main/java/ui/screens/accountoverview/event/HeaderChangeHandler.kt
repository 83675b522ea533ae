/*
 * Acts as a String callback that swaps in new header text for one entry on a page, rebuilds that
 * page's entry list and passes the page index and updated page copy to onContentChanged.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import extensions.replaceAt

class HeaderChangeHandler(
    private val currentPage: AdditionalContentType,
    private val index: Int,
    private val additionalContent: AdditionalContentType.HeaderAndContent,
    private val onContentChanged: (Int, AdditionalContentType) -> Unit,
    private val page: Int
) : (String) -> Unit {

    /**
     * Update the header text
     */
    override fun invoke(header: String) {
        // The cast throws unless currentPage is AdditionalContent; only header changes, and
        // content keeps its stored value.
        val newAdditionalContent = (currentPage as AdditionalContentType.AdditionalContent).additionalContent.toMutableList()
            .replaceAt(index, additionalContent.copy(header = header))
        onContentChanged(
            page,
            currentPage.copy(
                additionalContent = newAdditionalContent
            )
        )
    }
}
