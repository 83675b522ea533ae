/*
 * Renders one resource string as a single Text in which the first occurrence of a second resource
 * string becomes a clickable, underlined URL link drawn in linkColor. Both strings are resolved
 * from Compose resources on each composition, and the link range is found by a plain substring
 * search. The rest of the text uses textColor and fontSize.
 */
package ui.elements

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

@Composable
fun TextWithLink(
        modifier: Modifier = Modifier,
        stringResource: StringResource,
        textToAddLinkTo: StringResource,
        linkUrl: String,
        textColor: Color = MaterialTheme.customColorsPalette.primaryTextColor,
        linkColor: Color = MaterialTheme.customColorsPalette.linkBlue,
        fontSize: TextUnit = TextUnit.Unspecified
) {
    val builder = AnnotatedString.Builder()

    val text = stringResource(stringResource)
    val termsText = stringResource(textToAddLinkTo)
    // indexOf returns -1 when the phrase is absent, and then endIndex is meaningless. For example,
    // in the text "Read the terms now" with the phrase "terms", start is 9 and end is 14, so only
    // "terms" gets the link.
    val startIndex = text.indexOf(termsText)
    val endIndex = startIndex + termsText.length

    // The full text is appended before adding the link, because the link's start and end index
    // into the builder's content.
    builder.append(text)

    // If the phrase is missing, the text renders unchanged with no link. If the phrase occurs more
    // than once, only its first occurrence is linked.
    if (startIndex >= 0) {
        builder.addLink(
                LinkAnnotation.Url(
                        url = linkUrl,
                        styles =
                                TextLinkStyles(
                                        SpanStyle(
                                                color = linkColor,
                                                textDecoration = TextDecoration.Underline
                                        )
                                ),
                ),
                start = startIndex,
                end = endIndex
        )
    }

    val annotatedString = builder.toAnnotatedString()

    Text(
            text = annotatedString,
            modifier = modifier,
            color = textColor,
            fontSize = fontSize,
    )
}
