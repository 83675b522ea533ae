/*
 * Click callback that builds a RemoveContentAction from its own four fields and hands it to
 * singleClick rather than running the removal directly.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import ui.screens.accountoverview.singleClick

class RemoveContentClickAction(
    private val currentPage: AdditionalContentType,
    private val onContentChanged: (Int, AdditionalContentType) -> Unit,
    private val page: Int,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        singleClick(action = RemoveContentAction(currentPage, onContentChanged, page, index))
    }
}
