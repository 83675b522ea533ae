@file:JvmName("CommonModuleKt")

package di

import alarms.FestivalAlarmHelper
import com.russhwolf.settings.Settings
import com.evdevio.database.AccountQueries
import com.evdevio.database.AlarmQueries
import com.evdevio.database.ArtistQueries
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.FavoritePerformanceQueries
import com.evdevio.database.LiveDatabase
import com.evdevio.database.MyEventsQueries
import com.evdevio.database.NotificationMessageQueries
import com.evdevio.database.PublishedEventsQueries
import com.evdevio.database.SeenPerformanceQueries
import com.evdevio.database.SubscriptionTopicQueries
import com.evdevio.database.YearDataQueries
import common.ImageUploader
import common.TimeProvider
import common.analytics.AnalyticsLogger
import data.account.AccountLocalApi
import data.account.AccountRemoteApi
import data.account.AccountRepositoryApi
import data.alarms.AlarmLocalApi
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistRemoteApi
import data.artist.ArtistRepositoryApi
import data.festivalexport.FestivalExportRemoteSource
import data.messaging.MessagingLocalApi
import data.messaging.MessagingRemoteApi
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventLocalApi
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepositoryApi
import data.seen.SeenLocalApi
import data.seen.SeenRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import data.user.UserRemoteApi
import data.user.UserRepositoryApi
import data.user.UserRepositoryDemo
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import dev.gitlive.firebase.analytics.analytics
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import home.ScheduleChangeFilter
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module
import ui.screens.accountoverview.AccountViewModel
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.grid.GridViewModel
import ui.screens.home.HomeViewModel
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.scheduledNotifications.ScheduledNotificationsSubViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.settings.SettingsViewModel
import ui.screens.signin.AuthenticationViewModel

// Koin registrations shared by all platforms: singletons and factories for the
// app's services, view models and database queries.
fun commonModule() : Module {
    // Definitions are resolved lazily: a single is built on its first get and reused afterwards,
    // while a factory builds a new instance on every get.
    return module {

        // These platform hooks run once, on first resolution, and the same instance is then
        // shared.
        single<OSPlatform> {
            getPlatform()
        }
        single<KeyboardListener> {
            getKeyboardListener()
        }

        single<FestivalAlarmHelper> {
            getScheduledNotificationUtils()
        }

        single<NotificationPermissionRequester> {
            getNotificationPermissionRequester()
        }

        // GridViewModel takes its zoom level and data change listener from the "demo" definitions,
        // while HomeViewModel takes them from "live"; swapping a qualifier switches which source
        // the screen follows.
        factory<GridViewModel> {
            GridViewModel(
                repo = get(),
                analyticsLogger = get(),
                zoomLevelChangeApi = get(named("demo")),
                dataChangeListener = get(named("demo"))
            )
        }

        factory<AccountViewModel> {
            AccountViewModel(
                daysOfFestivalUseCase = get(),
                updateFestivalDataUseCase = get(),
                updateFavoriteArtistUseCase = get(),
                updateFavoritePerformanceUseCase = get(),
                accountUseCase = get(),
                zoomLevelChangeApi = get(named("demo")),
            )
        }

        factory<ScheduledNotificationsSubViewModel> {
            ScheduledNotificationsSubViewModel(
                favoritedPerformancesUseCase = get(),
                festivalAlarmHelper = get(),
                alarmLocalApi = get(),
                accountUseCase = get(),
            )
        }

        factory<AuthenticationViewModel> {
            AuthenticationViewModel(
                feedbackRepositoryApi = get(),
                accountUserApi = get(),
                updateFavoriteArtistUseCase = get(),
                checkFeedbackRelevanceUseCase = get()
            )
        }

        // Repositories

        single<UserRepositoryApi> {
            // TAG_LIVE is passed by position ahead of the named arguments. Because this is a
            // single, the AnalyticsLogger factory runs only once here and that instance is kept.
            UserRepositoryApi(
                TAG_LIVE,
                auth = get(),
                database = get(named("live")),
                remote = get(),
                analyticsLogger = get(),
                multiLogger = get()
            )
        }

        single<UserRepositoryDemo> {
            UserRepositoryDemo()
        }

        single<UserRemoteApi> {
            UserRemoteApi(get())
        }

        // Remote

        factory<FirebaseAnalytics> {
            // As a factory, this re-reads Firebase.analytics on each get rather than holding a
            // reference.
            Firebase.analytics
        }

        factory<FirebaseAuth> {
            Firebase.auth
        }

        factory<EventInfoViewModel> {
            // draftStateProvider is the "draft" definition, and seenLocalApi and seenRepositoryApi
            // are factories, so each view model gets fresh instances of them.
            EventInfoViewModel(
                accountUseCase = get(),
                draftStateProvider = get(named("draft")),
                updatePublishedEventsUseCase = get(),
                seenLocalApi = get(),
                seenRepositoryApi = get(),
                analyticsLogger = get(),
            )
        }

        single<SubscriptionTopicsRepositoryApi> {
            SubscriptionTopicsRepositoryApi(get())
        }

        single<SubscriptionTopicsLocalApi> {
            SubscriptionTopicsLocalApi(get())
        }

        // This is read from the "live" database on each get.
        factory<SubscriptionTopicQueries> {
            get<LiveDatabase>(named("live")).subscriptionTopicQueries
        }

        // MyEvents Repositories

        single<MyEventRepositoryApi> {
            MyEventRepositoryApi(get())
        }

        single<MyEventLocalApi> {
            MyEventLocalApi(get())
        }

        // MyEvents Database

        factory<MyEventsQueries> {
            get<LiveDatabase>(named("live")).myEventsQueries
        }

        // ViewModels
        factory<MyEventViewModel> {
            MyEventViewModel(
                myEventsUseCase = get(),
                favoritedPerformancesUseCase = get(),
                analyticsLogger = get(),
            )
        }

        // ViewModels

        factory<SearchEventViewModel> {
            SearchEventViewModel(
                daysOfFestivalUseCase = get(),
                festivalDataUseCase = get(),
                accountUseCase = get(),
                analyticsLogger = get(),
            )
        }

        // Messaging Repositories

        single<MessagingRepositoryApi> {
            MessagingRepositoryApi(get())
        }

        single<MessagingRemoteApi> {
            MessagingRemoteApi(get())
        }

        single<MessagingLocalApi> {
            MessagingLocalApi(get())
        }

        factory<MessageGuestsViewModel> {
            MessageGuestsViewModel(
                fetchInternalNotificationUseCase = get(),
                messagingLocalApi = get<MessagingLocalApi>(),
                sendPushMessageUseCase = get(),
                accountUseCase = get(),
            )
        }

        // Published Event Repositories

        single<PublishedEventRepositoryApi> {
            PublishedEventRepositoryApi(get())
        }

        single<PublishedEventRemoteApi> {
            PublishedEventRemoteApi(
                database = get()
            )
        }

        single<PublishedEventLocalApi> {
            PublishedEventLocalApi(get())
        }

        // ViewModels
        factory<EventNotificationViewModel> {
            // currentTimeDataProvider resolves the single TimeProvider, so this view model shares
            // its clock with all other consumers.
            EventNotificationViewModel(
                multiLogger = get<MultiLogger>(),
                internalMessagesUseCase = get(),
                myEventsUseCase = get(),
                internalAnnouncementsFilterUseCase = get(),
                fetchBackEndMessages = get(),
                sendPushMessageUseCase = get(),
                ringToneProvider = get(),
                analyticsLogger = get(),
                currentTimeDataProvider = get<TimeProvider>(),
                markMessageAsSeenUseCase = get()
            )
        }

        factory<EventNotificationSettingsViewModel> {
            EventNotificationSettingsViewModel(
                internalAnnouncementsFilterUseCase = get(),
                checkBackendMessages = get(),
                analyticsLogger = get(),
                accountUseCase = get(),
                customLeadTimeUseCase = get(),
                updateFestivalDataUseCase = get(),
            )
        }

        // ViewModels
        factory<SettingsViewModel> {
            SettingsViewModel(
            )
        }

        factory<RingToneProvider> {
            // This needs both the live user repository and the demo one, and resolves both
            // singles.
            RingToneProvider(
                accountUserApi = get(),
                userRepositoryDemo = get()
            )
        }

        // Service

        factory<FirebaseFunctions> {
            Firebase.functions
        }

        single<HttpClient> {
            // One HttpClient is shared by every consumer. ignoreUnknownKeys lets responses carry
            // fields the models lack without failing deserialization, and isLenient accepts JSON
            // that strict parsing rejects, such as unquoted strings.
            HttpClient {
                install(ContentNegotiation) {
                    json(Json {
                        ignoreUnknownKeys = true
                        isLenient = true
                    })
                }
            }
        }

        factory<ImageUploader> {
            ImageUploader(get())
        }

        // ViewModels
        factory<DraftViewModel> {
            // stateProvider is the "draft" definition, which is the same qualifier
            // EventInfoViewModel uses.
            DraftViewModel(
                stateProvider = get(named("draft")),
                updatePublishedEventsUseCase = get(),
                daysOfFestivalUseCase = get(),
                festivalDataUseCase = get(),
                currentVersionStateUseCase = get(),
                analyticsLogger = get()
            )
        }

        factory<HomeViewModel> {
            HomeViewModel(
                daysOfFestivalUseCase = get(),
                festivalDataUseCase = get(),
                currentVersionStateUseCase = get(),
                liveDataChangeListener = get(named("live")),
                draftDataChangeListener = get(named("draft")),
                zoomLevelChangeApi = get(named("live")),
                analyticsLogger = get(),
                scheduleChangeFilter = get(),
                latestVisit = get(),
                fetchBackEndMessages = get(),
            )
        }

        factory<ScheduleChangeFilter> {
            ScheduleChangeFilter(accountUseCase = get())
        }

        factory<DarkModeChanger> {
            DarkModeChanger(settings = get())
        }
        // A single, so every consumer reads time through the same provider instance.
        single<TimeProvider> {
            CurrentTimeDataProviderImpl()
        }
        // One Settings instance is shared by DarkModeChanger, AlarmRepositoryApi and any other
        // consumer.
        single<com.russhwolf.settings.Settings> {
            Settings()
        }
        // A factory, so each consumer gets its own AnalyticsLogger, all wrapping the
        // FirebaseAnalytics factory and the single MultiLogger.
        factory<AnalyticsLogger> {
            AnalyticsLogger(
                firebaseAnalyticsDelegate = get(),
                multiLogger = get()
            )
        }

        // Artist Repositories

        factory<ArtistRepositoryApi> {
            ArtistRepositoryApi(
                TAG_LIVE,
                localApi = get(),
                remoteApi = get(),
                analyticsLogger = get(),
                multiLogger = get()
            )
        }

        // With no type argument, this is registered under ArtistRemoteApi itself, which is the
        // type ArtistRepositoryApi asks for.
        factory {
            ArtistRemoteApi(get())
        }

        // Artist Database

        factory<ArtistLocalApi> {
            ArtistLocalApi(
                TAG_LIVE,
                dbQueries = get<LiveDatabase>(named("live")).artistQueries
            )
        }

        factory<SeenRepositoryApi> {
            SeenRepositoryApi(
                TAG_LIVE,
                localApi = get(),
                remoteApi = get(),
            )
        }
        // Registered under SeenLocalApi itself, and backed by the "live" database's
        // seen-performance queries.
        factory {
            SeenLocalApi(
                TAG_LIVE,
                dbQueries = get<LiveDatabase>(named("live")).seenPerformanceQueries
            )
        }

        factory<AlarmRepositoryApi> {
            // All four query objects come from the "live" database. sharedPreferences is the
            // single Settings, so writes here are visible to DarkModeChanger and to any other
            // holder of Settings.
            AlarmRepositoryApi(
                TAG_LIVE,
                favoritePerformanceQueries = get<LiveDatabase>(named("live")).favoritePerformanceQueries,
                publishedEventsQueries = get<LiveDatabase>(named("live")).publishedEventsQueries,
                myEventsQueries = get<LiveDatabase>(named("live")).myEventsQueries,
                alarmQueries = get<LiveDatabase>(named("live")).alarmQueries,
                sharedPreferences = get<com.russhwolf.settings.Settings>(),
                analyticsLogger = get(),
                multiLogger = get()
            )
        }

        factory<AlarmLocalApi> {
            // This is built from the same four "live" query objects as AlarmRepositoryApi, but
            // without settings or loggers.
            AlarmLocalApi(
                TAG_LIVE,
                favoritePerformanceQueries = get<LiveDatabase>(named("live")).favoritePerformanceQueries,
                publishedEventsQueries = get<LiveDatabase>(named("live")).publishedEventsQueries,
                myEventsQueries = get<LiveDatabase>(named("live")).myEventsQueries,
                alarmQueries = get<LiveDatabase>(named("live")).alarmQueries,
            )
        }

        single<FestivalExportRemoteSource>  {
            FestivalExportRemoteSource()
        }

        // Account Repositories

        factory<AccountRepositoryApi> {
            AccountRepositoryApi(
                localApi = get(),
                remoteApi = get()
            )
        }

        factory<AccountLocalApi> {
            AccountLocalApi(
                dbQueries = get()
            )
        }

        factory<AccountRemoteApi> {
            AccountRemoteApi(
                database = get()
            )
        }

        // Database queries

        factory<FavoritePerformanceQueries> {
            // The query factories below re-read a property of the single "live" database on each
            // get, so every query object comes from that one database and never from "draft" or
            // "demo".
            get<LiveDatabase>(named("live")).favoritePerformanceQueries
        }
        factory<ArtistQueries> {
            get<LiveDatabase>(named("live")).artistQueries
        }

        factory<AlarmQueries> {
            get<LiveDatabase>(named("live")).alarmQueries
        }

        factory<YearDataQueries> {
            get<LiveDatabase>(named("live")).yearDataQueries
        }

        factory<SeenPerformanceQueries> {
            get<LiveDatabase>(named("live")).seenPerformanceQueries
        }

        factory<AccountQueries> {
            get<LiveDatabase>(named("live")).accountQueries
        }

        factory<PublishedEventsQueries> {
            get<LiveDatabase>(named("live")).publishedEventsQueries
        }

        // The qualifier on each LiveDatabase is the only key that separates it: every
        // get(named("live")), get(named("draft")) or get(named("demo")) in this module resolves
        // against one of these three, so renaming one breaks those lookups when they are first
        // resolved, not when the module loads.
        single<LiveDatabase>(named("live")) {
            LiveDatabase(driver = get())
        }

        // Each of the three databases is built with the same unqualified get() for its driver.
        single<LiveDatabase>(named("draft")) {
            LiveDatabase(driver = get())
        }

        single<LiveDatabase>(named("demo")) {
            LiveDatabase(driver = get())
        }

        single<FirebaseFirestore> {
            Firebase.firestore
        }

        // Built once, so every consumer logs through the same remote and native logger pair, in
        // the order given in the list.
        single<MultiLogger> {
            MultiLogger(listOf(RemoteLogger().multiplatformLogger, NativeLogger().multiplatformLogger))
        }

        single<ScheduleChangeNotifier> {
            // As a single, this keeps the first instance of every dependency it receives for the
            // app's lifetime, including factory-made ones. ILastStateProvider and
            // GridItemSpanCalculator are not defined in this module, so another loaded module must
            // provide them or the first resolution fails.
            ScheduleChangeNotifier(
                updateFestivalDataUseCase = get(),
                fetchBackEndMessages = get(),
                multiLogger = get<MultiLogger>(),
                draftNewsSenderApi = get(),
                laststateProvider = get<ILastStateProvider>(),
                gridItemSpanCalculator = get<GridItemSpanCalculator>()
            )
        }

        single<OpenOSSettings> {
            openOSSettings()
        }

        single<BatteryOptimizedChecker> {
            BatteryOptimizedChecker()
        }

        // Messaging Database

        factory<NotificationMessageQueries> {
            get<LiveDatabase>(named("live")).notificationMessageQueries
        }

        factory<CurrentVersionStateQueries> {
            get<LiveDatabase>(named("live")).currentVersionStateQueries
        }
    }
}
