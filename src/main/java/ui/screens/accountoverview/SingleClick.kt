package ui.screens.accountoverview

import common.TimeProvider

private const val SINGLE_CLICK_INTERVAL_MS = 500L
private var lastClickTime = 0L

/** Runs action unless another click ran one within the last half second (double taps count once). */
fun singleClick(action: () -> Unit) {
    val now = TimeProvider.getNowInstant().toEpochMilliseconds()
    if (now - lastClickTime >= SINGLE_CLICK_INTERVAL_MS) {
        lastClickTime = now
        action()
    }
}
