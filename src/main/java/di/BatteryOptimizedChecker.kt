package di

import coil3.PlatformContext

/** Whether the OS may stop the app in the background (and so its alarms). Desktop never does. */
class BatteryOptimizedChecker {
    fun isBatteryOptimized(): Boolean = false
}

@Suppress("UNUSED_PARAMETER")
fun createBatteryOptimizerChecker(platformContext: PlatformContext): BatteryOptimizedChecker = BatteryOptimizedChecker()
