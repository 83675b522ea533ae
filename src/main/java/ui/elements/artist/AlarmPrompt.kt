package ui.elements.artist

import models.DisplayPerformance

/** Whether to ask if an alarm is wanted for a performance just made a favourite. */
sealed class AlarmPrompt {
    data object None : AlarmPrompt()
    data class Prompt(val displayPerformance: DisplayPerformance) : AlarmPrompt()
}
