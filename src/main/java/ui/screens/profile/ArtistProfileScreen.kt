/*
 * Shows one performance's artist profile, choosing between two layouts: a side-by-side split for
 * phones in landscape and a collapsing portrait screen everywhere else. In portrait, the artist
 * image sits behind a scrolling column, moves up more slowly than the column, and is covered by
 * the content as it scrolls. Once the scroll passes a computed threshold, the Jump To button row
 * is drawn pinned near the top and slides right to make room for the exit icon. Both layouts share
 * the same exit icon, image, Jump To row and profile body. The scroll state is created once by the
 * entry composable and passed to whichever layout is shown.
 */
package ui.screens.profile

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade

import com.evdevio.getHardwareKeyboardModifier

import common.getUiColor
import common.isMultiPaneUi
import common.TimeProvider

import di.browseUrl

import extensions.pxToDp

import models.customColorsPalette
import models.DisplayPerformance

import org.jetbrains.compose.resources.stringResource

import ui.elements.SpacerHeight
import ui.elements.artist.ArtistTimeRow
import ui.screens.FestivalDay
import ui.screens.artists.EditMode
import ui.screens.drawer.toPx
import ui.screens.home.HomeViewModel
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

import unnamed.ArtistListType
import unnamed.BottomNavigationScreens

/**
 * Entry point. It owns the scroll state and picks the layout. The back handler is always enabled,
 * so system back always calls onExitProfile, the same action as the exit icon.
 */
@Composable
fun ArtistProfileScreen(
    boxWithConstraintsScope: BoxWithConstraintsScope,
    isArtistPreview: Boolean,
    isFromHomeScreen: Boolean,
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    showProfile: DisplayPerformance,
    extraMultiPanePadding: Dp,
    onExitProfile: () -> Unit
) {
    BackHandler(enabled = true, onExitProfile)
    val scrollableState = rememberScrollState()
    val context = LocalPlatformContext.current
    // Detect landscape phone - don't use side-by-side for Mini Multi-Pane (Portrait panes)
    val isLandscape = boxWithConstraintsScope.maxWidth > boxWithConstraintsScope.maxHeight
    // A layout counts as landscape only when it is wider than tall. Multi-pane layouts keep the
    // portrait layout even when wide.
    val isLandscapePhone = !isMultiPaneUi(boxWithConstraintsScope) && isLandscape // Only side-by-side if NOT Mini Multi-Pane

    if (isLandscapePhone) {
        // Landscape phone layout
        LandscapePhoneProfile( 
            festivalDay = festivalDay,
            showProfile = showProfile,
            context = context,
            scrollableState = scrollableState,
            homeViewModel = homeViewModel,
            isPreview = isArtistPreview,
            isFromHomeScreen = isFromHomeScreen,
            onExitProfile = onExitProfile
        )
    } else {
        // Portrait layout
        CollapsingPortraitProfile(
            extraMultiPanePadding = extraMultiPanePadding,
            festivalDay = festivalDay,
            showProfile = showProfile,
            context = context,
            scrollableState = scrollableState,
            homeViewModel = homeViewModel,
            isPreview = isArtistPreview,
            isFromHomeScreen = isFromHomeScreen,
            onExitProfile = onExitProfile
        )
    } 
}

@Composable
private fun CollapsingPortraitProfile(
    extraMultiPanePadding: Dp,
    festivalDay: FestivalDay,
    showProfile: DisplayPerformance,
    context: PlatformContext,
    scrollableState: ScrollState,
    homeViewModel: HomeViewModel,
    isPreview: Boolean,
    isFromHomeScreen: Boolean,
    onExitProfile: () -> Unit
) { 
    // Builds the collapsing portrait layout. Each recomposition rereads the scroll offset, so the
    // image offset, the sticky state and the Jump To row's shift are all recomputed as the user
    // scrolls.
    val density = LocalDensity.current
    val scrollValue = scrollableState.value.toFloat()
    // The image moves up by one fifth of the scroll amount, so it scrolls more slowly than the
    // content above it.
    val parallaxFactor = 0.2f 

    val statusBarHeightDp = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }  
    // The width-to-height ratio comes from the known image size when both sides are non-zero. For
    // example, 1200 by 800 gives 1.5. A URL with no known size falls back to 4:3. With no image at
    // all, the ratio is 2, which gives a shorter header.
    val imageIntrinsicRatio: Float = when {
        showProfile.imageWidth != 0 && showProfile.imageHeight != 0 -> {
            showProfile.imageWidth.toFloat() / showProfile.imageHeight.toFloat()
        }
        showProfile.artistImageUrl.isNotEmpty() -> {
            4f / 3f
        }
        else -> {
            2f
        }
    }
    // Previews have no toolbar, so the sticky threshold below loses the toolbar term.
    val toolbarHeight = if(isPreview) 0.dp else 56.dp

    BoxWithConstraints {
        val containerWidth = maxWidth
        // For example, a 360dp-wide container with a ratio of 1.5 gives a 240dp image height.
        val calculatedIntrinsicHeight = containerWidth / imageIntrinsicRatio
        val windowInfo = LocalWindowInfo.current
        // Half the window's container height, converted from pixels, caps the image height so a
        // tall portrait image cannot fill the screen.
        val maxHeightDp = (windowInfo.containerSize.height * 0.5).pxToDp()
        // Keyed on both heights, so another artist's ratio or a new width or window size updates it.
        val currentImageHeightState = remember(calculatedIntrinsicHeight, maxHeightDp) { mutableStateOf(minOf(calculatedIntrinsicHeight, maxHeightDp)) }

        // The header height converted to pixels. The sticky threshold is measured from this value.
        val flowRowMaxShift = toPx(currentImageHeightState.value) 
        // Timings is where icons disappear so we switch it to sticky mode so calc our desired shift so we scroll with the image to shift up.
        val timings = if(statusBarHeightDp != 0.dp) {
            val paddingAdjust = if (extraMultiPanePadding != 0.dp) toPx(extraMultiPanePadding) - toPx(8.dp) else 0f
            flowRowMaxShift - (toolbarHeight.value * 2) - 40.dp.value - paddingAdjust
        } else {
            flowRowMaxShift - (toolbarHeight.value * 2) - 40.dp.value
        }

        //isSticky
        val stickedToTop = flowRowMaxShift > 0 && scrollValue >= timings
        // Starts at the toolbar height in pixels plus any extra padding. It then shrinks
        // one-for-one as the scroll moves past the threshold. For example, at scroll 500 with
        // threshold 448 and a 56dp toolbar of 147px, it is 147 - 52 = 95, and it turns negative
        // after a further 95 pixels of scroll.
        val functionalHeight = if(stickedToTop) {
            val startOfContent = toPx(toolbarHeight)
            startOfContent + (timings - scrollValue) + toPx(extraMultiPanePadding)
        } else {
            0f
        }
        // As the functional height falls, the sticky row shifts right, up to 48dp, so its buttons
        // clear the exit icon in the top-left corner.
        val forIcons = if(stickedToTop) {
            toolbarPixelsToDpOffset(functionalHeight, 48.dp)
        } else { 0.dp }

        // Layers are stacked by z-index: the image at 1, the scrolling column at 5, the pinned
        // Jump To row at 8 (its own z-index), the exit icon at 10 and the status bar strip at 100.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = MaterialTheme.customColorsPalette.pagerBackgroundColor)
                .navigationBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Opaque strip over the status bar area so the scrolled image doesn't show behind it.
            if (!isPreview && !festivalDay.isPreview) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(statusBarHeightDp)
                        .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
                        .align(Alignment.TopCenter)
                        .zIndex(100f)
                )
            }

            ExitIcon(
                modifier = Modifier
                    .statusBarsPadding()
                    .zIndex(10f)
                    .size(48.dp)
                    .padding(top = 8.dp),
                onExitProfile = onExitProfile
            )

            // The outer modifier applies the parallax offset to the whole image box. The inner
            // modifier sizes only the image to the computed height and never more than half the
            // window.
            ArtistImage(
                showProfile, context,
                Modifier
                    .offset(y = (-scrollValue * parallaxFactor).dp)
                    .statusBarsPadding()
                    .zIndex(1f),
                Modifier
                    .fillMaxWidth()
                    .height(currentImageHeightState.value)
                    .heightIn(max = maxHeightDp)
            )

            // Scrolls over the image. Its leading spacer is transparent, so the image shows
            // through until the content covers it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .verticalScroll(scrollableState)
                    .zIndex(5f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Initial layout top & the Jump To, so scroll up doesn't reveal behind the image
                Spacer(modifier = Modifier.height(currentImageHeightState.value))

                // Once the row is pinned above, a spacer of the same 4dp top padding and 56dp
                // height takes its place in the column, so the profile content below does not
                // jump.
                if((stickedToTop && functionalHeight < 0f)){
                    Spacer(modifier = Modifier.padding(top = 4.dp).height(56.dp)) // Placeholder for the Jump To row that contains Time, StageList & Grid
                } else {
                    FlowRowContainer(forIcons, festivalDay, isPreview, isFromHomeScreen, homeViewModel, showProfile)
                }
                // The actual Artist Profile portion that is scrollable
                ProfileContent(homeViewModel, festivalDay, showProfile, isPreview)
            }
            // Jump To row drawn over the sticky area once scrolled past the image
            if(stickedToTop && functionalHeight <= 0) {
                FlowRowContainer(forIcons, festivalDay, isPreview, isFromHomeScreen, homeViewModel, showProfile)
            }
        } 
    } 

} // CollapsingPortraitProfile

/**
 * Maps the shrinking functional height to a horizontal offset between 0 and maxDp. The first
 * positive value seen is kept as the full-scale reference for as long as this composable stays in
 * the composition. For example, with a reference of 200 and a current value of 100, the scale is
 * 0.5, giving 24dp when maxDp is 48dp. Negative values clamp to the full maxDp.
 */
@Composable
private fun toolbarPixelsToDpOffset(functionalHeight: Float, maxDp: Dp = 24.dp): Dp {
    val maxFuncHeightPref = remember { mutableFloatStateOf(-1f) }
    // The reference is only set once, from the first positive height, and is never updated
    // afterwards.
    if(functionalHeight > 0f && maxFuncHeightPref.floatValue < 0f) {
        maxFuncHeightPref.floatValue = functionalHeight
    }
    // Until a positive height has been seen, there is no reference, so the row is not shifted.
    return if(maxFuncHeightPref.floatValue > 0f) {
        val scale = (maxFuncHeightPref.floatValue - functionalHeight) / maxFuncHeightPref.floatValue
        val clampedScale = scale.coerceIn(0f, 1f)
        // Map the clampedScale to the target DP range [0.dp, maxDp]
        (clampedScale * maxDp.value).dp
    } else 0.dp
}

@Composable
private fun FlowRowContainer(
    forIcons: Dp,
    festivalDay: FestivalDay,
    isPreview: Boolean,
    isFromHomeScreen: Boolean,
    homeViewModel: HomeViewModel,
    showProfile: DisplayPerformance
) {
    // Wraps the Jump To row with a leading spacer whose width is the sticky shift. The opaque
    // background keeps content scrolling underneath from showing through.
    Row(
        modifier = Modifier
            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
            .statusBarsPadding()
            .fillMaxWidth()
            .zIndex(8f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(modifier = Modifier.width(forIcons))
        FlowRowContent(festivalDay, isPreview, isFromHomeScreen,homeViewModel, showProfile,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.customColorsPalette.pagerBackgroundColor))
    }
}

@Composable
private fun FlowRowContent(
    festivalDay: FestivalDay,
    isPreview: Boolean,
    isFromHomeScreen: Boolean,
    homeViewModel: HomeViewModel,
    showProfile: DisplayPerformance,
    modifier: Modifier = Modifier
) {
    // Single-stage festivals only offer the Grid jump. Otherwise Time, Stage List and Grid are
    // offered, in that order.
    val isSingleStage = festivalDay.isSingleStageView()
    // List of navigation options to display buttons for
    val jumpToNav = if(isSingleStage) listOf<BottomNavigationScreens>(
        BottomNavigationScreens.Grid
    ) else listOf<BottomNavigationScreens>(
        BottomNavigationScreens.Time, BottomNavigationScreens.StageList, BottomNavigationScreens.Grid
    )

    // FlowRow with all Jump To options, so it wraps on smaller devices
    FlowRow(
        modifier = modifier
            .padding(top = 4.dp)
            .height(56.dp)
            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
    ) {
        // Margins go before the first button and after each button, so the gaps stay even whatever
        // the number of buttons.
        Spacer(modifier = Modifier.width(defaultMargin))
        // Buttons are disabled only for a preview that was not opened from the home screen.
        // Previews opened from the home screen still navigate.
        jumpToNav.forEach { jumpTo ->
            JumpButton(
                isPreview && !isFromHomeScreen,
                homeViewModel, festivalDay, showProfile, jumpTo)
            Spacer(modifier = Modifier.width(defaultMargin))
        }
    }
}

/**
 * Splits the screen into two equal halves: the image and exit icon on the left, the Jump To row
 * and profile on the right. Only the profile body scrolls, so the Jump To row stays fixed and
 * never needs the sticky handling used in portrait.
 */
@Composable
private fun LandscapePhoneProfile(
    festivalDay: FestivalDay,
    showProfile: DisplayPerformance,
    context: PlatformContext,
    scrollableState: ScrollState,
    homeViewModel: HomeViewModel,
    isPreview: Boolean,
    isFromHomeScreen: Boolean,
    onExitProfile: () -> Unit,
) {
    // Side-by-side layout for landscape phones
    val statusNavigationColorsModifier = getStatusNavigationColorsModifier(festivalDay)
    // Combines the status and navigation bar colour modifier with the hardware keyboard modifier.
    // The keyboard modifier is given a remembered no-op back action, so it gets the same lambda on
    // every recomposition.
    val screenModifier = statusNavigationColorsModifier
        .then(getHardwareKeyboardModifier(festivalDay, onBack = remember { {} })
            .fillMaxSize()
            .zIndex(12f)
            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor))

    Row(
        modifier = screenModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left side: Image panel (50%)
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(0.5f),
            contentAlignment = Alignment.TopStart
        ) {
            // Unlike portrait, there is no status bar padding here, and the icon uses a 56dp touch
            // target.
            ExitIcon(modifier = Modifier.zIndex(10f).size(56.dp), onExitProfile)
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // No size modifiers are passed, so the image is scaled to fit the left half and
                // centred there.
                ArtistImage(showProfile, context)
            }
        }

        // Right side: Content panel (50%) with scrolling
        Column(
            modifier = Modifier
                .weight(0.5f)
                .padding(top = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A zero shift, because nothing overlaps the row in this layout.
            FlowRowContainer(0.dp, festivalDay, isPreview, isFromHomeScreen, homeViewModel, showProfile)
            Column(
                modifier = Modifier.verticalScroll(scrollableState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ProfileContent(homeViewModel, festivalDay, showProfile, isPreview)
            }
        }
    }
}

@Composable
private fun ExitIcon(
    modifier: Modifier,
    onExitProfile: () -> Unit,
) {
    // The icon has no content description, so screen readers get no label for this button.
    IconButton(
        onClick = onExitProfile,
        modifier = modifier,
    ) {
        Icon(imageVector = Icons.Filled.Close, contentDescription = null)
    }
}

/**
 * Draws the artist image centred in a full-width box, or a 200dp person icon when there is no URL.
 * The outer modifier applies to the box and the image modifier to the picture itself.
 */
@Composable
fun ArtistImage(
    displayPerformance: DisplayPerformance,
    context: PlatformContext,
    modifier: Modifier = Modifier,
    imageModifier: Modifier = Modifier
) {
    // A click handler with no ripple and an empty action takes taps on the image area without
    // giving any visual feedback.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = remember { { } }
            ),
        contentAlignment = Alignment.Center
    ) {
        if (displayPerformance.artistImageUrl.isNotEmpty()) {
            // Loads the image asynchronously with a crossfade and scales it to fit without
            // cropping. If loading fails, a person icon tinted in the secondary text colour is
            // shown instead.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(displayPerformance.artistImageUrl)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = imageModifier,
                error = TintedVectorPainter(Icons.Filled.Person, MaterialTheme.customColorsPalette.secondaryTextColor),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
        } else {
            Icon(Icons.Filled.Person,"", Modifier.size(200.dp), MaterialTheme.customColorsPalette.primaryTextColor)
        }
    }
}

// Composable function to correctly tint a vector painter
@Composable
fun TintedVectorPainter(
    imageVector: ImageVector,
    tint: Color
) : Painter {
    // Wraps a vector painter so it always draws at full opacity with the given tint. It reports
    // the vector's own size and fills whatever size it is asked to draw into.
    val basePainter = rememberVectorPainter(imageVector)
    // Rebuilt only when the vector or the tint changes, so the same painter is reused across
    // recompositions.
    return remember(imageVector, tint) {
        object : Painter() {
            override val intrinsicSize: Size
                get() = basePainter.intrinsicSize

            override fun DrawScope.onDraw() {
                with(basePainter) {
                    draw(
                        size = this@onDraw.size,
                        alpha = 1.0f,
                        colorFilter = ColorFilter.tint(tint)
                    )
                }
            }
        }
    }
}

/**
 * Shows the profile body: the time row, the social links and the description. The -8dp offset
 * pulls the block up towards the Jump To row.
 */
@Composable
private fun ProfileContent(
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    showProfile: DisplayPerformance,
    isPreview: Boolean
) {
    val isSingleStage = festivalDay.isSingleStageView()
    Column(
        modifier = Modifier
            .padding(bottom = defaultMargin)
            .background(MaterialTheme.customColorsPalette.pagerBackgroundColor)
            .offset(y = -8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The current time comes from the festival's own time zone. A tap toggles favourite and a
        // long press toggles seen. In a preview, both actions do nothing.
        ArtistTimeRow(
            EditMode.NotEditing,
            displayPerformance = showProfile,
            now = TimeProvider.getNowInstant(festivalDay.zoneId),
            timeFormat = festivalDay.timeFormat,
            modifier = Modifier,
            isNewDay = festivalDay.isNewDay,
            artistListType = ArtistListType.Artist(true),
            favoriteClickAction = remember(isPreview, homeViewModel) {{ if(!isPreview) homeViewModel.toggleFavoriteState(it) } },
            favoriteLongClickAction = remember(isPreview, homeViewModel) { { if(!isPreview) homeViewModel.toggleSeenState(it) } },
            isDarkMode = festivalDay.isDarkMode,
            isSingleStage = isSingleStage
        )
        // Indented to line up with the description text below.
        SocialBar(showProfile.socialList, modifier = Modifier.padding(start = defaultMargin))

        SpacerHeight(halfDefaultMargin)
        // The padding is left, top, right and bottom, so only the gap above the text is halved.
        Text(
            text = showProfile.artistDescription,
            modifier = Modifier.padding(defaultMargin, halfDefaultMargin, defaultMargin, defaultMargin),
            color = MaterialTheme.customColorsPalette.primaryTextColor
        )
    }
}

/**
 * Shows one icon button per social URL in a wrapping row. Tapping a button opens that URL through
 * browseUrl, and the icon is the one SocialIcons.from returns for it. An empty list draws nothing.
 */
@Composable
fun SocialBar(
    socialList: List<String>,
    modifier: Modifier = Modifier,
    iconColor: Color = MaterialTheme.customColorsPalette.primaryTextColor
) {
    FlowRow(modifier = modifier) {
        // Each click action is remembered per URL, so a button keeps the same lambda across
        // recompositions while its URL stays the same.
        socialList.forEachIndexed { _, social ->
            IconButton(
                onClick = remember(social) {
                    { browseUrl(social) }
                },
                modifier = Modifier
                    .padding(end = 12.dp)
                    .zIndex(10f)
                    .size(30.dp)) {
                Icon(
                    imageVector = SocialIcons.from(social).imageVector,
                    contentDescription = "",
                    tint =  iconColor)
            }
        }
    }
}

/**
 * A Jump To button that takes about a third of the row's width. Its colour comes from getUiColor,
 * using the performance's stage colour, the toolbar background and the dark-mode flag.
 */
@Composable
private fun RowScope.JumpButton(
    isPreview: Boolean,
    homeViewModel: HomeViewModel,
    festivalDay: FestivalDay,
    displayPerformance: DisplayPerformance,
    jumpTo: BottomNavigationScreens,

    ) {
    // The click is remembered against all its inputs. It navigates to this performance in the
    // chosen screen, except in previews, where it does nothing.
    Button(
        modifier = Modifier.weight(0.33f),
        colors = ButtonDefaults.buttonColors(
            getUiColor(
                displayPerformance.stageComposeColor,
                MaterialTheme.customColorsPalette.toolbarBackground,
                festivalDay.isDarkMode
            )
        ),
        onClick = remember(isPreview, homeViewModel, festivalDay, displayPerformance, jumpTo) {
            { if(!isPreview) homeViewModel.jumpTo(festivalDay, displayPerformance.performanceId, jumpTo) }
        }) {
        // In single stage view the Grid button is labelled "Schedule"
        val title = if(festivalDay.isSingleStageView() && jumpTo is BottomNavigationScreens.Grid) "Schedule" else stringResource(jumpTo.title)
        // Limited to one line, so long labels do not grow the fixed 56dp row.
        Text(
            text = title,
            color = MaterialTheme.customColorsPalette.toolbarIconColors,
            textAlign = TextAlign.Center,
            maxLines = 1
        )
    }
}
