/*
 * Acts as a list callback that replaces a page's whole field list, handing onContentChanged the
 * page index and a copy of the page holding the new fields.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType

class ContentListChangeHandler(
    private val onContentChanged: (Int, AdditionalContentType) -> Unit,
    private val page: Int,
    private val currentPage: AdditionalContentType
) : (List<AdditionalContentType.HeaderAndContent>) -> Unit {

    /**
     * Replace the list of fields on this page
     */
    override fun invoke(fields: List<AdditionalContentType.HeaderAndContent>) {
        // The cast throws unless currentPage is AdditionalContent.
        onContentChanged(
            page,
            (currentPage as AdditionalContentType.AdditionalContent).copy(
                additionalContent = fields
            )
        )
    }
}
