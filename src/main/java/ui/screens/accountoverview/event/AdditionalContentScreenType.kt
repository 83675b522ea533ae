package ui.screens.accountoverview.event

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_screen_type_text
import myapplication.shared.generated.resources.additional_content_screen_type_web
import org.jetbrains.compose.resources.StringResource

/**
 * Additional content screen types, each with a key and a display string.
 */
sealed class AdditionalContentScreenType(val key: String, val display: StringResource) {
    /** A screen that displays text content. */
    data object Text :
        AdditionalContentScreenType("text", Res.string.additional_content_screen_type_text)

    /** A screen that displays web content. */
    data object Web :
        AdditionalContentScreenType("web", Res.string.additional_content_screen_type_web)
}
