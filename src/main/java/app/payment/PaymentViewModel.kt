/*
 * Runs a payment check for a trade number in viewModelScope and reports it on a shared flow.
 * Loading comes first, then Success or Failed mapped from the request's Result.
 */
package app.payment

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.request.NetworkManager
import api.request.PaymentCheckRequest
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class PaymentViewModel @JvmOverloads constructor(
    private val request: PaymentCheckRequest = PaymentCheckRequest(NetworkManager())
) : ViewModel() {
    /**
     * No replay and no buffer: emit waits for current collectors, and one that subscribes later
     * misses states already sent. The UI must therefore collect before calling checkPayment.
     */
    private val _paymentState = MutableSharedFlow<PaymentResult>()
    val paymentState: SharedFlow<PaymentResult> = _paymentState.asSharedFlow()

    fun checkPayment(outTradeNo: String) {
        viewModelScope.launch {
            _paymentState.emit(PaymentResult.Loading)
            val state: PaymentResult = request.paymentCheckResult(outTradeNo).fold(
                onSuccess = { PaymentResult.Success(it) },
                onFailure = { PaymentResult.Failed(it.message) }
            )
            _paymentState.emit(state)
        }
    }
}
