package di

import common.ImageUploader
import common.R2ImageUploader
import common.analytics.AnalyticsLogger
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.YearData
import data.artist.ArtistRepositoryApi
import data.publishedevents.PublishedEventLocalApi
import data.publishedevents.PublishedEventLocalSource
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRepository
import data.publishedevents.PublishedEventRepositoryApi
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.functions.FirebaseFunctions
import dev.gitlive.firebase.functions.functions
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.module
import ui.screens.eventnotificationscreen.EventNotificationViewModel
import ui.screens.eventnotificationsettingsscreen.EventNotificationSettingsViewModel
import ui.screens.messageguests.EventLookupData
import ui.screens.messageguests.MessageGuestsViewModel
import ui.screens.settings.SettingsViewModel

// Koin definitions for the message, event, settings and account view models,
// the published-event repository and its data sources, the shared HTTP client
// and the image uploader.
val commonModule = module {
    // Each injection gets a new view model, with the artist repository resolved for live content.
    factory { messageGuestsViewModel(it) }
    // Like the two data sources below it, this is a single: it is created once, and any parameters
    // passed after the first request have no effect.
    single { publishedEventRepositoryApi(it) }
    single { publishedEventRemoteApi(it) }
    single { publishedEventLocalApi(it) }
    factory { eventNotificationViewModel(it) }
    factory { eventNotificationSettingsViewModel(it) }
    factory { settingsViewModel(it) }
    factory { ringToneProvider(it) }
    factory { firebaseFunctions(it) }
    // One client is built on first request and reused by every get(), including the remote event
    // source and the image uploader. Parameters passed on later requests are ignored.
    single { httpClient(it) }
    factory { imageUploader(it) }
}

private fun Scope.messageGuestsViewModel(it: ParametersHolder) = MessageGuestsViewModel(
    messagingRepositoryApi = get(),
    artistRepositoryApi = get<ArtistRepositoryApi> { parametersOf(ContentSource.Live) },
    logger = get(),
)

private fun Scope.publishedEventRepositoryApi(it: ParametersHolder): PublishedEventRepositoryApi {
    val remote = get<PublishedEventRemoteApi>()
    val local = get<PublishedEventLocalApi>()
    val logger = get<MultiLogger>()
    // The remote and local sources are singles, so this repository shares them with every other
    // consumer.
    return PublishedEventRepository(remote, local, logger, get())
}

private fun Scope.publishedEventRemoteApi(it: ParametersHolder): PublishedEventRemoteApi =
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

private fun Scope.publishedEventLocalApi(it: ParametersHolder): PublishedEventLocalApi =
    PublishedEventLocalSource(queries = get(), logger = get())

private fun Scope.eventNotificationViewModel(it: ParametersHolder): EventNotificationViewModel {
    // Parameters are positional: callers must pass EventLookupData, then fromNotification, then
    // forCurrentEvent. A missing or mistyped entry fails resolution.
    val eventLookupData = it.component1<EventLookupData>()
    val fromNotification = it.component2<Boolean>()
    val forCurrentEvent = it.component3<Boolean>()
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

private fun Scope.eventNotificationSettingsViewModel(it: ParametersHolder): EventNotificationSettingsViewModel {
    val eventLookupData = it.component1<EventLookupData>()
    return EventNotificationSettingsViewModel(
        eventLookupData = eventLookupData,
        subscriptionTopicsApi = get(),
        logger = get(),
    )
}

private fun Scope.settingsViewModel(it: ParametersHolder): SettingsViewModel {
    // Callers must pass DarkModeState first and YearData second.
    val darkMode = it.component1<DarkModeState>()
    val schedule = it.component2<YearData>()
    val logger = get<AnalyticsLogger>()
    return SettingsViewModel(
        yearData = schedule,
        settings = get(),
        alarmRepositoryApi = get(),
        accountRepositoryApi = get<AccountRepositoryApi> { parametersOf(ContentSource.Live) },
        ringToneProvider = getOrNull(),
        platform = get(),
        logger = logger,
        darkModeState = darkMode,
    )
}
private fun Scope.ringToneProvider(it: ParametersHolder): RingToneProvider = CreateRingtoneProvider()

/**
 * Although this is a factory, each call returns the default Firebase Functions instance.
 */
private fun Scope.firebaseFunctions(it: ParametersHolder): FirebaseFunctions = Firebase.functions

private fun Scope.httpClient(it: ParametersHolder): HttpClient = HttpClient {
    install(ContentNegotiation) {
        json(
            kotlinx.serialization.json.Json {
                // Response fields with no matching property are skipped, so extra server fields
                // never fail decoding.
                ignoreUnknownKeys = true
                // Only each property's primary serial name is matched; alternative names declared
                // on a property are not.
                useAlternativeNames = false
            },
        )
    }
}

private fun Scope.imageUploader(it: ParametersHolder): ImageUploader = R2ImageUploader(
    firebaseAuth = get(),
    functions = get(),
    httpClient = get(),
    logger = get(),
)
