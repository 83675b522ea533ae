/*
 * Renders one performance as a list row. ArtistTimeRow compares `now` with the performance's start
 * and end instants to decide whether to tint the row and add a now-playing line. It then shows the
 * name, genre, stage, day, time and draft-data lines according to the list type and edit mode. An
 * optional rank slider keeps its position in local state and reports it only when a drag ends. The
 * right side shows one of three things: animated favorite, alarm and seen icons; nothing; or an
 * edit icon. ConflictArtistTimeRow is a compact variant that shows a conflict dot, the name and
 * the time range, plus an edit icon that only Publishing lists get.
 */
package ui.elements.artist

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import common.TimeFormat
import common.states.FavoriteState
import extensions.toDisplayTime
import kotlinx.datetime.Instant
import models.DisplayPerformance
import models.GridOrientation
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.artist_row_now_playing_text_alt
import org.jetbrains.compose.resources.stringResource
import ui.screens.artists.EditMode
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import ui.theme.quarterDefaultMargin
import unnamed.ArtistListType

/**
 * Builds the full row for one performance. Every text and icon is chosen from `artistListType`,
 * `editMode` and the performance's own fields, and it uses no state shared with other rows. Taps
 * and long presses on the trailing icon are passed to the two favorite callbacks, whichever icon
 * is showing.
 */
@Composable
fun ArtistTimeRow(
    editMode: EditMode,
    displayPerformance: DisplayPerformance,
    now: Instant,
    timeFormat: TimeFormat,
    modifier: Modifier,
    isNewDay: Boolean,
    artistListType: ArtistListType,
    favoriteClickAction: (DisplayPerformance) -> Unit,
    favoriteLongClickAction: (DisplayPerformance) -> Unit,
    onFavoriteRankChanged: ((DisplayPerformance, Float) -> Unit)? = null,
    isDarkMode: Boolean,
    isSingleStage: Boolean,
    isShowFavoriteRank: Boolean = false
) {

    // The slider starts at the favorite rank's slider value, or at 1f when the performance is not
    // a Favorite or has no rank. `remember` has no keys here, so the value is read once for this
    // slot in the composition. A later change to `displayPerformance`'s rank does not reset it.
    var sliderPosition by remember { mutableFloatStateOf(((displayPerformance.favoriteState as? FavoriteState.Favorite)?.rank?.slider) ?: 1f) }
    // The tag colour is used when it is present, and the stage colour otherwise. The value is
    // recomputed only when one of the two remember keys changes.
    val tintStageComposeColor: Color = remember(displayPerformance.stageColor, displayPerformance.tagComposeColor) {
        displayPerformance.tagComposeColor ?: displayPerformance.stageComposeColor
    }


    // Recomputed on every recomposition, so the row's highlight follows each new `now` passed in
    // by the caller.
    val playingState: PlayingState = PlayingState.getPlayingState(
        now = now,
        startTime = displayPerformance.startInstant,
        endTime = displayPerformance.endInstant
    )


    // A playing row gets a background of the tint at 20% alpha in both dark and light mode. A row
    // that is not playing uses the caller's modifier unchanged. Only the outer Row receives the
    // caller's modifier.
    val isPlayingModifier: Modifier = when(playingState) {
        is PlayingState.Playing -> if (isDarkMode) {
            modifier.background(color = tintStageComposeColor.copy(alpha = 0.2f))
        } else {
            modifier.background(color = tintStageComposeColor.copy(alpha = 0.2f))
        }
        is PlayingState.NotPlaying -> modifier
    }


    // The now-playing line is drawn only when this text is not empty, so a NotPlaying performance
    // adds no line.
    val isPlayingText: String = when(playingState) {
        is PlayingState.Playing -> stringResource(Res.string.artist_row_now_playing_text_alt)
        is PlayingState.NotPlaying -> ""
    }

    // Start and end are formatted with the same `timeFormat`, so the range reads consistently in
    // 12- or 24-hour style.
    val startTime = displayPerformance.startTime.toDisplayTime(timeFormat)
    val endTime = displayPerformance.endTime.toDisplayTime(timeFormat)


    // Time lists get halfDefaultMargin above and below, and every other list type gets 12.dp.
    val topAndBottomMargin = when (artistListType) {
        is ArtistListType.Time -> halfDefaultMargin
        else -> 12.dp
    }
    Row(
        modifier = isPlayingModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // `weight(1f)` lets the text column take all width the trailing icon area does not use, so
        // long names wrap instead of pushing the icons off the row. Rows are at least 80.dp tall.
        Column(
            modifier = Modifier
                .heightIn(min = 80.dp)
                .weight(1f)
                .padding(
                    start = defaultMargin,
                    top = topAndBottomMargin,
                    end = defaultMargin,
                    bottom = topAndBottomMargin
                ),
            verticalArrangement = Arrangement.Center,
        ) {


            Text(
                text = displayPerformance.artistName,
                modifier =  Modifier.align(alignment = Alignment.Start),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
            // Genres are hidden for deleted performances even when the list is not empty.
            if (displayPerformance.genreList.isNotEmpty() && !displayPerformance.isDeleted) {
                Text(
                    text = displayPerformance.genreList.joinToString(", ").removeSuffix(", "),
                    modifier =  Modifier.align(alignment = Alignment.Start),
                    color = MaterialTheme.customColorsPalette.genreTextColor,
                    fontSize = 15.sp,
                    fontStyle = FontStyle.Italic,
                    fontWeight = FontWeight.Light

                )
            }
            
            Spacer(modifier = Modifier.height(8.dp))
            
            // The stage line appears only when the list type asks for it and the lineup has more
            // than one stage.
            if (artistListType.isShowStage && !isSingleStage) {

                // A non-blank name is also non-empty, so in effect any blank stage name falls back
                // to the missing-stage text.
                val text = if (displayPerformance.stageName.isNotBlank() && displayPerformance.stageName.isNotEmpty()) displayPerformance.stageName else "Stage is Missing"
                // A missing stage is drawn in the conflict colour, unless the performance is
                // deleted. In that case the fallback text stays in secondary colour.
                val color = if ((displayPerformance.stageName.isNotBlank() && displayPerformance.stageName.isNotEmpty()) || displayPerformance.isDeleted ) {
                    MaterialTheme.customColorsPalette.secondaryTextColor
                } else {
                    MaterialTheme.customColorsPalette.conflictColor
                }

                Text(
                    text = text,
                    modifier =  Modifier.align(alignment = Alignment.Start),
                    color = color,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )

            }
            if (artistListType.isShowDayOfWeek) {

                // The placeholder is used only in Publishing lists with a blank day. Other list
                // types print the day as it is, even when it is blank.
                val text = if ((displayPerformance.dayOfWeek.isNotBlank() && displayPerformance.dayOfWeek.isNotEmpty()) || artistListType !is ArtistListType.Publishing) {
                    displayPerformance.dayOfWeek
                } else {
                    "Incorrect / Missing Performance Date"
                }
                // The colour does not depend on list type. A blank day on a row that is not
                // deleted is always in the conflict colour, even when the text itself is blank.
                val color = if (displayPerformance.dayOfWeek.isBlank() && !displayPerformance.isDeleted) {
                    MaterialTheme.customColorsPalette.conflictColor
                } else {
                    MaterialTheme.customColorsPalette.secondaryTextColor
                }

                Text(
                    text = text,
                    modifier =  Modifier.align(alignment = Alignment.Start),
                    color = color,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            if (isPlayingText.isNotEmpty()) {
                Text(
                    text = isPlayingText,
                    modifier =  Modifier.align(alignment = Alignment.Start),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // The time range never appears in DraftLineupPublishing lists. Elsewhere it needs a
            // stage name, or a mode that is neither EditorExplorer nor Publishing. For example, a
            // Publishing row with an empty stage name shows no time range.
            if (artistListType !is ArtistListType.DraftLineupPublishing
                && (displayPerformance.stageName.isNotEmpty() || (editMode !is EditMode.EditorExplorer && artistListType !is ArtistListType.Publishing))) {
                Text(
                    text = "$startTime - $endTime",
                    modifier =  Modifier.align(alignment = Alignment.Start),
                    color = MaterialTheme.customColorsPalette.secondaryTextColor,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // For draft lineups, each missing piece of artist data (image URL, biography, socials)
            // adds its own line in the conflict colour.
            if (artistListType is ArtistListType.DraftLineupPublishing) {
                if (displayPerformance.artistImageUrl.isEmpty()) {
                    Text(
                        text = "No Artist Image",
                        modifier = Modifier.align(alignment = Alignment.Start),
                        color = MaterialTheme.customColorsPalette.conflictColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (displayPerformance.artistDescription.isEmpty()) {
                    Text(
                        text = "No Artist Biography",
                        modifier = Modifier.align(alignment = Alignment.Start),
                        color = MaterialTheme.customColorsPalette.conflictColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                if (displayPerformance.socialList.isEmpty()) {
                    Text(
                        text = "No Artist Socials",
                        modifier = Modifier.align(alignment = Alignment.Start),
                        color = MaterialTheme.customColorsPalette.conflictColor,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // With Slider's default 0f..1f range, `steps = 1` adds one middle tick, so the thumb
            // snaps to 0, 0.5 or 1.
            if (isShowFavoriteRank) {
                val sliderColors = SliderDefaults.colors(
                    thumbColor = tintStageComposeColor,
                    activeTrackColor = tintStageComposeColor,
                    inactiveTrackColor = tintStageComposeColor.copy(alpha = 0.5f),
                    inactiveTickColor = MaterialTheme.customColorsPalette.toolbarIconColors,
                    activeTickColor = MaterialTheme.customColorsPalette.toolbarIconColors
                )


                // `onValueChange` only moves the local thumb. The new position is passed to
                // `onFavoriteRankChanged` once, when the drag finishes, and nothing is reported
                // when that callback is null.
                Slider(

                    value = sliderPosition,
                    onValueChange = { sliderPosition = it },
                    modifier = Modifier.fillMaxWidth(),
                    steps = 1,
                    onValueChangeFinished = {
                        onFavoriteRankChanged?.invoke(displayPerformance, sliderPosition)
                    },
                    colors = sliderColors
                )

            }


        }


        // The first branch runs for rows that are not deleted, in NotEditing mode, outside the
        // Publishing, DraftLineupPublishing, EditingConflicts and EditingSwap lists. The else-if
        // branch draws no trailing content, and everything left gets the edit icon. For example, a
        // deleted row in a NotEditing Time list reaches the else-if branch and shows nothing.
        if (!displayPerformance.isDeleted && editMode is EditMode.NotEditing && artistListType !is ArtistListType.Publishing && artistListType !is ArtistListType.DraftLineupPublishing
            && artistListType !is ArtistListType.EditingConflicts && artistListType !is ArtistListType.EditingSwap) {

            // Animations are turned off (0 ms) for new-day rows. Otherwise the favorite crossfade
            // takes 600 ms, and the alarm and seen crossfades take half that, 300 ms.
            val animationDuration = if (isNewDay) 0 else 600

            Box(
                modifier = Modifier.padding(end = defaultMargin),
                contentAlignment = Alignment.TopStart
            ) {

                // A ranked favorite draws its icon with the rank's gradient brush, and any other
                // state uses a solid brush of the tint colour.
                val faveIconBrush: Brush = (displayPerformance.favoriteState as? FavoriteState.Favorite)?.rank?.getFavoriteGradientBrush(
                    color = tintStageComposeColor,
                    orientation = GridOrientation.Portrait(0,0,0, fontSize = 0.sp, null)
                ) ?: SolidColor(tintStageComposeColor)

                // The crossfade fades the icon whenever `favoriteState` changes. Click handling
                // sits inside the content, so the icon stays clickable during the fade.
                Crossfade(
                    targetState = displayPerformance.favoriteState,
                    animationSpec = tween(animationDuration),
                ) { animateStateValue ->

                    Icon(
                        modifier = Modifier
                            .width(52.dp).height(52.dp)
                            .combinedClickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onLongClick = { favoriteLongClickAction(displayPerformance) },
                                onClick = { favoriteClickAction(displayPerformance) }
                            )
                            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                            .drawWithCache {
                                // Tint the icon's drawn pixels with the favorite gradient
                                onDrawWithContent {
                                    drawContent()
                                    // Both rects use SrcAtop, so they paint only where the icon
                                    // has already drawn pixels. The offscreen layer makes that
                                    // blend see only the icon and not the row background. The
                                    // opaque white pass comes first, so any translucent parts of
                                    // the brush land on white rather than on the row.
                                    drawRect(color = Color.White, blendMode = BlendMode.SrcAtop)
                                    drawRect(faveIconBrush, blendMode = BlendMode.SrcAtop)
                                }
                            },

                        imageVector = animateStateValue.icon,
                        contentDescription = animateStateValue.contentDescription
                    )
                }


                // The alarm icon is 20.dp and centred over the 52.dp favorite icon, so the two are
                // drawn stacked.
                Crossfade(
                    targetState = displayPerformance.alarmState,
                    modifier = Modifier.width(20.dp).height(20.dp).align(alignment = Alignment.Center),
                    animationSpec = tween(animationDuration / 2),
                ) { animateStateValue ->

                    Icon(
                        modifier = Modifier.fillMaxSize(),

                        imageVector = animateStateValue.icon,
                        contentDescription = animateStateValue.contentDescription,
                        tint = MaterialTheme.customColorsPalette.toolbarIconColors
                    )
                }

                // The seen marker is centred in the same place as the alarm icon. The NotSeen
                // state draws nothing, so the crossfade fades the marker in and out.
                Crossfade(
                    targetState = displayPerformance.seenState,
                    modifier = Modifier.width(20.dp).height(20.dp).align(alignment = Alignment.Center),
                    animationSpec = tween(animationDuration / 2),
                ) { animateStateValue ->

                    when (animateStateValue) {
                        is SeenState.Seen -> {
                            // In dark mode the marker is always white. In light mode it is white
                            // on a favorite and the stage tint on a non-favorite.
                            val faveTint: Color = if (isDarkMode) {
                                Color.White
                            } else when(displayPerformance.favoriteState) {
                                is FavoriteState.Favorite -> Color.White
                                is FavoriteState.NotFavorite -> tintStageComposeColor
                            }


                            Icon(
                                modifier = Modifier.fillMaxSize(),
                                imageVector = animateStateValue.icon,
                                contentDescription = displayPerformance.favoriteState.contentDescription,
                                tint = faveTint
                            )
                        }

                        is SeenState.NotSeen -> {}
                    }
                }
            }

        } else if (editMode !is EditMode.EditorExplorer && artistListType !is ArtistListType.Publishing && artistListType !is ArtistListType.DraftLineupPublishing) {




        } else {
            // Rows with conflicts get a tighter 4.dp padding around the edit icon, and other rows
            // get defaultMargin.
            val editPadding = if (displayPerformance.conflicts.isNotEmpty()) 4.dp else defaultMargin
            Box(
                modifier = Modifier.padding(editPadding),
                contentAlignment = Alignment.TopStart
            ) {

                // The edit icon reuses the favorite click and long-click callbacks, so the caller
                // decides what a tap means in editing modes.
                Icon(
                    modifier = Modifier
                        .width(28.dp).height(28.dp)
                        .combinedClickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { favoriteClickAction(displayPerformance) },
                            onLongClick = { favoriteLongClickAction(displayPerformance) }
                        ),
                    imageVector = Icons.Filled.Edit,
                    contentDescription = "Edit Record",
                    tint = tintStageComposeColor,

                    )


            }
        }
    }


}

/**
 * Draws a compact row for one conflicting performance: a conflict-coloured dot, the name and the
 * formatted time range. It has no click handling and no state.
 */
@Composable
fun ConflictArtistTimeRow(
    displayPerformance: DisplayPerformance,
    timeFormat: TimeFormat,
    artistListType: ArtistListType,
    tintColor: Color
) {

    // Formatted the same way as in ArtistTimeRow, so both rows show matching times.
    val startTime = displayPerformance.startTime.toDisplayTime(timeFormat)
    val endTime = displayPerformance.endTime.toDisplayTime(timeFormat)

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {

        Icon(
            modifier = Modifier
                .size(14.dp),
            imageVector = Icons.Filled.Circle,
            contentDescription = "",
            tint = MaterialTheme.customColorsPalette.conflictColor
        )

        // `weight(1f)` gives the text the remaining width beside the dot and the optional edit
        // icon.
        Column(
            modifier = Modifier
                .padding(start = 10.dp, top = quarterDefaultMargin, bottom = quarterDefaultMargin)
                .weight(1f),
            verticalArrangement = Arrangement.Center,

            ) {

            Text(
                text = displayPerformance.artistName,
                modifier =  Modifier.align(alignment = Alignment.Start),
                color = MaterialTheme.customColorsPalette.primaryTextColor,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "$startTime - $endTime",
                modifier =  Modifier.align(alignment = Alignment.Start),
                color = MaterialTheme.customColorsPalette.secondaryTextColor,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )

        }


        // Only Publishing lists show the edit icon here. It has no click modifier, so it is a
        // visual marker only.
        if (artistListType is ArtistListType.Publishing) {

            Box(
                modifier = Modifier.padding(start = 16.dp, end = 4.dp),
                contentAlignment = Alignment.TopStart
            ) {

                Icon(
                    modifier = Modifier
                        .width(28.dp).height(28.dp),
                    imageVector = Icons.Filled.Edit,
                    contentDescription = "Edit Record",
                    tint = tintColor,

                    )


            }

        }






    }



}
