package common

/** How times are shown: 12-hour with AM/PM, or 24-hour. */
enum class TimeFormat {
    Twelve,
    TwentyFour,
}
