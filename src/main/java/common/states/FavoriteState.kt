package common.states

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import models.GridOrientation

sealed class FavoriteState(val icon: ImageVector, val contentDescription: String) {
    /** A favourite performance; the rank is null until the user ranks it. */
    data class Favorite(val rank: FavoriteRank? = null) : FavoriteState(Icons.Filled.Favorite, "Favorite")

    data object NotFavorite : FavoriteState(Icons.Filled.FavoriteBorder, "Not Favorite")
}

/**
 * How much a favourite is wanted; slider is its position on the three-step rank slider.
 */
enum class FavoriteRank(val slider: Float) {
    Low(0f),
    Medium(0.5f),
    High(1f);

    /**
     * Fills the favourite icon in proportion to the rank (a third, two thirds or all of it), from
     * the bottom in portrait and from the start in landscape; the rest is the colour faded.
     */
    fun getFavoriteGradientBrush(color: Color, orientation: GridOrientation): Brush {
        val fill = (ordinal + 1f) / entries.size
        val faded = color.copy(alpha = 0.3f)
        return when (orientation) {
            is GridOrientation.Portrait -> Brush.verticalGradient(0f to faded, 1f - fill to faded, 1f - fill to color, 1f to color)
            is GridOrientation.Landscape -> Brush.horizontalGradient(0f to color, fill to color, fill to faded, 1f to faded)
        }
    }

    companion object {
        /** The rank whose slider position is nearest to value. */
        fun fromSlider(value: Float): FavoriteRank = entries.minBy { kotlin.math.abs(it.slider - value) }
    }
}
