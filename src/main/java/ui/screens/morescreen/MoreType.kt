package ui.screens.morescreen

import data.account.model.AdditionalContentType

/** What the More screen shows: the list of pages, or one text page. */
sealed class MoreType {
    data object List : MoreType()
    data class Content(val content: AdditionalContentType.AdditionalContent) : MoreType()
}
