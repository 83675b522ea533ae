package di

import coil3.PlatformContext

import com.russhwolf.settings.Settings

import common.ImageCacher
import common.R2ImageUploaderDemo
import common.TimeProvider
import common.states.DarkModeState
import data.account.AccountRepositoryApi
import data.account.model.Account
import data.account.model.YearData
import data.artist.ArtistRepositoryApi

import home.ScheduleChangeFilter
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import ui.screens.draftSchedule.DirectToPublishingType
import ui.screens.draftSchedule.DraftViewModel
import ui.screens.draftSchedule.editing.EditArtistSubViewModel
import ui.screens.draftSchedule.publishing.payment.PaymentSubViewModel
import ui.screens.home.HomeViewModel

// Factory and single builders that create the draft, home, schedule filter,
// dark mode, time and settings objects.

private fun Scope.settings(): Settings {
    return createSettings()
}

private fun Scope.timeProvider(): TimeProvider {
    // Returns the TimeProvider object itself, so every caller shares one instance.
    return TimeProvider
}

private fun Scope.darkModeChanger(): DarkModeChanger {
    return createDarkModeChanger()
}

private fun Scope.scheduleChangeFilter(): ScheduleChangeFilter {
    // Both arguments are resolved from this scope, so bindings for the messaging API and
    // TimeProvider must be registered.
    return ScheduleChangeFilter(messagingApi = get(), timeProvider = get())
}

private fun Scope.homeViewModel(params: ParametersHolder): HomeViewModel {
    // Parameters are positional: DarkModeState, ContentSource, Boolean. A wrong order or type
    // fails here with ClassCastException, and a shorter list fails with an index error.
    val darkModeState = params[0] as DarkModeState
    val contentSource = params[1] as ContentSource
    // When true, both repositories get ContentSource.Demo whatever the second parameter says, but
    // the ImageCacher still gets the passed contentSource.
    val isDemo = params[2] as Boolean
    return HomeViewModel(
        dark = darkModeState,
        contentSource = contentSource,
        appVersion = createOsPlatform(),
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
    // Expects Account, YearData, DirectToPublishingType, Boolean and PlatformContext in this
    // order, and each cast throws on a mismatch.
    val account = params[0] as Account
    val yearData = params[1] as YearData
    val directToPublishingType = params[2] as DirectToPublishingType
    val isDemo = params[3] as Boolean
    val context = params[4] as PlatformContext
    val settings = get<Settings>()
    // Outside demo mode every repository, the payment one included, is resolved with
    // ContentSource.Draft and never with a caller's source. Demo mode also swaps the image
    // uploader for R2ImageUploaderDemo.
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
