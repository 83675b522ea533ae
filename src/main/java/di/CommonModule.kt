package di

import alarms.FestivalAlarmHelper
import alarms.createFestivalAlarms

import coil3.PlatformContext

import com.russhwolf.settings.Settings
import common.ImageUploader
import common.R2ImageUploaderDemo
import common.analytics.AnalyticsLogger
import data.account.AccountRepositoryApi
import data.artist.ArtistRepositoryApi
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventRepositoryApi
import data.user.UserRemoteApi
import data.user.UserRemoteSource
import data.user.UserRepository
import data.user.UserRepositoryApi
import data.user.UserRepositoryDemo

import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import dev.gitlive.firebase.analytics.analytics
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth

import io.ktor.client.HttpClient

import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

import ui.screens.accountoverview.AccountViewModel
import ui.screens.grid.GridViewModel
import ui.screens.scheduledNotifications.ScheduledNotificationsSubViewModel
import ui.screens.signin.AuthenticationViewModel

val commonModule: Module = module {
    single<OSPlatform> { createOsPlatform() }
    single<KeyboardListener> { createDesktopKeyboardListener() }
    // Resolving this needs a Settings binding in the Koin graph.
    single<FestivalAlarmHelper> { createFestivalAlarms(get<Settings>()) }
    single<NotificationPermissionRequester> { createNotificationPermissionRequester() }

    // Callers must supply a Float parameter. The second argument is fixed at 30.
    factory { parametersHolder ->
        GridViewModel(get<AnalyticsLogger>(), parametersHolder.get<Float>(), 30, createSettings())
    }

    // Callers must pass exactly two parameters in this order, an AppMode then a PlatformContext,
    // or destructuring fails at resolution.
    factory { (appMode: AppMode, context: PlatformContext) ->
        val settings = get<Settings>()

        // Demo mode swaps in the demo repositories and content source.
        val userRepository: UserRepositoryApi = if (appMode is AppMode.Normal) {
            get<UserRepositoryApi>()
        } else {
            // Resolved by its concrete type, so demo mode never touches the UserRepositoryApi
            // binding.
            get<UserRepositoryDemo>()
        }
        val accountRepository: AccountRepositoryApi = if (appMode is AppMode.Normal) {
            // Normal mode reads Draft content, and every other mode reads Demo content.
            get<AccountRepositoryApi> { parametersOf(ContentSource.Draft) }
        } else {
            get<AccountRepositoryApi> { parametersOf(ContentSource.Demo) }
        }
        val logger = get<MultiLogger>()
        val artistRepository: ArtistRepositoryApi = if (appMode is AppMode.Normal) {
            get<ArtistRepositoryApi> { parametersOf(ContentSource.Draft) }
        } else {
            get<ArtistRepositoryApi> { parametersOf(ContentSource.Demo) }
        }
        // This tests for Demo rather than Normal, so any mode other than Demo gets the injected
        // uploader.
        val imageUploader: ImageUploader = if (appMode is AppMode.Demo) {
            R2ImageUploaderDemo()
        } else {
            get<ImageUploader>()
        }

        // The sub view model is a factory binding, so each AccountViewModel gets its own new
        // instance.
        AccountViewModel(
            appMode,
            userRepository,
            accountRepository,
            artistRepository,
            get<PublishedEventRepositoryApi>(),
            settings,
            logger,
            imageUploader,
            get<ScheduledNotificationsSubViewModel>()
        )
    }

    factory {
        ScheduledNotificationsSubViewModel(get<MessagingRepositoryApi>(), get<MultiLogger>(), get<Settings>())
    }

    factory {
        val settings = get<Settings>()
        val userRepository = get<UserRepositoryApi>()
        val platform = get<OSPlatform>()
        val logger = get<MultiLogger>()
        val myEventRepository = get<MyEventRepositoryApi>()
        AuthenticationViewModel(platform, userRepository, myEventRepository, settings, logger)
    }

    // A single, so all callers share one repository for the app's lifetime.
    single<UserRepositoryApi> { UserRepository(get<UserRemoteApi>(), get<MultiLogger>()) }

    single { UserRepositoryDemo(get<MultiLogger>()) }

    single<UserRemoteApi> {
        // An empty project id is treated as production.
        val isProd = firebaseProjectId == "your-prod-firebase-project-id" || firebaseProjectId.isEmpty()
        val resetUrl = if (isProd) {
            "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_PROD_FIREBASE_API_KEY"
        } else {
            "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_DEV_FIREBASE_API_KEY"
        }
        val createUrl = if (isProd) {
            "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=YOUR_PROD_FIREBASE_API_KEY"
        } else {
            "https://identitytoolkit.googleapis.com/v1/accounts:signUp?key=YOUR_DEV_FIREBASE_API_KEY"
        }
        // Uses the same sendOobCode endpoint as resetUrl.
        val emailVerification = if (isProd) {
            "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_PROD_FIREBASE_API_KEY"
        } else {
            "https://identitytoolkit.googleapis.com/v1/accounts:sendOobCode?key=YOUR_DEV_FIREBASE_API_KEY"
        }
        val userLookup = if (isProd) {
            "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=YOUR_PROD_FIREBASE_API_KEY"
        } else {
            "https://identitytoolkit.googleapis.com/v1/accounts:lookup?key=YOUR_DEV_FIREBASE_API_KEY"
        }
        UserRemoteSource(
            get<FirebaseAuth>(),
            get<MultiLogger>(),
            get<HttpClient>(),
            resetUrl,
            createUrl,
            emailVerification,
            userLookup
        )
    }

    // Firebase Analytics is not available on desktop.
    factory<FirebaseAnalytics?> {
        val osPlatform = get<OSPlatform>()
        // This is a factory, so the platform check runs on every resolution; consumers must handle
        // null.
        if (osPlatform !is OSPlatform.Desktop) Firebase.analytics else null
    }

    factory<FirebaseAuth> { Firebase.auth }
}
