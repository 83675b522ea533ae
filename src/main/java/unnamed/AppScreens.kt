package unnamed

/** The screen a MainTopBar serves. */
sealed class AppScreens {
    data object Home : AppScreens()

    /** The artist list: its day selector also offers all artists. */
    data object Artists : AppScreens()

    /** Performances by stage: the bar sits flat on the stage tabs below it. */
    data object StageList : AppScreens()
    data object ScheduleEditor : AppScreens()
}
