package di

import com.russhwolf.settings.Settings
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.PublishedEventRemoteSource
import dev.gitlive.firebase.firestore.FirebaseFirestore
import io.ktor.client.HttpClient

/**
 * The published events' remote: Firestore documents publishedEvents/{firestoreDocName}/events/{accountId},
 * so production ("eventdata") and development ("eventdata-dev") events stay apart. On desktop the
 * Firestore client serves them; logger, settings and httpClient are not needed here.
 */
fun createPublishedEventRemoteSource(
    firebaseFirestore: FirebaseFirestore,
    logger: MultiLogger,
    settings: Settings,
    httpClient: HttpClient,
    firestoreDocName: String,
): PublishedEventRemoteApi =
    PublishedEventRemoteSource(firebaseFirestore.collection("publishedEvents").document(firestoreDocName).collection("events"))
