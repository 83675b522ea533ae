/*
 * Each function here takes a Koin scope and a parameter holder and builds one implementation,
 * pulling its dependencies from the scope. The artist and account factories read a ContentSource
 * as their first parameter. They pass it on through parametersOf, so the local, remote and query
 * objects they pull in are built for that same source. Demo content gets demo repositories that
 * never resolve a remote API, while the other sources get repositories backed by one. The seen and
 * alarm factories ignore their parameters and take no ContentSource.
 */
package di

import alarms.FestivalAlarmHelper
import com.russhwolf.settings.Settings
import com.evdevio.database.AlarmQueries
import com.evdevio.database.ArtistQueries
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.FavoritePerformanceQueries
import com.evdevio.database.SeenPerformanceQueries
import common.ImageUploader
import common.TimeProvider
import common.analytics.AnalyticsLogger
import data.account.AccountLocalApi
import data.account.AccountRemoteApi
import data.account.AccountRepository
import data.account.AccountRepositoryApi
import data.account.AccountRepositoryDemo
import data.alarms.AlarmLocalApi
import data.alarms.AlarmLocalSource
import data.alarms.AlarmRepository
import data.alarms.AlarmRepositoryApi
import data.artist.ArtistLocalApi
import data.artist.ArtistLocalSource
import data.artist.ArtistRemoteApi
import data.artist.ArtistRemoteSource
import data.artist.ArtistRepository
import data.artist.ArtistRepositoryApi
import data.artist.ArtistRepositoryDemo
import data.festivalexport.FestivalExportRemoteSource
import data.seen.SeenLocalApi
import data.seen.SeenLocalSource
import data.seen.SeenRepository
import data.seen.SeenRepositoryApi
import dev.gitlive.firebase.analytics.FirebaseAnalytics
import dev.gitlive.firebase.firestore.FirebaseFirestore
import io.ktor.client.HttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

// Koin factory and single bindings for analytics, artist, seen, alarm, festival export
// and account sources and repositories.
internal fun analyticsLoggerFactory(
    scope: Scope,
    params: ParametersHolder,
): AnalyticsLogger {
    // The platform decides whether Firebase analytics is looked up at all.
    val platform = createOsPlatform()
    val logger = scope.get<MultiLogger>()
    // On Desktop the logger gets null and FirebaseAnalytics is never requested from the scope, so
    // only the other platforms need a FirebaseAnalytics binding.
    val analytics = when (platform) {
        is OSPlatform.Desktop -> null
        else -> scope.get<FirebaseAnalytics>()
    }

    return AnalyticsLogger(
        platform = platform,
        analyticsKmpLogger = logger,
        firebaseAnalytics = analytics,
    )
}

internal fun artistRepositoryApiFactory(
    scope: Scope,
    params: ParametersHolder
): ArtistRepositoryApi {
    // Reads the first Koin parameter as the ContentSource, so callers resolving
    // ArtistRepositoryApi must supply it.
    val (contentSource: ContentSource) = params

    // Both branches pass the same contentSource to the local API, but only the non-Demo branch
    // resolves ArtistRemoteApi.
    return if (contentSource is ContentSource.Demo) {
        ArtistRepositoryDemo(
            local = scope.get<ArtistLocalApi> { parametersOf(contentSource) },
            logger = scope.get<MultiLogger>(),
            settings = scope.get<Settings>(),
        )
    } else {
        ArtistRepository(
            local = scope.get<ArtistLocalApi> { parametersOf(contentSource) },
            remote = scope.get<ArtistRemoteApi> { parametersOf(contentSource) },
            logger = scope.get<MultiLogger>(),
            settings = scope.get<Settings>(),
        )
    }
}

internal fun artistRemoteApiFactory(
    scope: Scope,
    params: ParametersHolder
): ArtistRemoteApi {
    // Unlike the local side, this source receives contentSource directly instead of forwarding it
    // to its dependencies.
    val (contentSource: ContentSource) = params
    return ArtistRemoteSource(
        firebaseFirestore = scope.get<FirebaseFirestore>(),
        logger = scope.get<MultiLogger>(),
        contentSource = contentSource,
        imageUploader = scope.get<ImageUploader>(),
        remoteDataSource = scope.get<FestivalExportRemoteSource>(),
    )
}

internal fun artistLocalApiFactory(
    scope: Scope,
    params: ParametersHolder
): ArtistLocalApi {
    val (contentSource: ContentSource) = params

    // Artist and favorite queries are resolved per contentSource, while CurrentVersionStateQueries
    // is resolved without parameters, so one binding serves every source.
    return ArtistLocalSource(
        artistQueries = scope.get<ArtistQueries> { parametersOf(contentSource) },
        favoritePerformanceQueries = scope.get<FavoritePerformanceQueries> { parametersOf(contentSource) },
        currentDatabaseVersionQueries = scope.get<CurrentVersionStateQueries>(),
        settings = scope.get<Settings>(),
        contentSource = contentSource,
    )
}

/**
 * Seen data has no ContentSource split, so the parameter holder goes unused and the local API is
 * resolved plainly.
 */
internal fun seenRepositoryApiFactory(
    scope: Scope,
    params: ParametersHolder
): SeenRepositoryApi = SeenRepository(
    seenLocalApi = scope.get<SeenLocalApi>(),
)

internal fun seenLocalApiFactory(
    scope: Scope,
    params: ParametersHolder
): SeenLocalApi = SeenLocalSource(scope.get<SeenPerformanceQueries>())

/**
 * AlarmRepository combines stored alarms with the alarm helper, settings and time provider, none
 * of them keyed by ContentSource.
 */
internal fun alarmRepositoryApiFactory(
    scope: Scope,
    params: ParametersHolder
): AlarmRepositoryApi = AlarmRepository(
    alarmLocalApi = scope.get<AlarmLocalApi>(),
    alarmHelper = scope.get<FestivalAlarmHelper>(),
    settings = scope.get<Settings>(),
    timeProvider = scope.get<TimeProvider>(),
    logger = scope.get<MultiLogger>(),
)

internal fun alarmLocalApiFactory(
    scope: Scope,
    params: ParametersHolder
): AlarmLocalApi = AlarmLocalSource(scope.get<AlarmQueries>())

internal fun festivalExportRemoteSourceFactory(
    scope: Scope,
    params: ParametersHolder
): FestivalExportRemoteSource {
    // The production project, or an unset project id, reads the production event data.
    val dataSourceParam = if (firebaseProjectId == "example-prod-project-id" || firebaseProjectId.isEmpty()) {
        "eventdata"
    } else {
        "eventdata-dev"
    }
    
    // Only the exact project id compared above, or an empty one, yields "eventdata"; every other
    // id yields "eventdata-dev", which is handed to the export source here.
    return FestivalExportRemoteSource(
        httpClient = scope.get<HttpClient>(),
        logger = scope.get<MultiLogger>(),
        dataSourceParam = dataSourceParam,
    )
}

internal fun accountRepositoryApiFactory(
    scope: Scope,
    params: ParametersHolder
): AccountRepositoryApi {
    val (contentSource: ContentSource) = params

    // This when has no else branch, so as an expression it must cover every ContentSource value,
    // and adding a source means adding a branch here.
    return when(contentSource) {
        ContentSource.Demo -> {
            AccountRepositoryDemo(
                local = scope.get<AccountLocalApi> { parametersOf(contentSource) },
            )
        }

        // Live and Draft share the full repository and differ only in the contentSource forwarded
        // to the local and remote account APIs.
        ContentSource.Live, ContentSource.Draft -> {
            AccountRepository(
                local = scope.get<AccountLocalApi> { parametersOf(contentSource) },
                remote = scope.get<AccountRemoteApi> { parametersOf(contentSource) },
                logger = scope.get<MultiLogger>(),
                settings = scope.get<Settings>(),
                timeProvider = scope.get<TimeProvider>(),
            )
        }
    }
}
