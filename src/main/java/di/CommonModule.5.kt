package di

import coil3.PlatformContext
import com.evdevio.database.AccountQueries
import com.evdevio.database.AlarmQueries
import com.evdevio.database.ArtistQueries
import com.evdevio.database.CurrentVersionStateQueries
import com.evdevio.database.FavoritePerformanceQueries
import com.evdevio.database.LiveDatabase
import com.evdevio.database.NotificationMessageQueries
import com.evdevio.database.PublishedEventsQueries
import com.evdevio.database.SeenPerformanceQueries
import com.evdevio.database.YearDataQueries
import data.DatabaseMigrations
import data.account.AccountLocalApi
import data.account.AccountLocalSource
import data.account.AccountRemoteApi
import data.account.AccountRemoteSource
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.firestore.firestore
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import org.koin.dsl.module

val commonModule = module {
    // Requires a ContentSource as the first parameter, which is forwarded to the nested query
    // lookups.
    factory<AccountLocalApi> { accountLocalApi(this, it) }

    factory<AccountRemoteApi> { accountRemoteApi(it) }

    // Callers must pass a ContentSource via parametersOf; its named value picks which database
    // singleton the queries come from.
    factory { favoritePerformanceQueries(this, it, it.component1()) }

    factory { artistQueries(this, it, it.component1()) }

    // These queries always come from the live database, whatever content source the caller is
    // using.
    factory<AlarmQueries> { alarmQueries(this, it) }

    // Same rule as above: a missing ContentSource parameter fails at resolution, and the chosen
    // source decides the database.
    factory { yearDataQueries(this, it, it.component1()) }

    factory<SeenPerformanceQueries> { seenPerformanceQueries(this, it) }

    factory<AccountQueries> { liveAccountQueries(this, it) }

    factory<PublishedEventsQueries> { publishedEventsQueries(this, it) }

    // All three databases share the LiveDatabase type, so the qualifier is the only thing that
    // tells them apart; each is created once and shared by every query factory that names it.
    single<LiveDatabase>(named("live")) { liveDatabase(this, it) }

    single<LiveDatabase>(named("draft")) { draftDatabase(this, it) }

    single<LiveDatabase>(named("demo")) { demoDatabase(this, it) }
    single<FirebaseFirestore> { firebaseFirestore(this, it) }

    single<MultiLogger> { multiLogger(this, it) }

    single<ScheduleChangeNotifier> { scheduleChangeNotifier(this, it) }

    single<OpenOSSettings> { openOSSettings(this, it) }

    single<BatteryOptimizedChecker> { batteryOptimizedChecker(this, it) }

    factory<NotificationMessageQueries> { notificationMessageQueries(this, it) }

    factory<CurrentVersionStateQueries> { currentVersionStateQueries(this, it) }
}

private fun Scope.accountRemoteApi(
    p: ParametersHolder,
): AccountRemoteApi = AccountRemoteSource(
    get(),
    get(),
    get(),
    get(),
    get()
)

private fun Scope.favoritePerformanceQueries(it1: Scope, it: ParametersHolder?, contentSource: ContentSource) : FavoritePerformanceQueries = get<LiveDatabase>(
    qualifier = named(contentSource.named)
).favoritePerformanceQueries

private fun Scope.artistQueries(it1: Scope, it: ParametersHolder?, contentSource: ContentSource) : ArtistQueries {
    return get<LiveDatabase>(
        qualifier = named(contentSource.named)
    ).artistQueries
}

private fun Scope.alarmQueries(
    it1: Scope,
    it: ParametersHolder?,
): AlarmQueries = get<LiveDatabase>(
    qualifier = named("live")
).alarmQueries

private fun Scope.yearDataQueries(
    it1: Scope,
    it: ParametersHolder?,
    contentSource: ContentSource,
): YearDataQueries {
    return get<LiveDatabase>(qualifier = named(contentSource.named))
        .yearDataQueries
}

private fun Scope.seenPerformanceQueries(
    it1: Scope,
    it: ParametersHolder?,
): SeenPerformanceQueries = get<LiveDatabase>(
    qualifier = named("live")
).seenPerformanceQueries

private fun Scope.liveAccountQueries(
    it1: Scope,
    it: ParametersHolder?,
): AccountQueries = get<LiveDatabase>(
    qualifier = named("live")
).accountQueries

private fun Scope.publishedEventsQueries(
    it1: Scope,
    it: ParametersHolder?,
): PublishedEventsQueries {
    return get<LiveDatabase>(
            qualifier = named("live")
        ).publishedEventsQueries
}

private fun Scope.liveDatabase(
    it1: Scope,
    it: ParametersHolder?,
): LiveDatabase {
    val dbName = "databaseVersionLive"
    val liveDriver = createSqlDriver()
    // Migration runs on the raw driver before LiveDatabase wraps it, so no query object is handed
    // out against an unmigrated schema. Each database passes its own name so it is migrated
    // separately.
    DatabaseMigrations.databaseMigration(dbName, liveDriver, get(), get())
    return LiveDatabase(liveDriver)
}

private fun Scope.draftDatabase(
    it1: Scope,
    it: ParametersHolder?,
): LiveDatabase {
    val dbName = "databaseVersionDraft"
    val driver = createDraftSqlDriver()
    DatabaseMigrations.databaseMigration(dbName, driver, get(), get())
    return LiveDatabase(driver)
}

private fun Scope.demoDatabase(
    it1: Scope,
    it: ParametersHolder?,
): LiveDatabase {
    val dbName = "databaseVersionDemo"
    val driver = createDemoSqlDriver()
    DatabaseMigrations.databaseMigration(dbName, driver, get(), get())
    return LiveDatabase(driver)
}

private fun Scope.firebaseFirestore(
    it1: Scope,
    it: ParametersHolder?,
): FirebaseFirestore {
    val firestore = Firebase.firestore
    // Set before the instance is returned, and the instance is a single, so every user sees
    // Firestore with local persistence turned off.
    firestore.setSettings(persistenceEnabled = false)
    return firestore
}

private fun Scope.multiLogger(
    it1: Scope,
    it: ParametersHolder?,
): MultiLogger = createLogger()

private fun Scope.scheduleChangeNotifier(
    it1: Scope,
    it: ParametersHolder,
): ScheduleChangeNotifier = CreateScheduleChangeNotifier()

private fun Scope.openOSSettings(
    it1: Scope,
    it: ParametersHolder?,
): OpenOSSettings = createOpenSettings()

/**
 * The PlatformContext must be the first parameter. Because this is a single, only the parameter
 * from the first resolution is ever used.
 */
private fun Scope.batteryOptimizedChecker(
    it1: Scope,
    it: ParametersHolder,
): BatteryOptimizedChecker = createBatteryOptimizerChecker(it.component1<PlatformContext>())

private fun Scope.notificationMessageQueries(
    it1: Scope,
    param: ParametersHolder?,
): NotificationMessageQueries = get<LiveDatabase>(
    qualifier = named(ContentSource.Live.named)
).notificationMessageQueries

private fun Scope.currentVersionStateQueries(
    it1: Scope,
    param: ParametersHolder?,
): CurrentVersionStateQueries = get<LiveDatabase>(
    qualifier = named(ContentSource.Live.named)
).currentVersionStateQueries

private fun Scope.accountLocalApi(it1: Scope, it: ParametersHolder): AccountLocalApi {
    val contentSource: ContentSource = it.component1()
    // The demo source reads accounts from its own database; every other source uses the live account queries.
    val accountQueries = when (contentSource) {
            is ContentSource.Demo -> get<LiveDatabase>(named(contentSource.named)).accountQueries
            else -> get<AccountQueries>()
        }
    // yearDataQueries receives the same content source, so it reads from the database chosen for
    // this account source.
    return  AccountLocalSource(
        accountQueries = accountQueries,
        yearDataQueries = get { parametersOf(contentSource) },
        settings = get(),
        currentVersionStateQueries = get { parametersOf(contentSource) },
    )
}
