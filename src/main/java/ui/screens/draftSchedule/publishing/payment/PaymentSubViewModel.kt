package ui.screens.draftSchedule.publishing.payment

import com.russhwolf.settings.Settings
import data.account.AccountRepositoryApi
import data.account.ResultOf
import di.MultiLogger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.draft_payment_checking
import myapplication.shared.generated.resources.draft_payment_failed
import myapplication.shared.generated.resources.draft_payment_paid
import myapplication.shared.generated.resources.draft_payment_unpaid
import org.jetbrains.compose.resources.StringResource

/** Whether publishing the event is paid for, as last asked, with the line that tells it. */
sealed class PaymentState(val message: StringResource) {
    data object Checking : PaymentState(Res.string.draft_payment_checking)
    data object Paid : PaymentState(Res.string.draft_payment_paid)
    data object Unpaid : PaymentState(Res.string.draft_payment_unpaid)
    data object Failed : PaymentState(Res.string.draft_payment_failed)
}

/** The payment step of publishing: only a paid event is published. */
class PaymentSubViewModel(
    private val paymentRepository: AccountRepositoryApi,
    private val logger: MultiLogger,
    settings: Settings,
    private val eventId: String,
    private val accountId: String,
) {
    private val _paymentState = MutableStateFlow<PaymentState>(PaymentState.Checking)
    val paymentState: StateFlow<PaymentState> = _paymentState.asStateFlow()

    /** Asks the payment backend about the event; the answer is also kept in paymentState. */
    suspend fun checkPayment(): PaymentState {
        _paymentState.value = PaymentState.Checking
        val state = when (val paid = paymentRepository.isEventPaid(accountId, eventId)) {
            is ResultOf.Success -> if (paid.result) PaymentState.Paid else PaymentState.Unpaid
            is ResultOf.Failure -> PaymentState.Failed.also { logger.e("Payment state of $eventId unknown", paid.exception) }
        }
        _paymentState.value = state
        return state
    }
}
