package common

/**
 * The URL to call for one of the app's default service URLs. When the system property
 * festival.stub.url names a local stand-in server, its scheme, host and port replace the default's,
 * and the path and query stay.
 */
fun serviceUrl(defaultUrl: String): String {
    val stubUrl = System.getProperty("festival.stub.url") ?: return defaultUrl
    val afterScheme = defaultUrl.substringAfter("://")
    val pathStart = afterScheme.indexOfAny(charArrayOf('/', '?')).takeIf { it >= 0 } ?: afterScheme.length
    return stubUrl.trimEnd('/') + afterScheme.substring(pathStart)
}
