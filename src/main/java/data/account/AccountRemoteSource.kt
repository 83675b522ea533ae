/*
 * Account membership lives twice: one users/{e-mail} document per user and the memberEmails array
 * on the account, and each write that changes one also rewrites the other in the same batch. The
 * array is what getAccountList queries. The content source decides where year data is read from:
 * draft events come from Firestore documents, Live events from the published export.
 */
package data.account

import data.account.model.Account
import data.account.model.AccountNetwork
import data.account.model.YearData
import data.account.model.YearDataNetwork
import data.festivalexport.FestivalExportRemoteSource
import data.publishedevents.PublishedEventRemoteApi
import data.publishedevents.models.PublishedEvent
import data.user.AccountRole
import data.user.AccountUsers
import data.user.AccountUsersNetwork
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.FirebaseFirestore
import dev.gitlive.firebase.functions.functions
import di.ContentSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.Serializable

/**
 * Field name shared by the membership query and every batch that rewrites the array.
 */
private const val MEMBER_EMAILS = "memberEmails"

/**
 * Firestore documents: accounts/{accountId} (the account, plus memberEmails: its users' lowercase
 * e-mails), accounts/{accountId}/users/{lowercase e-mail} (each user's role; a user added by e-mail has
 * no uid until they first look at the account) and accounts/{accountId}/events/{eventId} (the event's
 * draft year data). Live year data is the event's published web export.
 */
class AccountRemoteSource(
    private val firebaseFirestore: FirebaseFirestore,
    private val auth: FirebaseAuth,
    private val festivalExport: FestivalExportRemoteSource,
    private val publishedEvents: PublishedEventRemoteApi,
    private val contentSource: ContentSource,
) : AccountRemoteApi {
    private val accounts get() = firebaseFirestore.collection("accounts")
    private fun users(accountId: String) = accounts.document(accountId).collection("users")
    /**
     * Lowercasing the id makes addresses that differ only in case land on one document.
     */
    private fun user(accountId: String, email: String) = users(accountId).document(email.lowercase())
    private fun event(accountId: String, eventId: String) = accounts.document(accountId).collection("events").document(eventId)

    /**
     * Any call that needs the signed-in identity fails with IllegalStateException when signed out.
     */
    private fun signedInUser() = auth.currentUser ?: throw IllegalStateException("Nobody is signed in")
    /**
     * A user with no e-mail yields an empty string here.
     */
    private fun signedInEmail() = signedInUser().email.orEmpty().lowercase()

    /**
     * Turns a missing document into NoSuchElementException instead of decoding empty data.
     */
    private fun DocumentSnapshot.existing(what: String) = apply { if (!exists) throw NoSuchElementException("No $what") }

    /**
     * Array-contains query: only accounts whose memberEmails list holds the signed-in user's
     * lowercase e-mail.
     */
    override suspend fun getAccountList(): List<Account> =
        accounts.where { MEMBER_EMAILS contains signedInEmail() }.get().documents.map { it.data<AccountNetwork>().mapToDomain() }

    override suspend fun getAccount(accountId: String): Account =
        accounts.document(accountId).get().existing("account $accountId").data<AccountNetwork>().mapToDomain()

    override suspend fun addAccount(account: Account) {
        val owner = signedInUser()
        // The update runs after the set within the batch; the set replaces the whole document, so
        // memberEmails written before it would be lost. The batch commits atomically, so the
        // account, its owner's user document and the array appear together.
        firebaseFirestore.batch()
            .set(accounts.document(account.accountId), account.mapToFirestore())
            .update(accounts.document(account.accountId), MEMBER_EMAILS to listOf(signedInEmail()))
            .set(user(account.accountId, signedInEmail()), AccountUsersNetwork(owner.uid, owner.email.orEmpty(), AccountRole.Owner))
            .commit()
    }

    // Merged, so the account keeps its memberEmails.
    override suspend fun editAccount(account: Account, publishedEvent: PublishedEvent?) {
        accounts.document(account.accountId).set(account.mapToFirestore(), merge = true)
        // The published event is written only when given, after the account and outside any batch.
        publishedEvent?.let { publishedEvents.savePublishedEvent(it) }
    }

    override suspend fun getAccountUsers(accountId: String): List<AccountUsers> {
        val signedInUserId = signedInUser().uid
        return users(accountId).get().documents.map { document ->
            val accountUser = document.data<AccountUsersNetwork>()
            // A user added by e-mail gets their uid when they first look at the account.
            if (accountUser.userId.isEmpty() && accountUser.email.lowercase() == signedInEmail()) {
                // The uid is written back to the same user document and the returned entry already
                // carries it.
                accountUser.copy(userId = signedInUserId).also { document.reference.set(it) }
            } else {
                accountUser
            }
        }.map { it.mapToDomain(signedInUserId) }
    }

    override suspend fun updateAccountUser(accountId: String, accountUser: AccountUsers) {
        firebaseFirestore.batch()
            .set(user(accountId, accountUser.email), accountUser.mapToFirestore())
            .update(accounts.document(accountId), MEMBER_EMAILS to (memberEmails(accountId) + accountUser.email.lowercase()).distinct())
            .commit()
    }

    /**
     * Removes the lowercase e-mail from the array; an address not listed leaves it unchanged.
     */
    override suspend fun removeAccountUser(accountId: String, accountUser: AccountUsers) {
        firebaseFirestore.batch()
            .delete(user(accountId, accountUser.email))
            .update(accounts.document(accountId), MEMBER_EMAILS to memberEmails(accountId) - accountUser.email.lowercase())
            .commit()
    }

    /**
     * Reads the current memberEmails array from the account document.
     */
    private suspend fun memberEmails(accountId: String): List<String> = accounts.document(accountId).get().get(MEMBER_EMAILS)

    /**
     * The account is merged so memberEmails survives; the event document is replaced whole.
     */
    override suspend fun saveEvent(account: Account, yearData: YearData) {
        firebaseFirestore.batch()
            .set(accounts.document(account.accountId), account.mapToFirestore(), merge = true)
            .set(event(account.accountId, yearData.eventId), yearData.mapToFirestore())
            .commit()
    }

    /**
     * Live reads the published export and rethrows its failure; other sources read the draft
     * document, whose absence throws NoSuchElementException.
     */
    override suspend fun getYearData(accountId: String, eventId: String): YearData = if (contentSource is ContentSource.Live) {
        when (val export = festivalExport.getFestivalExport(accountId, eventId)) {
            is ResultOf.Success -> export.result.toYearData()
            is ResultOf.Failure -> throw export.exception
        }
    } else {
        event(accountId, eventId).get().existing("year data of event $eventId").data<YearDataNetwork>().mapToDomain()
    }

    override suspend fun saveYearData(accountId: String, yearData: YearData) {
        // Not merged, so fields absent from the new year data are dropped from the document.
        event(accountId, yearData.eventId).set(yearData.mapToFirestore())
    }

    // The web export has no change feed, so Live year data is read once.
    override fun observeYearData(accountId: String, eventId: String): Flow<YearData> = if (contentSource is ContentSource.Live) {
        // Emits one value and completes; an error from the read reaches the collector.
        flow { emit(getYearData(accountId, eventId)) }
    } else {
        // Emits on every change to the event document; snapshots of a missing document are
        // dropped.
        event(accountId, eventId).snapshots.filter { it.exists }.map { it.data<YearDataNetwork>().mapToDomain() }
    }

    /**
     * Asks the getPaymentStatus callable and returns its paid flag.
     */
    override suspend fun isEventPaid(accountId: String, eventId: String): Boolean =
        Firebase.functions.httpsCallable("getPaymentStatus")(PaymentStatusRequest(accountId, eventId)).data<PaymentStatus>().paid
}

/**
 * Its property names are the keys the callable receives.
 */
@Serializable
private class PaymentStatusRequest(val accountId: String, val eventId: String)

/**
 * Decoded from the callable's reply.
 */
@Serializable
private class PaymentStatus(val paid: Boolean)
