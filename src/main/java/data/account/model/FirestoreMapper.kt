package data.account.model

/**
 * A domain model that converts to the form stored in Firestore.
 */
interface FirestoreMapper<T> {
    fun mapToFirestore(vararg param: String): T
}
