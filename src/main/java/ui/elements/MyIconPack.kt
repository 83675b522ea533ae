package ui.elements

/** The app's own icons, each an extension property in ui.elements.myiconpack. */
object MyIconPack
