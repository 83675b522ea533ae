package ui.screens.grid

import com.russhwolf.settings.Settings
import common.analytics.AnalyticsLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * The schedule grid's zoom: the height of one hour in dp, from defaultHourSize, changed in steps of
 * zoomStep (between one step and four times the default) and kept in Settings.
 */
class GridViewModel(
    private val analyticsLogger: AnalyticsLogger,
    private val defaultHourSize: Float,
    private val zoomStep: Int,
    private val settings: Settings,
) {
    private val _hourSizeFlow = MutableStateFlow(settings.getFloat(HOUR_SIZE_KEY, defaultHourSize))
    val hourSizeFlow: StateFlow<Float> = _hourSizeFlow

    /** zoom is GridZoom.ZoomIn.value or GridZoom.ZoomOut.value. */
    fun gridZoomed(zoom: Float) {
        _hourSizeFlow.update { (it + zoom * zoomStep).coerceIn(zoomStep.toFloat(), defaultHourSize * 4) }
        settings.putFloat(HOUR_SIZE_KEY, _hourSizeFlow.value)
    }

    companion object {
        const val HOUR_SIZE_KEY = "gridHourSize"
    }
}
