/*
 * Maps a link to an icon by case-insensitive substring matching against host fragments. Entries
 * are tried in declaration order, and a generic globe is the fallback.
 */
package ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Facebook
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon of a social link, picked by the site it points to. */
enum class SocialIcons(val hosts: List<String>, val imageVector: ImageVector) {
    /**
     * Fragments end in a dot so they match any top-level domain, for example both facebook.com and
     * facebook.de.
     */
    Facebook(listOf("facebook.", "fb.com"), Icons.Filled.Facebook),
    Instagram(listOf("instagram."), Icons.Filled.PhotoCamera),
    Video(listOf("youtube.", "youtu.be", "vimeo.", "tiktok."), Icons.Filled.SmartDisplay),
    Music(listOf("spotify.", "soundcloud.", "bandcamp.", "music.apple.", "mixcloud."), Icons.Filled.MusicNote),
    /**
     * An empty host list never matches in the search, so Website is reached only as the fallback.
     */
    Website(emptyList(), Icons.Filled.Public);

    companion object {
        fun from(url: String): SocialIcons = entries.firstOrNull { icon -> icon.hosts.any { url.contains(it, ignoreCase = true) } } ?: Website
    }
}
