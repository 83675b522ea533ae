/*
 * Builds the scrollable information screen for an account's event as one composable column: an
 * optional logo, the name, the date range and location, social links, a website link, a
 * sponsorship banner, a community-event notice, the about text and a directions block. Sponsorship
 * visibility is local state. It starts true when a sponsor image is given and is switched off if
 * that image fails to load. Successful sponsor loads and sponsor clicks go to the analytics logger
 * unless the screen is a preview. Links open through browseUrl, and most optional sections are
 * left out entirely when their input is null, blank or empty.
 */
package ui.screens.eventinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.size.Size

import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB

import common.analytics.AnalyticsLogger
import common.getUiColor

import data.account.model.Directions

import di.MultiLogger
import di.browseUrl

import extensions.toMonthDayString

import io.ktor.http.encodeURLParameter

import kotlinx.datetime.LocalDate

import models.customColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.account_about_event_header

import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

import ui.elements.SpacerHeight
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.profile.SocialBar
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin

/**
 * The name and the date range are always shown. Other sections depend on their own inputs.
 * isPreview only stops the two analytics calls; logging and opening links still happen in preview.
 * The caller's modifier is applied only to the outer column.
 */
@Composable
fun AccountInfoContent(
    isPreview: Boolean = false,
    accountId: String,
    eventId: String,
    modifier: Modifier = Modifier,
    logoType: LogoType,
    accountName: String,
    aboutMessage: String,
    startDate: LocalDate,
    endDate: LocalDate,
    shortLocation: String,
    sponsorImageUrl: ImageType,
    sponsorClickEndpoint: String?,
    directions: Directions?,
    websiteUrl: String?,
    storeUrl: String?,
    socialList: List<String> = emptyList(),
    isDarkMode: Boolean,
    activeThemeColor: Color,
    isCommunityEvent: Boolean,
) {
    // The platform context is needed by Coil to build the image requests for the logo and the
    // sponsor banner.
    val context = LocalPlatformContext.current
    // Both loggers come from Koin. The analytics logger is used only for sponsor views and sponsor
    // clicks, and only outside preview.
    val analyticsLogger: AnalyticsLogger = koinInject()
    val logger: MultiLogger = koinInject()
    // The state is keyed on sponsorImageUrl, so a new sponsor image resets visibility, even after
    // an earlier load error hid the section. ImageType.None starts it as false. Because of the
    // by-delegate, writing false from the painter callback recomposes and removes the section.
    var isShowSponsorship by remember(sponsorImageUrl) { mutableStateOf(sponsorImageUrl !is ImageType.None) }

    // The whole screen scrolls as a single unit. The column is not lazy, so every section is
    // composed at once.
    Column(
        modifier = modifier.verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(defaultMargin))
        // A banner fills the width at 2.5:1, so a 360dp-wide screen gives a 144dp-tall box. An
        // icon is a fixed 75dp square. Fit keeps the whole image visible in both cases. None draws
        // nothing and adds no trailing spacer.
        when (logoType) {
            is LogoType.Banner -> {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(logoType.imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .aspectRatio(2.5f)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(4.dp)),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(defaultMargin))
            }

            is LogoType.Icon -> {
                AsyncImage(
                    model = ImageRequest.Builder(context)
                        .data(logoType.imageUrl)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(75.dp)
                        .clip(RoundedCornerShape(4.dp)),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(defaultMargin))
            }

            is LogoType.None -> {}
        }
        Text(
            accountName,
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(4.dp))

        // The text is the start month-day, a dash, the end month-day, then only the end date's
        // year. An event that crosses a year boundary therefore shows a single year.
        Text(
            startDate.toMonthDayString() + " - " + endDate.toMonthDayString() + " " + endDate.year,
            color = MaterialTheme.customColorsPalette.secondaryTextColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Light,
        )

        // An empty or whitespace-only location hides this line entirely.
        if (shortLocation.isNotBlank()) {
            Text(
                shortLocation,
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Light,
                textAlign = TextAlign.Center,
            )
        }
        // The social bar and its two quarter-margin spacers appear only when at least one entry is
        // given.
        if (socialList.isNotEmpty()) {
            SpacerHeight(quarterDefaultMargin)
            SocialBar(
                socialList = socialList,
            )
            SpacerHeight(quarterDefaultMargin)
        }
        // The null check lets websiteUrl be smart-cast to a non-null String inside the click
        // lambda. A blank URL hides the link.
        if (websiteUrl != null && websiteUrl.isNotBlank()) {
            Text(
                websiteUrl,
                modifier = Modifier.clickable {
                    browseUrl(websiteUrl)
                },
                color = RGB(hex = "#0F82AF").toComposeColor(),
                fontSize = 18.sp,
            )
        }
        // This whole block, including the painter, is composed only while the flag is true. Once a
        // load error clears the flag, the painter leaves composition.
        if (isShowSponsorship) {
            // Size.ORIGINAL asks Coil to load the image at its full size rather than at the
            // layout's measured size.
            val request = ImageRequest.Builder(context)
                .size(Size.ORIGINAL)
                .crossfade(true)
                .data(sponsorImageUrl.imageSource)
                .build()
            // onState receives each state change the painter reports. Only Success and Error are
            // acted on here; loading and empty states are ignored.
            val painter = rememberAsyncImagePainter(
                model = request,
                onState = {
                    if (it is AsyncImagePainter.State.Success) {
                        logger.i("Sponsorship loaded")
                        // This call is not guarded against repeats here. Any further Success the
                        // painter reports logs another view.
                        if (!isPreview) {
                            analyticsLogger.sponsorshipViewed(
                                accountId,
                                eventId
                            )
                        }
                    } else if (it is AsyncImagePainter.State.Error) {
                        // The throwable is wrapped before logging. Clearing the flag hides the
                        // heading and the image together, and they stay hidden until
                        // sponsorImageUrl changes.
                        logger.e("Error Loading Sponsorship", Exception(it.result.throwable))
                        isShowSponsorship = false
                    }
                },
                contentScale = ContentScale.FillWidth,
            )
            Spacer(modifier = Modifier.height(defaultMargin))
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Sponsored By",
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Start,
                )
                Spacer(modifier = Modifier.height(halfDefaultMargin))
                // Aspect ratio 6 makes a 300dp-wide banner 50dp tall. FillWidth scales the image
                // to the width, and the clip trims whatever overflows the rounded box.
                Image(
                    painter = painter, contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(6f)
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(
                            enabled = !sponsorClickEndpoint.isNullOrBlank(),
                        ) {
                            // The click is enabled only for a non-null, non-blank endpoint, so
                            // this null guard always passes when the handler runs. The analytics
                            // event is sent before the browser opens.
                            sponsorClickEndpoint?.let {
                                if (!isPreview) {
                                    analyticsLogger.logSponsorClicked(accountId, eventId)
                                }
                                browseUrl(sponsorClickEndpoint)
                            }
                        },
                    contentScale = ContentScale.FillWidth,
                )
            }
        }
        // A one-dp line in the toolbar colour, with a default margin above and below, separates
        // the header part from the details part.
        Spacer(modifier = Modifier.height(defaultMargin))
        Divider(
            modifier = Modifier
                .height(1.dp)
                .background(MaterialTheme.customColorsPalette.toolbarBackground),
        )
        Spacer(modifier = Modifier.height(defaultMargin))

        // The two-paragraph notice appears only for community events, and the account name is
        // inserted into the first sentence.
        if (isCommunityEvent) {
            Text(
                "This schedule for $accountName was added by Stagehand Labs or a community " +
                        "member to enhance the event experience.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Start,
            )
            Spacer(modifier = Modifier.height(defaultMargin))
            Text(
                "It’s not officially managed by the event organizers, but it’s here to help you " +
                        "follow along, stay organized, and get more out of your time at the event.",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 19.sp,
                textAlign = TextAlign.Start,
            )
        }

        // The header is a string resource. It and the body are shown only when the about text has
        // some non-whitespace content.
        if (aboutMessage.isNotBlank()) {
            Text(
                stringResource(Res.string.account_about_event_header),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Start,
            )
            Spacer(modifier = Modifier.height(defaultMargin))

            Text(
                aboutMessage,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 18.sp,
                textAlign = TextAlign.Start,
            )
        }

        // This spacer is always present, even when there are no directions.
        Spacer(modifier = Modifier.height(defaultMargin))
        // Inside this block, it refers to the directions object. Its address and text are each
        // optional, so the heading can appear with no address below it.
        directions?.let {
            val address = directions.address
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "Directions",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.customColorsPalette.primaryTextColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Start,
                )
                // The map button appears only for a non-null address that reports itself complete.
                // A partial address is still printed below, but with no map link.
                if (address?.isFullAddress() == true) {
                    Button(
                        onClick = {
                            // The address is encoded for the map place query: spaces as +, other
                            // reserved characters (, & / # ?) as %XX
                            val parsedAddress = address.singleLineAddress()
                                .encodeURLParameter(spaceToPlus = true)
                            browseUrl("https://www.google.com/maps/place/$parsedAddress")
                        },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = getUiColor(
                                uiColor = activeThemeColor,
                                defaultColor = MaterialTheme.customColorsPalette.toolbarBackground,
                                isDarkTheme = isDarkMode,
                            ),
                        ),
                    ) {
                        // On a light theme the button background comes from the active theme
                        // colour, so the label is forced to white for contrast; without one the
                        // background is the light toolbar colour and the label keeps the text colour.
                        Text(
                            "See On Map",
                            color = if (isDarkMode || activeThemeColor == Color.Unspecified) MaterialTheme.customColorsPalette.primaryTextColor else Color.White,
                        )
                    }
                }
            }
            // A smaller gap follows the heading when the button row is present. A default gap
            // follows when the address is partial or missing.
            if (address?.isFullAddress() == true) {
                Spacer(modifier = Modifier.height(halfDefaultMargin))
            } else {
                Spacer(modifier = Modifier.height(defaultMargin))
            }

            // The single-line address shown here is the same string that is encoded for the map
            // URL.
            address?.let {
                Text(
                    it.singleLineAddress(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Start,
                )
            }
            Spacer(modifier = Modifier.height(defaultMargin))

            // Here it refers to the directions object again, because the address let-block has
            // closed. Null text shows nothing, but the spacers around it remain.
            it.text?.let {
                Text(
                    it,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Start,
                )
            }
            Spacer(modifier = Modifier.height(defaultMargin))
        }
    }
}
