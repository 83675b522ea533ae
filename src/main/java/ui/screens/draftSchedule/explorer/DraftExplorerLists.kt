/*
 * Three full-size lazy lists back the draft explorer: performances, stages and artists. Each keys
 * its rows by an id, hands the tapped item back through its callback, and puts a divider after
 * every row. The performance list takes its clock zone, time format, dark mode and stage view from
 * FestivalDay, and may nest the overlapping performances under each row. The artist list sorts by
 * name and adds a second action that starts a new performance for that artist.
 */
package ui.screens.draftSchedule.explorer

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.github.ajalt.colormath.extensions.android.composecolor.toComposeColor
import com.github.ajalt.colormath.model.RGB
import common.TimeProvider
import data.account.model.Stage
import data.artist.model.Artist
import models.DisplayPerformance
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_add_performance
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerWidth
import ui.elements.artist.ArtistTimeRow
import ui.elements.artist.ConflictArtistTimeRow
import ui.screens.FestivalDay
import ui.screens.artists.EditMode
import ui.theme.defaultMargin
import unnamed.ArtistListType

/**
 * Performance rows whose edit icon calls onEdit, each followed by the performances overlapping it
 * on its stage; header is the list's first item.
 */
@Composable
fun DraftPerformanceList(
    festivalDay: FestivalDay,
    performances: List<DisplayPerformance>,
    editMode: EditMode,
    artistListType: ArtistListType,
    onEdit: (DisplayPerformance) -> Unit,
    header: @Composable () -> Unit = {},
) {
    // Only visible rows are composed, so long lineups stay cheap to show.
    LazyColumn(Modifier.fillMaxSize()) {
        // The header is item zero, so it scrolls away with the rows instead of staying pinned.
        item { header() }
        // Keys must be unique in the list, so two performances with the same performanceId make
        // LazyColumn throw. Each row reads the current instant in the festival's zone as it
        // composes, and both its click and long click call onEdit.
        items(performances, key = { it.performanceId }) { performance ->
            ArtistTimeRow(
                editMode = editMode,
                displayPerformance = performance,
                now = TimeProvider.getNowInstant(festivalDay.zoneId),
                timeFormat = festivalDay.timeFormat,
                modifier = Modifier.fillMaxWidth(),
                isNewDay = festivalDay.isNewDay,
                artistListType = artistListType,
                favoriteClickAction = onEdit,
                favoriteLongClickAction = onEdit,
                isDarkMode = festivalDay.isDarkMode,
                isSingleStage = festivalDay.isSingleStageView(),
            )
            // The publishing list type hides conflicts; every other type lists them under their
            // performance.
            if (artistListType !is ArtistListType.DraftLineupPublishing) {
                // Conflict rows are inset by the default margin on both sides so they read as
                // children of the row above.
                Column(Modifier.padding(start = defaultMargin, end = defaultMargin)) {
                    // With no conflicts this adds only an empty padded column.
                    performance.conflicts.forEach {
                        // Each conflict is drawn with the parent performance's stage color, not
                        // its own.
                        ConflictArtistTimeRow(it, festivalDay.timeFormat, artistListType, performance.stageComposeColor)
                    }
                }
            }
            // The divider follows the conflicts, so it closes a performance's whole group.
            Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
        }
    }
}

/** The event's stages; a click edits one. */
@Composable
fun DraftStageList(stages: List<Stage>, onEdit: (Stage) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        // Rows are keyed by stage.key, which must be unique across the stages.
        items(stages, key = { it.key }) { stage ->
            Row(Modifier.fillMaxWidth().clickable { onEdit(stage) }.padding(defaultMargin), verticalAlignment = Alignment.CenterVertically) {
                // stage.color is parsed by colormath's RGB and converted to a Compose color for a
                // 24dp filled circle.
                Box(Modifier.size(24.dp).background(RGB(stage.color).toComposeColor(), CircleShape))
                SpacerWidth(defaultMargin)
                Text(stage.name, color = MaterialTheme.customColorsPalette.primaryTextColor, fontWeight = FontWeight.Bold)
            }
            Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
        }
    }
}

/** The draft's artists by name; a click edits one, the icon adds a performance of it. */
@Composable
fun DraftArtistList(artists: List<Artist>, onEdit: (Artist) -> Unit, onAddPerformance: (Artist) -> Unit) {
    LazyColumn(Modifier.fillMaxSize()) {
        // Names are compared in lowercase, so "beta", "Alpha" and "alpha" come out as "Alpha",
        // "alpha", "beta". sortedBy is stable, so equal names keep their input order. The sorted
        // list is built again on each recomposition.
        items(artists.sortedBy { it.name.lowercase() }, key = { it.artistId }) { artist ->
            Row(Modifier.fillMaxWidth().clickable { onEdit(artist) }.padding(defaultMargin), verticalAlignment = Alignment.CenterVertically) {
                // The weight takes all width left after the icon button, which keeps the button at
                // the row's end.
                Column(Modifier.weight(1f)) {
                    Text(artist.name, color = MaterialTheme.customColorsPalette.primaryTextColor, fontWeight = FontWeight.Bold)
                    // Genres are joined with a comma, so ["Rock", "Pop"] shows "Rock, Pop", and an
                    // empty list shows an empty line.
                    Text(artist.genreList.joinToString(", "), color = MaterialTheme.customColorsPalette.genreTextColor)
                }
                // The icon button handles its own tap, so pressing it calls onAddPerformance
                // rather than the row's onEdit.
                IconButton(onClick = { onAddPerformance(artist) }) {
                    Icon(Icons.Filled.AddCircle, stringResource(Res.string.draft_add_performance), tint = MaterialTheme.customColorsPalette.primaryTextColor)
                }
            }
            Divider(color = MaterialTheme.customColorsPalette.settingsDividerColor)
        }
    }
}
