/*
 * Warms the image loader's cache in the background for an account's artist images and for a map
 * image sized to the screen. Artist requests turn off memory caching and use a decoder that
 * discards its output, so the fetch fills the loader's other caches without keeping decoded
 * bitmaps in memory. Three shared concurrent maps in the companion record which accounts, artist
 * URLs and map URLs were already enqueued. Because they are shared, repeat calls from any instance
 * skip that work. Both methods return at once and enqueue on an IO coroutine in the caller's
 * scope.
 */
package common

import coil3.PlatformContext
import coil3.SingletonImageLoader
import coil3.decode.BlackholeDecoder
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.size.Size

import di.ContentSource
import di.MultiLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import models.DisplayPerformance
import java.util.concurrent.ConcurrentHashMap

class ImageCacher(val contentSource: ContentSource, val logger: MultiLogger) {

    fun preFetchArtistImages(
        scope: CoroutineScope,
        accountId: String,
        context: PlatformContext,
        loadedPerformances: List<DisplayPerformance>
    ) {
        // Only the live content source triggers prefetching.
        if (contentSource !is ContentSource.Live) return
        if (loadedPerformances.isEmpty()) return
        if (didPreCacheAccount[accountId] == true) return

        // The flag is set before launching, so a second call for the same account returns early
        // while the first is still running. It stays set even if the requests later fail.
        didPreCacheAccount[accountId] = true

        logger.i("Pre Fetching Images For: $accountId")
        scope.launch(Dispatchers.IO) {
            // Filter out SVGs and precache bitmaps only
            val imageList = loadedPerformances.mapNotNull {
                when {
                    // URLs ending in "svg" and empty URLs are dropped, so only bitmap images are
                    // requested.
                    it.artistImageUrl.endsWith("svg") -> null
                    it.artistImageUrl.isEmpty() -> null
                    else -> it.artistImageUrl
                }
            }

            imageList.forEach {
                // A URL shared by several accounts or performances is enqueued once per process.
                if (artistImagePreCache[it] != true) {
                    val imageRequest = ImageRequest.Builder(context)
                        .memoryCachePolicy(CachePolicy.DISABLED)
                        .decoderFactory(BlackholeDecoder.Factory())
                        .data(it)
                    SingletonImageLoader.get(context).enqueue(imageRequest.build())
                    artistImagePreCache[it] = true
                }
            }
        }
    }

    fun preCacheMap(
        scope: CoroutineScope,
        context: PlatformContext,
        screenSize: Size,
        mapUrl: String?,
    ) {
        // A null URL, or one already marked, returns without launching anything.
        if (mapUrl == null || mapPreCache[mapUrl] == true) return

        scope.launch(Dispatchers.IO) {
            val imageRequest = ImageRequest.Builder(context)
                .data(mapUrl)
                .size(screenSize)
            SingletonImageLoader.get(context).enqueue(imageRequest.build())
            mapPreCache[mapUrl] = true
        }
    }

    companion object {
        @Volatile
        private var artistImagePreCache = ConcurrentHashMap<String, Boolean>()

        @Volatile
        private var mapPreCache = ConcurrentHashMap<String, Boolean>()

        @Volatile
        private var didPreCacheAccount = ConcurrentHashMap<String, Boolean>()
    }
}
