/*
 * Reads and writes an event's JSON export over HTTP. Both calls build the same URL from the data
 * source, account and event ids, and reject a non-success status through checked. They run inside
 * exportCall, which turns any exception into a logged Failure, so callers only ever receive a
 * ResultOf.
 */
package data.festivalexport

import common.serviceUrl
import data.account.ResultOf
import data.webexport.FestivalExport
import di.MultiLogger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

/**
 * The event-data web export: one JSON file per event, under the data source (production or dev
 * event data), read by attendees and written when an event is published.
 */
class FestivalExportRemoteSource(
    private val httpClient: HttpClient,
    private val logger: MultiLogger,
    private val dataSourceParam: String,
) {
    suspend fun getFestivalExport(accountId: String, eventId: String): ResultOf<FestivalExport> = exportCall("get", accountId, eventId) {
        // checked runs before the body is read, so an error response is never parsed as an export.
        httpClient.get(exportUrl(accountId, eventId)).checked().body<FestivalExport>()
    }

    suspend fun putFestivalExport(export: FestivalExport): ResultOf<Unit> = exportCall<Unit>("put", export.accountId, export.eventId) {
        httpClient.put(exportUrl(export.accountId, export.eventId)) {
            contentType(ContentType.Application.Json)
            // The export is sent as a JSON body, and nothing is read back from the response.
            setBody(export)
        }.checked()
    }

    private fun exportUrl(accountId: String, eventId: String) =
        serviceUrl("https://eventexport.example.com/export/$dataSourceParam/$accountId/$eventId.json")

    private fun HttpResponse.checked() = apply {
        // A status outside the success range, such as 404, becomes an exception carrying the URL
        // and status, which exportCall then logs and wraps.
        if (!status.isSuccess()) throw IllegalStateException("Event export ${request.url}: HTTP $status")
    }

    private suspend fun <T> exportCall(action: String, accountId: String, eventId: String, block: suspend () -> T): ResultOf<T> = try {
        ResultOf.Success(block())
    } catch (e: Exception) {
        logger.e("Festival export $action failed for $accountId/$eventId", e)
        ResultOf.Failure(e)
    }
}
