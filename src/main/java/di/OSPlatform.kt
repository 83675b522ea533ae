package di

/**
 * The platform the app runs on, with the app's version code, which published events compare
 * against the version they need.
 */
sealed class OSPlatform(val appVersion: Int) {
    class Android(appVersion: Int) : OSPlatform(appVersion)
    class IOS(appVersion: Int) : OSPlatform(appVersion)
    class Desktop(appVersion: Int) : OSPlatform(appVersion)
}
