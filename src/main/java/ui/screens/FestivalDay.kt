/*
 * Groups every value the festival day screen reads into one data class whose only logic is the
 * single-stage check below. The @Immutable annotation tells Compose that an instance does not
 * change once built, so a new state is made with copy() rather than by changing fields. Data class
 * equality compares all the constructor fields, so two states count as equal only when every list,
 * flag and time matches. The festivalNameDateAppendix field is typed Any, so its part of that
 * comparison uses the equals of whatever object it holds.
 */
package ui.screens

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import common.TimeFormat
import common.states.FestivalActiveState
import data.account.model.Account
import data.account.model.Stage
import data.account.model.YearData
import data.artist.CurrentVersionState
import di.OSPlatform
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import models.DisplayPerformance
import ui.elements.artist.AlarmPrompt
import ui.screens.grid.ImmutableLocalDateTime
import ui.screens.home.SearchedPerformance
import unnamed.BottomNavigationScreens

/** state holder for festival day screen */
@Immutable
data class FestivalDay (
    val showProfile: DisplayPerformance? = null,
    val account: Account,
    val platform: OSPlatform,
    val yearData: YearData,
    val festivalName: String,
    val festivalNameDateAppendix: Any,
    val storeLink: String?,
    val activeThemeColor: Color,
    val isDarkMode: Boolean,
    val homeScreen: BottomNavigationScreens,
    val isNewDay: Boolean,
    val selectedDayIndex: Int,
    val timeFormat: TimeFormat,
    val dayNameList: List<String>,
    val startTime: LocalDateTime,
    val endTime: LocalDateTime,
    val startInstant: Instant,
    val stageList: List<Stage>, //All stages for the selected festival
    val stageListForDay: List<Stage>, //Stages for the selected day
    val performanceList: List<DisplayPerformance>,
    val performanceListUpdates: List<DisplayPerformance>,
    val allPerformancesForConflictChecks: List<DisplayPerformance>,
    val alarmPrompt: AlarmPrompt,
    val searchedPerformance: SearchedPerformance?,
    val isTimeJump: Boolean,
    val isFiltering: Boolean,
    val festivalActiveState: FestivalActiveState,
    val genreListForDay: List<String>,
    val zoneId: TimeZone,
    val isQuickSearchEnabled: Boolean,
    val currentVersionState: CurrentVersionState,
    val hasOpenedDrawer: Boolean,
    val hasAlarmsSet: Boolean,
    val currentMinuteDuringFestival: Int,
    val isShowGridTimes: Boolean,
    val isUnreadMessage: Boolean,
    val dontShowEmptyProfiles: Boolean,
    val isForceOpenDaySelector: Boolean,
    val isShowArtistFavorites: Boolean,
    val isShowFavoriteRanks: Boolean,
    val isSeenRankDialog: Boolean,
    val isShowNotificationMessageToolbar: Boolean,
    val isPreview: Boolean,
    val stageNameFiltered: String?,
    val timeFiltered: ImmutableLocalDateTime?,
    val isShowGridTimeLine: Boolean,
) {
    // Counts stageList, which holds every stage of the festival, not stageListForDay. For example,
    // with three festival stages, one stage on the selected day and the forced flag false, this
    // returns false.
    fun isSingleStageView(): Boolean {
        // An empty stage list gives false here unless yearData.isForcedSingleStageView is
        // true. That flag overrides the count in either direction toward single-stage, never away
        // from it.
        return stageList.size == 1 || yearData.isForcedSingleStageView
    }
}
