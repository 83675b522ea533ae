package di

import com.evdevio.database.LiveDatabase
import com.evdevio.database.MyEventsQueries
import com.evdevio.database.SubscriptionTopicQueries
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
import data.subscriptiontopics.SubscriptionTopicsLocalApi
import data.subscriptiontopics.SubscriptionTopicsLocalSource
import data.subscriptiontopics.SubscriptionTopicsRepository
import data.subscriptiontopics.SubscriptionTopicsRepositoryApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import ui.screens.eventinfo.EventInfoOpenType
import ui.screens.eventinfo.EventInfoViewModel
import ui.screens.myevents.MyEventViewModel
import ui.screens.searchevents.SearchEventViewModel

//    ####################################### Subscription Topics #######################

fun createSubscriptionTopicsRepositoryApi(
    scope: Scope,
    parameters: ParametersHolder,
): SubscriptionTopicsRepositoryApi {
    // The helper is created directly, while every other dependency is resolved from the scope by
    // its declared parameter type.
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
    return SubscriptionTopicsLocalSource(
        logger = scope.get(),
        subscriptionQueries = scope.get()
    )
}

fun createSubscriptionTopicQueries(
    scope: Scope,
    parameters: ParametersHolder,
): SubscriptionTopicQueries {
    // The queries come from the database registered under the Live qualifier. An unqualified
    // lookup would not match that definition.
    return scope.get<LiveDatabase>(named(ContentSource.Live.named))
        .subscriptionTopicQueries
}

//    ####################################### Subscription Topics #######################

//    ####################################### My Events  #######################

fun createMyEventRepositoryApi(scope: Scope, parameters: ParametersHolder): MyEventRepositoryApi {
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
    // This reads from the same Live-qualified database as the subscription topic queries, so both
    // query sets share one database.
    return scope.get<LiveDatabase>(named(ContentSource.Live.named))
        .myEventsQueries
}

//    ####################################### My Events  #######################


//    ####################################### My Events Page #######################

fun createMyEventViewModel(
    scope: Scope,
    parameters: ParametersHolder,
): MyEventViewModel {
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
    // Each scope.get() is resolved by the constructor parameter's type, so a definition for every
    // one of these types must be registered.
    return SearchEventViewModel(
        settings = scope.get(),
        logger = scope.get(),
        publishEventApi = scope.get(),
        myEventRepositoryApi = scope.get(),
        OSPlatform = scope.get()
    )
}

//    ####################################### Search Event Page #######################


//    ####################################### Event  Info #######################

fun createEventInfoViewModel(
    scope: Scope,
    parameters: ParametersHolder,
): EventInfoViewModel {
    // The view model takes two positional parameters, and their order is fixed. Index 0 must be an
    // EventInfoOpenType and index 1 a Boolean for notifications. Koin fails at resolution if
    // either is missing or of another type.
    return EventInfoViewModel(
        eventInfoState = parameters.elementAt(0, EventInfoOpenType::class),
        isNotificationEnabled = parameters.elementAt(1, Boolean::class),
        OSPlatform = scope.get(),
        myEventsApi = scope.get(),
        subscriptionTopics = scope.get(),
        logger = scope.get(),
        storeLauncher = createStoreLauncher(),
        analyticsLogger = scope.get(),
        oSPlatform = scope.get(),
        publishEventApi = scope.get()
    )
}

//    ####################################### Event  Info #######################


//    ####################################### Message  #######################

fun createMessagingRepositoryApi(
    scope: Scope,
    parameters: ParametersHolder,
): MessagingRepositoryApi {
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
    // The remote source reads from the Firestore instance registered in the scope.
    return MessagingRemoteSource(
        firestore = scope.get(),
        logger = scope.get()

    )
}

fun createMessagingLocalApi(
    scope: Scope,
    parameters: ParametersHolder,
): MessagingLocalApi {
    return MessagingLocalSource(
        logger = scope.get(),
        notificationMessages = scope.get(),
        settings = scope.get()
    )
}

//    ####################################### Messages #######################
