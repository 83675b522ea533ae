package ui.screens.artists

/** Attendees mark performances; the draft explorer edits them. */
sealed class EditMode {
    data object NotEditing : EditMode()
    data object EditorExplorer : EditMode()
}
