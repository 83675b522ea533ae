package common

import data.account.ResultOf
import ui.screens.draftSchedule.editing.ImageType

interface ImageUploader {
    /**
     * Stores the picked image under the account, in the given sub-folder ("" for the account's own
     * images), and returns the URL it is shown from.
     */
    suspend fun uploadImage(image: ImageType.File, accountId: String, folder: String): ResultOf<String>
}
