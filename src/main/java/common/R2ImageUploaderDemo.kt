package common

import data.account.ResultOf
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ui.screens.draftSchedule.editing.ImageType
import java.io.File
import java.util.UUID

/**
 * The demo's uploader: no remote, the image is kept in the app's data folder (images/<account>/…)
 * and shown from its file: URL.
 */
class R2ImageUploaderDemo : ImageUploader {
    override suspend fun uploadImage(image: ImageType.File, accountId: String, folder: String): ResultOf<String> = try {
        val dataFolder = System.getProperty("festival.data.dir", File(System.getProperty("user.home"), ".festival-app").path)
        val path = listOf("images", accountId, folder, "${UUID.randomUUID()}.${image.extension}").filter { it.isNotEmpty() }
        val file = File(dataFolder, path.joinToString(File.separator))
        withContext(Dispatchers.IO) {
            file.parentFile.mkdirs()
            file.writeBytes(image.bytes)
        }
        ResultOf.Success(file.toPath().toUri().toString())
    } catch (e: Exception) {
        ResultOf.Failure(e)
    }
}
