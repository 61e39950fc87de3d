/*
 * Asks the payment API whether a trade has been paid and turns the reply into a
 * PaymentCheckResult. paymentCheckResult picks a JSON or form builder and sends fixed params plus
 * the trade number through BaseApiRequest. It hands a successful body to parseResponse, which
 * reads the top-level "data" object and calls extractPayType on it. Every failure, network or
 * parsing, comes back as Result.failure.
 */
package api.request

import app.log.Logger
import model.PaymentCheckResult
import org.json.JSONException
import org.json.JSONObject

class PaymentCheckRequest(
    networkManager: NetworkManager,
) : BaseApiRequest(networkManager) {

    private val apiUrl: String = "https://payments.example/api/query"

    private fun extractPayType(jsonObject: JSONObject): String {
        // 優先使用標準的 "data" 欄位
        val responseData = jsonObject.optJSONObject("response")
            ?.optJSONArray("data")
            ?.optJSONObject(0)
            ?.optString("pay_type")
        // optString never yields null, so once response.data[0] is an object, its pay_type is
        // returned even when that is an empty string, and the fallback is not tried.
        if (responseData != null) {
            return responseData
        }

        // 若沒有 "data" 欄位，則嘗試提取 "response" 陣列資料
        val responseArray = jsonObject.optJSONArray("response")
        val firstResponse = responseArray?.optJSONObject(0)
        val payTypeFromResponse = firstResponse?.optString("pay_type")

        // Reached only when the first path breaks off before an object; an empty string means no
        // pay type was found.
        return payTypeFromResponse ?: ""
    }

    private fun parseResponse(responseBody: String): Result<PaymentCheckResult> {
        return try {
            // A body without a top-level data object fails rather than defaulting.
            val dataObject = JSONObject(responseBody).optJSONObject("data")
                ?: return Result.failure(Exception("Missing 'data' object"))

            // A missing result counts as false.
            val result = dataObject.optBoolean("result", false)
            val payType = extractPayType(dataObject)

            Result.success(PaymentCheckResult(result, payType))
        } catch (e: JSONException) {
            Logger.error(e, "JSON parsing error")
            Result.failure(Exception("Invalid JSON format", e))
        } catch (e: Exception) {
            Logger.error(e, "Unexpected error during response processing")
            Result.failure(Exception("Unexpected error", e))
        }
    }

    suspend fun paymentCheckResult(
        outTradeNo: String,
        payloadType: PayloadType = PayloadType.JSON
    ): Result<PaymentCheckResult> {
        val params = mapOf(
            "type" to "payment.check_result",
            "gateway" to "qfpay",
            "out_trade_no" to outTradeNo
        )

        val builder = when (payloadType) {
            PayloadType.JSON -> JsonRequestBuilder()
            PayloadType.FORM_DATA -> FormRequestBuilder()
        }

        // Transport errors pass through unchanged; parseResponse already turns parse errors into
        // failures.
        return sendRequest(apiUrl, params, builder).fold(
            onSuccess = { responseBody ->
                Logger.debug("PaymentCheckRequest: Response body: $responseBody")
                try {
                    parseResponse(responseBody)
                } catch (e: JSONException) {
                    Result.failure(Exception("JSON parsing error: ${e.message}"))
                } catch (e: Exception) {
                    Result.failure(Exception("Unexpected error during response processing: ${e.message}"))
                }
            },
            onFailure = { Result.failure(it) }
        )
    }
}
