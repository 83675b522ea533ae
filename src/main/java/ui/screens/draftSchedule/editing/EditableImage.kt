/*
 * A desktop image field and cropper built on Swing's JFileChooser, Skia and the krop cropper. A
 * pick runs in a coroutine: the file is chosen and read off the UI thread, then decoded with Skia
 * to confirm it is a real image with an allowed extension. The image then goes straight to
 * onSelect, or, if it is croppable, the coroutine waits in imageCropper.crop until the crop dialog
 * calls done. While that wait lasts, the decoded bitmap is kept in cropBitmap, and the dialog is
 * drawn whenever the cropper also has a cropState. A successful crop is encoded again as PNG.
 * ImageCropDialog keeps its frame in image pixels and converts to canvas pixels only to draw and
 * to turn drags into moves.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asSkiaBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.attafitamim.krop.core.crop.AspectRatio
import com.attafitamim.krop.core.crop.CropError
import com.attafitamim.krop.core.crop.CropResult
import com.attafitamim.krop.core.crop.CropState
import com.attafitamim.krop.core.crop.crop
import com.attafitamim.krop.core.crop.rememberImageCropper
import di.CroppableImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.dialog_ok
import myapplication.shared.generated.resources.editing_pick_image_error_message
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import ui.elements.SimpleTextButton
import ui.screens.accountoverview.event.ButtonText
import ui.elements.SpacerHeight
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin
import java.awt.KeyboardFocusManager
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

/**
 * An image field: shows the current image (or backgroundColor when there is none) with a button
 * that removes it, and a button that picks a file of one of supportedFormats. A croppable image
 * goes through the cropper first (onCropChanged tells whether it is open); the result reaches
 * onSelect as ImageType.File, removal as ImageType.None.
 */
@Composable
fun EditableImage(
    isBanner: Boolean,
    fieldName: StringResource,
    imageType: ImageType,
    imageSize: ImageSize,
    backgroundColor: Color,
    pickImageTextEmpty: StringResource,
    pickImageTextNotEmpty: StringResource,
    croppableImage: CroppableImage,
    supportedFormats: List<String>,
    onCropChanged: (Boolean) -> Unit,
    onError: (StringResource) -> Unit,
    onSelect: (ImageType) -> Unit,
) {
    // This scope belongs to the composition, so if the field leaves the screen, a pick or crop
    // still waiting is cancelled.
    val scope = rememberCoroutineScope()
    val imageCropper = rememberImageCropper()
    // Holds the decoded image only while the cropper is open. Setting it back to null removes the
    // crop dialog.
    var cropBitmap: ImageBitmap? by remember { mutableStateOf(null) }
    val fieldNameText = stringResource(fieldName)

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        SpacerHeight(defaultMargin)
        Text(
            text = fieldNameText,
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
        )
        SpacerHeight(halfDefaultMargin)
        // A banner fills the width at imageSize's height; any other image is a square of
        // imageSize.
        Box(
            modifier = (if (isBanner) Modifier.fillMaxWidth().height(imageSize.size) else Modifier.size(imageSize.size))
                .background(backgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // The remove button exists only when there is an image. It reports ImageType.None, and
            // the caller decides what to do with it.
            if (imageType !is ImageType.None) {
                AsyncImage(
                    model = imageType.imageSource,
                    contentDescription = fieldNameText,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                IconButton(
                    onClick = { onSelect(ImageType.None) },
                    modifier = Modifier.align(Alignment.TopEnd).background(Color.Black.copy(alpha = 0.4f), CircleShape),
                    content = deleteIconLambda
                )
            }
        }
        SpacerHeight(halfDefaultMargin)
        Button(
            onClick = {
                scope.launch {
                    // Cancelling the chooser gives null, and the pick then ends without an error.
                    val file = pickImageFile(fieldNameText, supportedFormats) ?: return@launch
                    // The bytes are read on the IO dispatcher. The file name is kept so the
                    // extension can be checked next.
                    val picked = ImageType.File(withContext(Dispatchers.IO) { file.readBytes() }, file.name)
                    // A decoding failure is caught and turned into null, so a file with an allowed
                    // extension but unreadable content is reported through onError instead of
                    // throwing.
                    val bitmap = runCatching { Image.makeFromEncoded(picked.bytes).toComposeImageBitmap() }.getOrNull()
                    when {
                        // An unreadable image and a disallowed extension give the same message,
                        // and onSelect is not called.
                        bitmap == null || picked.extension !in supportedFormats -> onError(Res.string.editing_pick_image_error_message)
                        croppableImage is CroppableImage.Croppable -> {
                            cropBitmap = bitmap
                            onCropChanged(true)
                            // Suspends until the crop dialog calls cropState.done, either from OK,
                            // from Cancel or from dismissing.
                            val result = imageCropper.crop(bitmap)
                            // These are cleared before the result is handled, so the dialog closes
                            // and the caller hears that cropping ended whatever the result.
                            cropBitmap = null
                            onCropChanged(false)
                            // On success the crop is encoded as PNG and renamed, so "poster.jpg"
                            // becomes "poster.png". A CropError shows the message. Any other
                            // result, such as a cancel, leaves the current image as it was.
                            when (result) {
                                is CropResult.Success -> onSelect(ImageType.File(result.bitmap.encodeToPng(), file.nameWithoutExtension + ".png"))
                                is CropError -> onError(Res.string.editing_pick_image_error_message)
                                else -> {}
                            }
                        }
                        else -> onSelect(picked)
                    }
                }
            },
            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne),
        ) {
            // The button's text depends on whether an image is already set.
            ButtonText(stringResource(if (imageType is ImageType.None) pickImageTextEmpty else pickImageTextNotEmpty))
        }
    }

    val cropState = imageCropper.cropState
    val bitmap = cropBitmap
    // The dialog appears only while the cropper has a session and a bitmap is held. Only the first
    // of the allowed aspect ratios is offered.
    if (cropState != null && bitmap != null && croppableImage is CroppableImage.Croppable) {
        ImageCropDialog(cropState, bitmap, croppableImage.aspectRatios.first())
    }
}

/** The system file chooser, limited to formats; runs off the UI thread. Null when cancelled. */
private suspend fun pickImageFile(title: String, formats: List<String>): File? = withContext(Dispatchers.IO) {
    val chooser = JFileChooser().apply {
        dialogTitle = title
        // Turning off "all files" means only the listed extensions can be browsed; the filter's
        // description reads, for example, "jpg, jpeg, png".
        isAcceptAllFileFilterUsed = false
        fileFilter = FileNameExtensionFilter(formats.joinToString(", "), *formats.toTypedArray())
    }
    // The focused app window becomes the parent, so the chooser opens over it. When no window has
    // focus this is null, and Swing uses its default frame.
    val parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().activeWindow
    if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) chooser.selectedFile else null
}

/**
 * Converts through a Skia Image to PNG bytes. The !! throws if Skia returns no data.
 */
private fun ImageBitmap.encodeToPng(): ByteArray =
    Image.makeFromBitmap(asSkiaBitmap()).encodeToData(EncodedImageFormat.PNG)!!.bytes

/**
 * The cropper: the image with a frame of the given aspect ratio that is dragged into place and
 * sized with the slider. OK crops to the frame (in image pixels), Cancel or dismissing keeps the
 * old image.
 */
@Composable
private fun ImageCropDialog(cropState: CropState, bitmap: ImageBitmap, aspectRatio: AspectRatio) {
    val imageSize = Size(bitmap.width.toFloat(), bitmap.height.toFloat())
    // A ratio of 16:9 gives about 1.78.
    val ratio = aspectRatio.x.toFloat() / aspectRatio.y
    // The widest frame of the ratio that fits the image; the slider scales it down from there.
    val maxWidth = minOf(imageSize.width, imageSize.height * ratio)
    // Keyed on cropState, so each crop session starts with a centred frame of the largest size.
    // With a 1000×800 image at 16:9, maxWidth is min(1000, 1422) = 1000, the height is 562.5, and
    // the frame's top left is (0, 118.75).
    var region by remember(cropState) {
        val height = maxWidth / ratio
        mutableStateOf(Rect(Offset((imageSize.width - maxWidth) / 2, (imageSize.height - height) / 2), Size(maxWidth, height)))
    }

    // Dismissing the dialog counts as a cancel and ends the wait in crop.
    Dialog(
        onDismissRequest = { cropState.done(accept = false) },
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Column(
            modifier = Modifier
                .width(640.dp)
                .background(MaterialTheme.customColorsPalette.dialogBackground)
                .padding(defaultMargin)
        ) {
            // The 4:3 canvas spans the dialog, and the image is letterboxed inside it.
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(4f / 3f)
                    .pointerInput(cropState) {
                        detectDragGestures { change, dragAmount ->
                            change.consume()
                            // This uses the same fitScale as the drawing, so dividing the screen
                            // drag by the scale gives a move in image pixels. At a scale of 0.6, a
                            // 30 px drag moves the frame 50 image pixels.
                            val scale = fitScale(Size(size.width.toFloat(), size.height.toFloat()), imageSize)
                            // The frame moves but keeps its size, and it is clamped so it never
                            // leaves the image.
                            region = region.translate(dragAmount / scale).keptInside(imageSize)
                        }
                    }
            ) {
                val scale = fitScale(size, imageSize)
                // Centres the scaled image in the canvas. The same origin places the frame.
                val origin = Offset((size.width - imageSize.width * scale) / 2, (size.height - imageSize.height * scale) / 2)
                drawImage(
                    image = bitmap,
                    dstOffset = IntOffset(origin.x.toInt(), origin.y.toInt()),
                    dstSize = IntSize((imageSize.width * scale).toInt(), (imageSize.height * scale).toInt())
                )
                // Converts the frame from image pixels to canvas pixels.
                val frame = Rect(origin + region.topLeft * scale, region.size * scale)
                // The Difference clip darkens everything outside the frame and leaves the frame
                // itself clear.
                clipRect(frame.left, frame.top, frame.right, frame.bottom, ClipOp.Difference) {
                    drawRect(Color.Black.copy(alpha = 0.6f))
                }
                drawRect(Color.White, frame.topLeft, frame.size, style = Stroke(width = 2.dp.toPx()))
            }
            SpacerHeight(halfDefaultMargin)
            // The value is the frame's width as a share of maxWidth. The range stops at 0.2, so
            // the frame never gets narrower than a fifth of the largest frame. Resizing keeps the
            // frame's centre and then clamps it inside the image. With maxWidth 1000 at 16:9, a
            // value of 0.5 gives a 500×281.25 frame.
            Slider(
                value = region.width / maxWidth,
                onValueChange = { fraction ->
                    val width = maxWidth * fraction
                    region = Rect(region.center - Offset(width / 2, width / ratio / 2), Size(width, width / ratio))
                        .keptInside(imageSize)
                },
                valueRange = 0.2f..1f,
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // Cancel ends the session the same way dismissing does.
                SimpleTextButton({ cropState.done(accept = false) }, "Cancel")
                SimpleTextButton({
                    // The frame, in image pixels, is handed to the cropper before accepting, so
                    // the crop uses exactly the frame that was shown.
                    cropState.region = region
                    cropState.done(accept = true)
                }, stringResource(Res.string.dialog_ok))
            }
        }
    }
}

/** The scale that fits an image of imageSize into viewSize. */
private fun fitScale(viewSize: Size, imageSize: Size): Float =
    minOf(viewSize.width / imageSize.width, viewSize.height / imageSize.height)

/** This rect moved (not resized) so that it lies within an image of the given size. */
private fun Rect.keptInside(imageSize: Size): Rect = Rect(
    Offset(left.coerceIn(0f, imageSize.width - width), top.coerceIn(0f, imageSize.height - height)),
    size
)
