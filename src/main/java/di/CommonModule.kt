/*
 * Sets up the Koin dependency graph for the app by registering platform helpers, Firebase clients,
 * SQL databases and their query objects, local, remote and repository data layers, and per-screen
 * view models. Singles are built once and then reused. Factories build a fresh object on every
 * resolution. Many factories read positional parameters that callers pass with parametersOf, so
 * the caller must keep their order and types. Three LiveDatabase singles are told apart by the
 * qualifiers "live", "draft" and "demo". Query and account factories pick among them with a
 * ContentSource, so one module can serve live, draft and demo data.
 */
package di

import alarms.FestivalAlarmHelper
import alarms.createFestivalAlarms
import coil3.PlatformContext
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
import com.russhwolf.settings.Settings
import common.ImageCacher
import common.ImageUploader
import common.R2ImageUploader
import common.R2ImageUploaderDemo
import common.TimeProvider
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.DatabaseMigrations
import data.account.AccountLocalApi
import data.account.AccountLocalSource
import data.account.AccountRemoteApi
import data.account.AccountRemoteSource
import data.account.AccountRepositoryApi
import data.account.model.Account
import data.account.model.YearData
import data.alarms.AlarmLocalApi
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistRemoteApi
import data.artist.ArtistRepositoryApi
import data.festivalexport.FestivalExportRemoteSource
import data.messaging.MessagingLocalApi
import data.messaging.MessagingLocalSource
import data.messaging.MessagingRemoteApi
import data.messaging.MessagingRemoteSource
import data.messaging.MessagingRepository
import data.messaging.MessagingRepositoryApi
import data.myevents.MyEventLocalApi
import data.myevents.MyEventLocalSource
import data.myevents.MyEventRepository
import data.myevents.MyEventRepositoryApi
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventLocalSource
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepository
import data.publishedevents.PublishedEventRepositoryApi
import data.seen.SeenLocalApi
import data.seen.SeenRepositoryApi
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsLocalSource
import data.subscriptiontopics.SubscriptionTopicsRepository
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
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
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import home.ScheduleChangeFilter
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module
import ui.screens.accountoverview.AccountViewModel
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.grid.GridViewModel
import ui.screens.home.HomeViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.scheduledNotifications.ScheduledNotificationsSubViewModel
import ui.screens.searchevents.SearchEventViewModel
import ui.screens.settings.SettingsViewModel
import ui.screens.signin.AuthenticationViewModel

/**
 * Order inside the module block does not matter for resolution, because Koin resolves each
 * definition lazily when it is first requested. A later definition that binds the same type and
 * qualifier overrides an earlier one, depending on the Koin override settings.
 */
val commonModule: Module = module {
    single<OSPlatform> { createOsPlatform() }
    single<KeyboardListener> { createDesktopKeyboardListener() }
    // Resolves the registered Settings single, so the alarm helper shares its key-value store with
    // the rest of the graph.
    single<FestivalAlarmHelper> { createFestivalAlarms(get<Settings>()) }
    single<NotificationPermissionRequester> { createNotificationPermissionRequester() }

    // Callers must supply a Float parameter. The third argument is fixed at 30.
    factory { parametersHolder ->
        GridViewModel(get<AnalyticsLogger>(), parametersHolder.get<Float>(), 30, createSettings())
    }

    // The destructured parameters require callers to pass an AppMode first and a PlatformContext
    // second. The context is not forwarded to AccountViewModel.
    factory { (appMode: AppMode, context: PlatformContext) ->
        val settings = get<Settings>()

        // Demo mode swaps in the demo repositories and content source.
        val userRepository: UserRepositoryApi = if (appMode is AppMode.Normal) {
            get<UserRepositoryApi>()
        } else {
            get<UserRepositoryDemo>()
        }
        // In normal mode the account and artist repositories are built over ContentSource.Draft,
        // not Live, so this screen reads and writes draft data. Any other mode uses
        // ContentSource.Demo.
        val accountRepository: AccountRepositoryApi = if (appMode is AppMode.Normal) {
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
        // The uploader branch tests for AppMode.Demo while the repository branches test for
        // AppMode.Normal. A mode that is neither would get the registered uploader together with
        // the demo repositories.
        val imageUploader: ImageUploader = if (appMode is AppMode.Demo) {
            R2ImageUploaderDemo()
        } else {
            get<ImageUploader>()
        }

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

    // Single, so every resolution of UserRepositoryApi shares one repository and one
    // UserRemoteSource.
    single<UserRepositoryApi> { UserRepository(get<UserRemoteApi>(), get<MultiLogger>()) }

    // Registered only under its concrete type, not UserRepositoryApi, so callers must ask for
    // UserRepositoryDemo explicitly, as the account factory does.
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
        // The four URLs are passed positionally in this order: reset, create, email verification,
        // lookup. Swapping two of them would send requests to the wrong operation.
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
        // Resolves the OSPlatform single. On Desktop the factory yields null, so consumers must
        // accept a nullable FirebaseAnalytics.
        val osPlatform = get<OSPlatform>()
        if (osPlatform !is OSPlatform.Desktop) Firebase.analytics else null
    }

    // Factory, but every resolution returns the same Firebase.auth accessor, so callers still
    // share one auth state.
    factory<FirebaseAuth> { Firebase.auth }

    factory { messageGuestsViewModel(it) }
    // These three are singles, so any parameters passed on a later resolution are ignored. The
    // first built instance is returned.
    single { publishedEventRepositoryApi(it) }
    single { publishedEventRemoteApi(it) }
    single { publishedEventLocalApi(it) }
    factory { eventNotificationViewModel(it) }
    factory { eventNotificationSettingsViewModel(it) }
    factory { settingsViewModel(it) }
    factory { ringToneProvider(it) }
    factory { firebaseFunctions(it) }
    // One shared HttpClient backs UserRemoteSource, the published-event remote source and
    // R2ImageUploader.
    single { httpClient(it) }
    factory { imageUploader(it) }

    // Callers must pass a ContentSource as the first parameter. accountLocalApi reads it with
    // component1.
    factory<AccountLocalApi> { accountLocalApi(this, it) }

    factory<AccountRemoteApi> { accountRemoteApi(it) }

    // it.component1() throws if the caller passed no parameters. The first parameter must be the
    // ContentSource that selects the database.
    factory { favoritePerformanceQueries(this, it, it.component1()) }

    factory { artistQueries(this, it, it.component1()) }

    // Always backed by the live database, so no parameter is needed.
    factory<AlarmQueries> { alarmQueries(this, it) }

    factory { yearDataQueries(this, it, it.component1()) }

    factory<SeenPerformanceQueries> { seenPerformanceQueries(this, it) }

    factory<AccountQueries> { liveAccountQueries(this, it) }

    factory<PublishedEventsQueries> { publishedEventsQueries(this, it) }

    // The name strings here must match the values of ContentSource.named used by the lookups
    // below. Otherwise a lookup such as named(contentSource.named) finds no definition.
    single<LiveDatabase>(named("live")) { liveDatabase(this, it) }

    single<LiveDatabase>(named("draft")) { draftDatabase(this, it) }

    single<LiveDatabase>(named("demo")) { demoDatabase(this, it) }
    single<FirebaseFirestore> { firebaseFirestore(this, it) }

    // One MultiLogger is shared by every repository, source and view model that asks for it.
    single<MultiLogger> { multiLogger(this, it) }

    single<ScheduleChangeNotifier> { scheduleChangeNotifier(this, it) }

    single<OpenOSSettings> { openOSSettings(this, it) }

    // Single that reads a PlatformContext from its first parameter. Only the first resolution must
    // supply it, because later ones return the cached instance.
    single<BatteryOptimizedChecker> { batteryOptimizedChecker(this, it) }

    // Both query factories read from the live database regardless of the parameters they receive.
    factory<NotificationMessageQueries> { notificationMessageQueries(this, it) }

    factory<CurrentVersionStateQueries> { currentVersionStateQueries(this, it) }

    // Registrations for the builders above and in CommonModuleFactories.kt
        single<SubscriptionTopicsRepositoryApi> {
            createSubscriptionTopicsRepositoryApi(this, it)
        }
        single<SubscriptionTopicsLocalApi> {
            createSubscriptionTopicsLocalApi(this, it)
        }
        factory<SubscriptionTopicQueries> {
            createSubscriptionTopicQueries(this, it)
        }
        single<MyEventRepositoryApi> {
            createMyEventRepositoryApi(this, it)
        }
        single<MyEventLocalApi> {
            createMyEventLocalApi(this, it)
        }
        factory<MyEventsQueries> {
            createMyEventsQueries(this, it)
        }
        // Factories, so each screen resolution builds a new view model with its own state.
        factory<MyEventViewModel> {
            createMyEventViewModel(this, it)
        }
        factory<SearchEventViewModel> {
            createSearchEventViewModel(this, it)
        }
        // Callers must pass an EventInfoOpenType first and a Boolean second.
        // createEventInfoViewModel reads them by index and type.
        factory<EventInfoViewModel> {
            createEventInfoViewModel(this, it)
        }
        single<MessagingRepositoryApi> {
            createMessagingRepositoryApi(this, it)
        }
        single<MessagingRemoteApi> {
            createMessagingRemoteApi(this, it)
        }
        single<MessagingLocalApi> {
            createMessagingLocalApi(this, it)
        }
        // Takes five positional parameters in a fixed order. See draftViewModel for the casts.
        factory<DraftViewModel> {
            draftViewModel(it)
        }
        // Takes three positional parameters: a DarkModeState, a ContentSource and a demo flag.
        factory<HomeViewModel> {
            homeViewModel(it)
        }
        factory<ScheduleChangeFilter> {
            scheduleChangeFilter()
        }
        factory<DarkModeChanger> {
            darkModeChanger()
        }
        single<TimeProvider> {
            timeProvider()
        }
        // Same Settings type as the import, spelled out in full. This single is what
        // get<Settings>() returns throughout the module.
        single<com.russhwolf.settings.Settings> {
            settings()
        }
        factory<AnalyticsLogger> {
            analyticsLoggerFactory(this, it)
        }
        // Factory, so every parametersOf(ContentSource) request gets a separate repository
        // instance built for that source.
        factory<ArtistRepositoryApi> {
            artistRepositoryApiFactory(this, it)
        }
        factory<ArtistRemoteApi> {
            artistRemoteApiFactory(this, it)
        }
        factory<ArtistLocalApi> {
            artistLocalApiFactory(this, it)
        }
        factory<SeenRepositoryApi> {
            seenRepositoryApiFactory(this, it)
        }
        factory<SeenLocalApi> {
            seenLocalApiFactory(this, it)
        }
        factory<AlarmRepositoryApi> {
            alarmRepositoryApiFactory(this, it)
        }
        factory<AlarmLocalApi> {
            alarmLocalApiFactory(this, it)
        }
        // Single, so one export source is shared across the app.
        single<FestivalExportRemoteSource>  {
            festivalExportRemoteSourceFactory(this, it)
        }
        // Callers pass the ContentSource through parametersOf. Views such as DraftViewModel and
        // PaymentSubViewModel each get their own instance.
        factory<AccountRepositoryApi> {
            accountRepositoryApiFactory(this, it)
        }
}

//    ####################################### Subscription Topics #######################

fun createSubscriptionTopicsRepositoryApi(
    scope: Scope,
    parameters: ParametersHolder,
): SubscriptionTopicsRepositoryApi {
    // local, logger and settings are resolved by the constructor's parameter types. The helper is
    // built directly by createSubscriptionTopicHelper and not taken from the graph.
    return SubscriptionTopicsRepository(
        local = scope.get(),
        helper = createSubscriptionTopicHelper(),
        logger = scope.get(),
        settings = scope.get()
    )
}

fun createSubscriptionTopicsLocalApi(
    scope: Scope,
    parameters: ParametersHolder,
): SubscriptionTopicsLocalApi {
    // subscriptionQueries resolves the SubscriptionTopicQueries factory below, which always uses
    // the live database.
    return SubscriptionTopicsLocalSource(
        logger = scope.get(),
        subscriptionQueries = scope.get()
    )
}

fun createSubscriptionTopicQueries(
    scope: Scope,
    parameters: ParametersHolder,
): SubscriptionTopicQueries {
    // Subscription topics come only from the live database, whatever content source the rest of
    // the screen uses.
    return scope.get<LiveDatabase>(named(ContentSource.Live.named))
        .subscriptionTopicQueries
}

//    ####################################### Subscription Topics #######################

//    ####################################### My Events  #######################

fun createMyEventRepositoryApi(scope: Scope, parameters: ParametersHolder): MyEventRepositoryApi {
    // local resolves the MyEventLocalApi single, so repository and local source are both built
    // once and shared.
    return MyEventRepository(
        local = scope.get(),
        logger = scope.get(),
        settings = scope.get()
    )
}

fun createMyEventLocalApi(scope: Scope, parameters: ParametersHolder): MyEventLocalApi {
    return MyEventLocalSource(
        myEventsQueries = scope.get(),
        logger = scope.get(),
        settings = scope.get()
    )
}

fun createMyEventsQueries(scope: Scope, parameters: ParametersHolder): MyEventsQueries {
    // My events are stored only in the live database.
    return scope.get<LiveDatabase>(named(ContentSource.Live.named))
        .myEventsQueries
}

//    ####################################### My Events  #######################


//    ####################################### My Events Page #######################

fun createMyEventViewModel(
    scope: Scope,
    parameters: ParametersHolder,
): MyEventViewModel {
    // subscriptionTopics resolves the SubscriptionTopicsRepositoryApi single, so this screen
    // shares topic state with the event-info screen.
    return MyEventViewModel(
        myEventsApi = scope.get(),
        logger = scope.get(),
        subscriptionTopics = scope.get(),
        analyticsLogger = scope.get()
    )
}

//    ####################################### My Events Page #######################

//    ####################################### Search Event Page #######################


fun createSearchEventViewModel(
    scope: Scope,
    parameters: ParametersHolder,
): SearchEventViewModel {
    // publishEventApi resolves the PublishedEventRepositoryApi single, which is shared with the
    // account and event-info view models.
    return SearchEventViewModel(
        settings = scope.get(),
        logger = scope.get(),
        publishEventApi = scope.get(),
        myEventRepositoryApi = scope.get(),
        osPlatform = scope.get()
    )
}

//    ####################################### Search Event Page #######################


//    ####################################### Event  Info #######################

fun createEventInfoViewModel(
    scope: Scope,
    parameters: ParametersHolder,
): EventInfoViewModel {
    // elementAt checks each parameter against the given class, so a caller who swaps the
    // EventInfoOpenType and Boolean gets a resolution error rather than a silent mix-up.
    return EventInfoViewModel(
        eventInfoState = parameters.elementAt(0, EventInfoOpenType::class),
        isNotificationEnabled = parameters.elementAt(1, Boolean::class),
        platform = scope.get(),
        myEventsApi = scope.get(),
        subscriptionTopics = scope.get(),
        logger = scope.get(),
        storeLauncher = createStoreLauncher(),
        analyticsLogger = scope.get(),
        osPlatform = scope.get(),
        publishEventApi = scope.get()
    )
}

//    ####################################### Event  Info #######################


//    ####################################### Message  #######################

fun createMessagingRepositoryApi(
    scope: Scope,
    parameters: ParametersHolder,
): MessagingRepositoryApi {
    // The repository combines the MessagingLocalApi and MessagingRemoteApi singles. Both are built
    // on first use of this single.
    return MessagingRepository(
        local = scope.get(),
        remote = scope.get(),
        logger = scope.get(),
        settings = scope.get()
    )
}

fun createMessagingRemoteApi(
    scope: Scope,
    parameters: ParametersHolder,
): MessagingRemoteApi {
    // firestore resolves the FirebaseFirestore single, which already has persistence disabled.
    return MessagingRemoteSource(
        firestore = scope.get(),
        logger = scope.get()

    )
}

fun createMessagingLocalApi(
    scope: Scope,
    parameters: ParametersHolder,
): MessagingLocalApi {
    // notificationMessages resolves the live-database NotificationMessageQueries factory.
    return MessagingLocalSource(
        logger = scope.get(),
        notificationMessages = scope.get(),
        settings = scope.get()
    )
}

//    ####################################### Messages #######################

// Koin definitions for the message, event, settings and account view models,
// the published-event repository and its data sources, the shared HTTP client
// and the image uploader.

private fun Scope.messageGuestsViewModel(params: ParametersHolder) = MessageGuestsViewModel(
    messagingRepositoryApi = get(),
    artistRepositoryApi = get<ArtistRepositoryApi> { parametersOf(ContentSource.Live) },
    logger = get(),
)

/**
 * The fourth constructor argument is resolved by the type PublishedEventRepository declares at
 * that position.
 */
private fun Scope.publishedEventRepositoryApi(params: ParametersHolder): PublishedEventRepositoryApi {
    val remote = get<PublishedEventRemoteApi>()
    val local = get<PublishedEventLocalApi>()
    val logger = get<MultiLogger>()
    return PublishedEventRepository(remote, local, logger, get())
}

/**
 * The Firestore, logger, settings and HTTP client arguments are all shared singles.
 */
private fun Scope.publishedEventRemoteApi(params: ParametersHolder): PublishedEventRemoteApi =
    createPublishedEventRemoteSource(
        firebaseFirestore = get(),
        logger = get(),
        settings = get(),
        httpClient = get(),
        // Non-prod projects use the separate `eventdata-dev` document; prod
        // (or an unset project id) uses `eventdata`.
        firestoreDocName = if (firebaseProjectId == "YOUR_PROD_FIREBASE_PROJECT_ID" || firebaseProjectId.isEmpty())
            "eventdata" else "eventdata-dev",
    )

private fun Scope.publishedEventLocalApi(params: ParametersHolder): PublishedEventLocalApi =
    PublishedEventLocalSource(queries = get(), logger = get())

private fun Scope.eventNotificationViewModel(params: ParametersHolder): EventNotificationViewModel {
    // component1 to component3 read the first three parameters by position. Callers must pass
    // EventLookupData, then fromNotification, then forCurrentEvent, with the two Booleans in that
    // order, because swapping them compiles and resolves without error.
    val eventLookupData = params.component1<EventLookupData>()
    val fromNotification = params.component2<Boolean>()
    val forCurrentEvent = params.component3<Boolean>()
    return EventNotificationViewModel(
        eventLookupData = eventLookupData,
        messagingRepositoryApi = get(),
        artistRepositoryApi = get<ArtistRepositoryApi> { parametersOf(ContentSource.Live) },
        logger = get(),
        scheduleChangeNotifier = get(),
        settings = get(),
        fromNotification = fromNotification,
        forCurrentEvent = forCurrentEvent,
    )
}

private fun Scope.eventNotificationSettingsViewModel(params: ParametersHolder): EventNotificationSettingsViewModel {
    // Only the first parameter is read. Any extra parameters are ignored.
    val eventLookupData = params.component1<EventLookupData>()
    return EventNotificationSettingsViewModel(
        eventLookupData = eventLookupData,
        subscriptionTopicsApi = get(),
        logger = get(),
    )
}

private fun Scope.settingsViewModel(params: ParametersHolder): SettingsViewModel {
    // Callers must pass DarkModeState first and YearData second.
    val darkMode = params.component1<DarkModeState>()
    val yearData = params.component2<YearData>()
    val logger = get<AnalyticsLogger>()
    // The account repository is requested with ContentSource.Live. getOrNull lets construction
    // continue with a null ringtone provider when none can be resolved.
    return SettingsViewModel(
        yearData = yearData,
        settings = get(),
        alarmRepositoryApi = get(),
        accountRepositoryApi = get<AccountRepositoryApi> { parametersOf(ContentSource.Live) },
        ringToneProvider = getOrNull(),
        platform = get(),
        logger = logger,
        darkModeState = darkMode,
    )
}
/**
 * Registered as a factory, so each call builds a new provider through CreateRingtoneProvider.
 */
private fun Scope.ringToneProvider(params: ParametersHolder): RingToneProvider = CreateRingtoneProvider()

private fun Scope.firebaseFunctions(params: ParametersHolder): FirebaseFunctions = Firebase.functions

/**
 * The client decodes JSON bodies through Ktor content negotiation with a kotlinx Json
 * configuration.
 */
private fun Scope.httpClient(params: ParametersHolder): HttpClient = HttpClient {
    install(ContentNegotiation) {
        json(
            kotlinx.serialization.json.Json {
                // Fields in responses that the model classes do not declare are skipped instead of
                // making decoding fail.
                ignoreUnknownKeys = true
                // Alternative names declared with @JsonNames are not accepted when decoding. Only
                // the primary property names match.
                useAlternativeNames = false
            },
        )
    }
}

/**
 * Depends on FirebaseAuth, FirebaseFunctions, the shared HttpClient and the logger. All are
 * resolved by the graph.
 */
private fun Scope.imageUploader(params: ParametersHolder): ImageUploader = R2ImageUploader(
    firebaseAuth = get(),
    functions = get(),
    httpClient = get(),
    logger = get(),
)

// Factory and single builders that create the draft, home, schedule filter,
// dark mode, time and settings objects.

private fun Scope.settings(): Settings {
    // Used by the Settings single, so it runs once per Koin application. GridViewModel calls
    // createSettings() itself instead of resolving this single.
    return createSettings()
}

private fun Scope.timeProvider(): TimeProvider {
    // Returns the TimeProvider object itself, so the single and every direct reference are the
    // same instance.
    return TimeProvider
}

private fun Scope.darkModeChanger(): DarkModeChanger {
    return createDarkModeChanger()
}

private fun Scope.scheduleChangeFilter(): ScheduleChangeFilter {
    // messagingApi resolves the MessagingRepositoryApi single and timeProvider resolves the
    // TimeProvider object.
    return ScheduleChangeFilter(messagingApi = get(), timeProvider = get())
}

private fun Scope.homeViewModel(params: ParametersHolder): HomeViewModel {
    // Positional casts throw ClassCastException if a caller passes the parameters in another order
    // or with other types.
    val darkModeState = params[0] as DarkModeState
    val contentSource = params[1] as ContentSource
    val isDemo = params[2] as Boolean
    // For example, parameters (dark, ContentSource.Live, false) build both repositories for Live.
    // Parameters (dark, ContentSource.Live, true) build them for Demo, while ImageCacher still
    // receives Live. The platform is created directly with createOsPlatform() rather than taken
    // from the OSPlatform single.
    return HomeViewModel(
        dark = darkModeState,
        contentSource = contentSource,
        platform = createOsPlatform(),
        artistRepository = if (isDemo) get<ArtistRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
        else get<ArtistRepositoryApi>(qualifier = null) { parametersOf(contentSource) },
        alarmRepository = get(),
        accountRepository = if (isDemo) get<AccountRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
        else get<AccountRepositoryApi>(qualifier = null) { parametersOf(contentSource) },
        seenRepository = get(),
        timeProvider = get(),
        settings = get(),
        logger = get(),
        scheduleChangeNotifier = get(),
        messagingRepository = get(),
        analytics = get(),
        filter = get(),
        imageCacher = ImageCacher(
            contentSource = contentSource,
            logger = get(),
        )
    )
}

private fun Scope.draftViewModel(params: ParametersHolder): DraftViewModel {
    // The expected order is Account, YearData, DirectToPublishingType, demo flag, PlatformContext.
    // A mismatch fails at the cast. The context is read but not passed on.
    val account = params[0] as Account
    val yearData = params[1] as YearData
    val directToPublishingType = params[2] as DirectToPublishingType
    val isDemo = params[3] as Boolean
    val context = params[4] as PlatformContext
    val settings = get<Settings>()
    // Each repository get below resolves a factory, so DraftViewModel, PaymentSubViewModel and
    // EditArtistSubViewModel hold separate repository instances of the same source. With isDemo
    // false that source is Draft. With isDemo true it is Demo, and the image uploader is replaced
    // by R2ImageUploaderDemo.
    return DraftViewModel(
        directToPublishingType = directToPublishingType,
        settings = settings,
        account = account,
        yearData = yearData,
        artistRepository = if (isDemo) get<ArtistRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
        else get<ArtistRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Draft) },
        accountRepository = if (isDemo) get<AccountRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
        else get<AccountRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Draft) },
        publishedEvents = get(),
        logger = get(),
        paymentSubViewModel = PaymentSubViewModel(
            paymentRepository = if (isDemo) get<AccountRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
            else get<AccountRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Draft) },
            logger = get(),
            settings = get(),
            eventId = yearData.eventId,
            accountId = account.accountId
        ),
        editArtistSubViewModel = EditArtistSubViewModel(
            directToPublishingType = directToPublishingType,
            imageUploader = if (isDemo) R2ImageUploaderDemo() else get(),
            artistRepository = if (isDemo) get<ArtistRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Demo) }
            else get<ArtistRepositoryApi>(qualifier = null) { parametersOf(ContentSource.Draft) },
            logger = get(),
            settings = get(),
            eventYear = yearData,
            account = account,
        )
    )
}

/**
 * The five arguments are resolved by the types of AccountRemoteSource's constructor parameters in
 * order.
 */
private fun Scope.accountRemoteApi(
    params: ParametersHolder,
): AccountRemoteApi = AccountRemoteSource(
    get(),
    get(),
    get(),
    get(),
    get()
)

/**
 * Picks the live, draft or demo database from contentSource. For example, ContentSource.Draft
 * selects the database registered under the name it maps to.
 */
private fun Scope.favoritePerformanceQueries(scope: Scope, params: ParametersHolder?, contentSource: ContentSource) : FavoritePerformanceQueries = get<LiveDatabase>(
    qualifier = named(contentSource.named)
).favoritePerformanceQueries

private fun Scope.artistQueries(scope: Scope, params: ParametersHolder?, contentSource: ContentSource) : ArtistQueries {
    return get<LiveDatabase>(
        qualifier = named(contentSource.named)
    ).artistQueries
}

/**
 * Alarms always come from the live database. This is done by the literal "live" name rather than
 * ContentSource.Live.named.
 */
private fun Scope.alarmQueries(
    scope: Scope,
    params: ParametersHolder?,
): AlarmQueries = get<LiveDatabase>(
    qualifier = named("live")
).alarmQueries

/**
 * Like artistQueries, this follows the given content source, so year data can come from the draft
 * or demo database.
 */
private fun Scope.yearDataQueries(
    scope: Scope,
    params: ParametersHolder?,
    contentSource: ContentSource,
): YearDataQueries {
    return get<LiveDatabase>(qualifier = named(contentSource.named))
        .yearDataQueries
}

/**
 * Seen performances always come from the live database.
 */
private fun Scope.seenPerformanceQueries(
    scope: Scope,
    params: ParametersHolder?,
): SeenPerformanceQueries = get<LiveDatabase>(
    qualifier = named("live")
).seenPerformanceQueries

/**
 * Every caller that resolves AccountQueries, including accountLocalApi for non-demo sources, gets
 * live account data.
 */
private fun Scope.liveAccountQueries(
    scope: Scope,
    params: ParametersHolder?,
): AccountQueries = get<LiveDatabase>(
    qualifier = named("live")
).accountQueries

private fun Scope.publishedEventsQueries(
    scope: Scope,
    params: ParametersHolder?,
): PublishedEventsQueries {
    return get<LiveDatabase>(
            qualifier = named("live")
        ).publishedEventsQueries
}

private fun Scope.liveDatabase(
    scope: Scope,
    params: ParametersHolder?,
): LiveDatabase {
    // Each database passes its own name to the migration, so the live, draft and demo schemas are
    // migrated independently.
    val dbName = "databaseVersionLive"
    val liveDriver = createSqlDriver()
    // The migration runs on the driver before LiveDatabase wraps it, so queries never see an
    // unmigrated schema. Because this is a single, it runs once per Koin application. The two
    // trailing arguments are resolved by the parameter types that databaseMigration declares.
    DatabaseMigrations.databaseMigration(dbName, liveDriver, get(), get())
    return LiveDatabase(liveDriver)
}

private fun Scope.draftDatabase(
    scope: Scope,
    params: ParametersHolder?,
): LiveDatabase {
    val dbName = "databaseVersionDraft"
    // Same steps as the live database, but on the draft driver under its own migration name.
    val driver = createDraftSqlDriver()
    DatabaseMigrations.databaseMigration(dbName, driver, get(), get())
    return LiveDatabase(driver)
}

private fun Scope.demoDatabase(
    scope: Scope,
    params: ParametersHolder?,
): LiveDatabase {
    val dbName = "databaseVersionDemo"
    // Same steps again, on the demo driver under its own migration name.
    val driver = createDemoSqlDriver()
    DatabaseMigrations.databaseMigration(dbName, driver, get(), get())
    return LiveDatabase(driver)
}

private fun Scope.firebaseFirestore(
    scope: Scope,
    params: ParametersHolder?,
): FirebaseFirestore {
    val firestore = Firebase.firestore
    // Settings are applied before the instance is handed out, because Firestore settings must be
    // set before any other use. With persistence off, reads are not served from an on-device
    // offline cache.
    firestore.setSettings(persistenceEnabled = false)
    return firestore
}

private fun Scope.multiLogger(
    scope: Scope,
    params: ParametersHolder?,
): MultiLogger = createLogger()

private fun Scope.scheduleChangeNotifier(
    scope: Scope,
    params: ParametersHolder,
): ScheduleChangeNotifier = CreateScheduleChangeNotifier()

private fun Scope.openOSSettings(
    scope: Scope,
    params: ParametersHolder?,
): OpenOSSettings = createOpenSettings()

/**
 * The PlatformContext comes from the first parameter. Because the registration is a single, only
 * the first resolution needs to supply it.
 */
private fun Scope.batteryOptimizedChecker(
    scope: Scope,
    params: ParametersHolder,
): BatteryOptimizedChecker = createBatteryOptimizerChecker(params.component1<PlatformContext>())

private fun Scope.notificationMessageQueries(
    scope: Scope,
    params: ParametersHolder?,
): NotificationMessageQueries = get<LiveDatabase>(
    qualifier = named(ContentSource.Live.named)
).notificationMessageQueries

/**
 * Reads from the live database regardless of the parameters it receives.
 */
private fun Scope.currentVersionStateQueries(
    scope: Scope,
    params: ParametersHolder?,
): CurrentVersionStateQueries = get<LiveDatabase>(
    qualifier = named(ContentSource.Live.named)
).currentVersionStateQueries

private fun Scope.accountLocalApi(scope: Scope, params: ParametersHolder): AccountLocalApi {
    // component1 throws if no parameter was passed. The caller must supply the ContentSource.
    val contentSource: ContentSource = params.component1()
    // The demo source reads accounts from its own database; every other source uses the live account queries.
    val accountQueries = when (contentSource) {
            is ContentSource.Demo -> get<LiveDatabase>(named(contentSource.named)).accountQueries
            else -> get<AccountQueries>()
        }
    // Year-data queries follow contentSource. So with ContentSource.Draft, year data comes from
    // the draft database while account rows come from the live AccountQueries.
    return  AccountLocalSource(
        accountQueries = accountQueries,
        yearDataQueries = get { parametersOf(contentSource) },
        settings = get(),
        currentVersionStateQueries = get { parametersOf(contentSource) },
    )
}
