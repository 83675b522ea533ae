package common

import di.OSPlatform

// Desktop zooms the grid from the keyboard as well, so its tooltips name the keys.
fun gridExpandKeyTooltip(platform: OSPlatform): String = zoomTooltip("Zoom in", "+", platform)

fun gridShrinkKeyTooltip(platform: OSPlatform): String = zoomTooltip("Zoom out", "-", platform)

private fun zoomTooltip(action: String, key: String, platform: OSPlatform): String =
    if (platform is OSPlatform.Desktop) "$action (Ctrl $key)" else action
