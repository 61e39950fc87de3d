/*
 * Turns a URL and a map of fields into an OkHttp POST request, using one of two interchangeable
 * encodings behind one interface: a JSON object body or a URL-encoded form body. PayloadType names
 * the same two choices.
 */
package api.request

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

interface RequestBuilder {
    fun build(url: String, payload: Map<String, Any>): Request
}

class JsonRequestBuilder : RequestBuilder {
    override fun build(url: String, payload: Map<String, Any>): Request {
        val body = JSONObject(payload).toString().toRequestBody(JSON_MEDIA_TYPE)
        return Request.Builder().url(url).post(body).build()
    }
}

class FormRequestBuilder : RequestBuilder {
    override fun build(url: String, payload: Map<String, Any>): Request {
        val body = FormBody.Builder().apply {
            // Every value goes in as its toString(), so a nested map or list is sent as its text
            // form, not as separate fields.
            payload.forEach { (key, value) -> add(key, value.toString()) }
        }.build()
        return Request.Builder().url(url).post(body).build()
    }
}

enum class PayloadType {
    JSON,
    FORM_DATA
}
