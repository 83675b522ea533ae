/*
 * Shows a dialog whose rows can be dragged to reorder the caller's SnapshotStateList in place, and
 * on confirm reports the final order. Only one row is dragged at a time, tracked by its key and a
 * pixel offset. Each drag step turns the offset into whole rows, moves the item in the list, and
 * subtracts the distance moved so the row stays under the pointer. Because the list is snapshot
 * state, each move recomposes the column in its new order.
 */
package ui.screens.settings

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.drag_icon
import org.jetbrains.compose.resources.painterResource
import ui.elements.SimpleTextButton
import ui.theme.halfDefaultMargin
import ui.theme.resizeIcon
import kotlin.math.roundToInt

/**
 * The drag arithmetic assumes every row is exactly this tall.
 */
private val rowHeight = 48.dp

/**
 * Lists items by name; a row dragged up or down changes places with the rows it passes. The
 * confirm button hands the new order to onApplyReOrder; both buttons and dismissing close it.
 */
@Composable
fun <T : ReOrderable> ReOrderableDialog(
    title: String,
    confirmButtonText: String,
    items: SnapshotStateList<T>,
    openDialog: MutableState<Boolean>,
    onApplyReOrder: (List<T>) -> Unit,
) {
    // This is the key of the row being dragged, or null when nothing is. Keys are compared rather
    // than indices because indices change while rows move.
    var draggedKey: String? by remember { mutableStateOf(null) }
    // Pixels the dragged row is drawn away from its slot in the list; positive means down.
    var dragOffset by remember { mutableFloatStateOf(0f) }
    // The row height is converted with the current density, e.g. 48 dp at density 2 gives 96 px.
    val rowHeightPx = with(LocalDensity.current) { rowHeight.toPx() }

    AlertDialog(
        onDismissRequest = { openDialog.value = false },
        title = { Text(title, color = MaterialTheme.customColorsPalette.primaryTextColor) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Each row is wrapped in key(item.key), so its composition and the drag gesture in
                // progress move with the item rather than staying at the old position.
                items.forEach { item ->
                    key(item.key) {
                        val isDragged = item.key == draggedKey
                        // The dragged row gets a higher zIndex so it draws over its neighbours.
                        // Its offset is read inside a lambda, so it shifts with every drag step.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(rowHeight)
                                .zIndex(if (isDragged) 1f else 0f)
                                .offset { IntOffset(0, if (isDragged) dragOffset.roundToInt() else 0) }
                                .pointerInput(item.key) {
                                    // pointerInput is keyed on item.key, so the gesture detector
                                    // is not restarted when the row's position in the list
                                    // changes.
                                    detectDragGestures(
                                        onDragStart = {
                                            draggedKey = item.key
                                            dragOffset = 0f
                                        },
                                        onDragEnd = { draggedKey = null },
                                        onDragCancel = { draggedKey = null },
                                    ) { change, dragAmount ->
                                        change.consume()
                                        dragOffset += dragAmount.y
                                        // The index is looked up again on every step, because
                                        // earlier steps may already have moved the item.
                                        val index = items.indexOfFirst { it.key == item.key }
                                        // With 96 px rows, an offset of 60 px gives 0.625, which
                                        // rounds to 1, so the target is one row down; 40 px rounds
                                        // to 0 and nothing moves. coerceIn keeps the target inside
                                        // the list, so past either end the offset grows without
                                        // any move.
                                        val target = (index + (dragOffset / rowHeightPx).roundToInt()).coerceIn(0, items.lastIndex)
                                        if (target != index) {
                                            // removeAt returns the item, so it is taken out and
                                            // put back at the target in one expression.
                                            items.add(target, items.removeAt(index))
                                            // Subtracts the distance moved: 60 − 96 = −36 px. The
                                            // row, now one slot lower, is still drawn where the
                                            // finger is.
                                            dragOffset -= (target - index) * rowHeightPx
                                        }
                                    }
                                },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Icon(
                                painter = painterResource(Res.drawable.drag_icon),
                                contentDescription = "Drag",
                                modifier = Modifier.width(resizeIcon),
                                tint = MaterialTheme.customColorsPalette.secondaryTextColor,
                            )
                            // Kept to one line so the text fits the fixed row height.
                            Text(
                                text = item.name,
                                modifier = Modifier.offset(x = halfDefaultMargin),
                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        },
        confirmButton = {
            SimpleTextButton({
                // toList passes a snapshot of the order at the moment of confirming.
                onApplyReOrder(items.toList())
                openDialog.value = false
            }, confirmButtonText)
        },
        dismissButton = { SimpleTextButton({ openDialog.value = false }, "Cancel") },
        backgroundColor = MaterialTheme.customColorsPalette.dialogBackground,
    )
}
