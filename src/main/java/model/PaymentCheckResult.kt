/*
 * The outcome parsed from a payment check: a success flag and a text read from the response.
 */
package model

data class PaymentCheckResult(
    val isSuccess: Boolean,
    val message: String
)
