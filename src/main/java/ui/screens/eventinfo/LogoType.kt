package ui.screens.eventinfo

/** The event's logo on its info page: the wide banner, else the square icon, else none. */
sealed class LogoType {
    data class Banner(val imageUrl: String) : LogoType()
    data class Icon(val imageUrl: String) : LogoType()
    data object None : LogoType()
}
