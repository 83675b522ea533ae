/*
 * Defines a 24-by-24 vector icon as an extension on MyIconPack, built lazily on first access and
 * then reused.
 */
package ui.elements.myiconpack

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import ui.elements.MyIconPack

/** A plain bell: dome, rim and clapper. */
val MyIconPack.notificationSetting: ImageVector by lazy {
    // The viewport equals the default size, so each path unit maps to one dp.
    ImageVector.Builder(
        name = "NotificationSetting",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f
    ).apply {
        // The black fill is only a base colour; an Icon's tint recolours it.
        path(fill = SolidColor(Color.Black)) {
            // The first subpath is the dome, running from the top at (12, 3) down both sides and
            // flaring to a rim that spans x 4 to 20 at y 17 to 18.
            moveTo(12f, 3f)
            curveTo(8.7f, 3f, 6f, 5.7f, 6f, 9f)
            verticalLineTo(15f)
            lineTo(4f, 17f)
            verticalLineTo(18f)
            horizontalLineTo(20f)
            verticalLineTo(17f)
            lineTo(18f, 15f)
            verticalLineTo(9f)
            curveTo(18f, 5.7f, 15.3f, 3f, 12f, 3f)
            close()
            // The second subpath is the clapper, flat at y 19 between x 10 and 14 and rounded down
            // to y 21.
            moveTo(10f, 19f)
            horizontalLineTo(14f)
            curveTo(14f, 20.1f, 13.1f, 21f, 12f, 21f)
            curveTo(10.9f, 21f, 10f, 20.1f, 10f, 19f)
            close()
        }
    }.build()
}
