package ui.screens.draftSchedule.editing

/**
 * An image field's value: nothing, an already uploaded image (URL), or a picked file not yet
 * uploaded (File). imageSource is what an image loader is given to show it.
 */
sealed class ImageType {
    abstract val imageSource: Any?

    data object None : ImageType() {
        override val imageSource: Any? = null
    }

    data class URL(val url: String) : ImageType() {
        override val imageSource: Any = url
    }

    class File(val bytes: ByteArray, val fileName: String) : ImageType() {
        override val imageSource: Any = bytes
        val extension: String get() = fileName.substringAfterLast('.', "").lowercase()
    }

    companion object {
        /** A picked file wins over a stored URL; a blank URL counts as no image. */
        fun from(url: String?, file: File?): ImageType = file ?: url?.takeIf { it.isNotBlank() }?.let(::URL) ?: None
    }
}
