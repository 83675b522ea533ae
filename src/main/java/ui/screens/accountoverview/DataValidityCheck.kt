package ui.screens.accountoverview

/** Tells an editor's scaffold whether its current input may be saved. */
abstract class DataValidityCheck {
    abstract fun isSaveValid(): Boolean
}
