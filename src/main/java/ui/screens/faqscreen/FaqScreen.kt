/*
 * Shows the event's FAQ as a scrolling list under a page scaffold with a title. Each entry has a
 * question above its answer. The whole list sits in a SelectionContainer, so users can select and
 * copy the text.
 */
package ui.screens.faqscreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.core.screen.Screen
import data.account.model.Faq
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.faq_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.settings.PageScaffold
import ui.theme.defaultMargin
import ui.theme.quarterDefaultMargin

/** The event's questions, each with its answer. */
class FaqScreen(private val faqList: List<Faq>) : Screen {
    @Composable
    override fun Content() {
        // The padding from the scaffold keeps the list clear of its top bar.
        PageScaffold(stringResource(Res.string.faq_title)) { paddingValues ->
            SelectionContainer {
                LazyColumn(Modifier.fillMaxSize().padding(paddingValues).padding(horizontal = defaultMargin)) {
                    // The items have no key, so each one is identified by its position. They
                    // appear in the order of faqList.
                    items(faqList) { faq ->
                        Column {
                            // A spacer above each question separates the entries, including the
                            // first one from the top.
                            SpacerHeight(defaultMargin)
                            Text(
                                faq.question,
                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // A quarter margin keeps each answer close to its question.
                            SpacerHeight(quarterDefaultMargin)
                            // The answer is smaller than the question and uses the secondary
                            // colour.
                            Text(faq.answer, color = MaterialTheme.customColorsPalette.secondaryTextColor, fontSize = 16.sp)
                        }
                    }
                }
            }
        }
    }
}
