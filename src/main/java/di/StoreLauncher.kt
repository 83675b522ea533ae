package di

import common.serviceUrl

/** Where the desktop app is downloaded; festival.stub.url points it at the stand-in server. */
private const val DOWNLOAD_PAGE_URL = "https://www.example.com/download"

/** Opens the page where the app is updated: on desktop the download page, in the browser. */
class StoreLauncher(private val logger: MultiLogger) {
    fun openStorePage() {
        val url = serviceUrl(DOWNLOAD_PAGE_URL)
        logger.i("Opening the store page $url")
        browseUrl(url)
    }
}

fun createStoreLauncher(): StoreLauncher = StoreLauncher(createLogger())
