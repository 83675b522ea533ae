/*
 * The screen keeps only a content source name and resolves it to Live, Draft or Demo when it
 * composes. ThemedScreen then supplies the FestivalDay. The screen maps its account and year data
 * into AccountInfoContent inside a titled PageScaffold.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import common.getUiColor
import di.ContentSource
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.event_info_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.ThemedScreen
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.settings.PageScaffold
import ui.theme.defaultMargin

/** The info page of the event shown in the event home, from the content source of that name. */
class AccountInfoScreen(private val contentSourceNamed: String) : Screen {
    @Composable
    override fun Content() {
        // first throws NoSuchElementException if the name matches none of the three sources.
        val contentSource = listOf(ContentSource.Live, ContentSource.Draft, ContentSource.Demo)
            .first { it.named == contentSourceNamed }
        // The lambda's second argument is not used here.
        ThemedScreen(contentSource) { festivalDay, _ ->
            val account = festivalDay.account
            // dateList.first() and last() throw on an empty date list, and they give the true
            // start and end only if the list is in order. A blank sponsor URL becomes
            // ImageType.None, and missing directions give an empty short location.
            val yearData = festivalDay.yearData
            // The toolbar color is festivalDay.getUiColor applied to the palette's toolbar
            // background.
            PageScaffold(
                stringResource(Res.string.event_info_title),
                festivalDay.getUiColor(MaterialTheme.customColorsPalette.toolbarBackground),
            ) { paddingValues ->
                AccountInfoContent(
                    isPreview = festivalDay.isPreview,
                    accountId = account.accountId,
                    eventId = yearData.eventId,
                    modifier = Modifier.padding(paddingValues).padding(horizontal = defaultMargin),
                    logoType = when {
                        // A banner wins over an icon. With both blank, no logo is shown; with only
                        // an icon set, LogoType.Icon is used.
                        account.bannerImageUrl.isNotBlank() -> LogoType.Banner(account.bannerImageUrl)
                        account.iconImageUrl.isNotBlank() -> LogoType.Icon(account.iconImageUrl)
                        else -> LogoType.None
                    },
                    accountName = account.accountName,
                    aboutMessage = yearData.about,
                    startDate = yearData.dateList.first().date,
                    endDate = yearData.dateList.last().date,
                    shortLocation = yearData.directions?.shortLocation() ?: "",
                    sponsorImageUrl = ImageType.from(yearData.sponsorImageUrl, null),
                    sponsorClickEndpoint = yearData.sponsorClickUrl,
                    directions = yearData.directions,
                    websiteUrl = account.websiteUrl,
                    storeUrl = account.storeUrl,
                    socialList = account.socialList,
                    isDarkMode = festivalDay.isDarkMode,
                    activeThemeColor = festivalDay.activeThemeColor,
                    isCommunityEvent = account.isCommunityEvent,
                )
            }
        }
    }
}
