/*
 * The states a payment check reports: loading, cancelled, a parsed result, or a failure whose
 * message may be null.
 */
package app.payment

import model.PaymentCheckResult

sealed class PaymentResult {
    object Cancelled : PaymentResult()

    object Loading : PaymentResult()

    data class Success(val result: PaymentCheckResult) : PaymentResult()

    data class Failed(val message: String?) : PaymentResult()
}
