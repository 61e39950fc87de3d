/*
 * Runs PaymentCheckRequest against a MockWebServer, and the client's interceptor sends every call
 * there. Each case queues one reply, checks trade number T1 and compares the Result's toString.
 * One test covers the POST body in both encodings and two reply shapes; the other covers HTTP
 * errors, bad replies and an unreachable server.
 */
package api.request

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentCheckRequestTest {
    private val server = MockWebServer()
    /**
     * Every request URL is rewritten to the mock server, whatever endpoint the request code
     * builds.
     */
    private val client = OkHttpClient.Builder().addInterceptor { chain ->
        chain.proceed(chain.request().newBuilder().url(server.url("/api/query")).build())
    }.build()

    @After
    fun tearDown() = server.shutdown()

    private fun check(type: PayloadType, body: String?, code: Int = 200): String {
        // A null body queues nothing; the last check uses this after shutdown.
        body?.let { server.enqueue(MockResponse().setResponseCode(code).setBody(it)) }
        return runBlocking { PaymentCheckRequest(NetworkManager(client)).paymentCheckResult("T1", type) }.toString()
    }

    @Test
    fun postsFieldsInChosenEncodingAndParsesBothShapes() {
        val json = """{"type":"payment.check_result","gateway":"qfpay","out_trade_no":"T1"}"""
        val form = "type=payment.check_result&gateway=qfpay&out_trade_no=T1"
        // Each row holds the encoding, the reply, the expected flag and message, and the expected
        // body sent. The first reply nests the list under response.data beside a true result. The
        // second has response itself as the list and no result, giving false. The third has a
        // non-boolean result and no list, giving false and an empty message.
        val cases = listOf(
            arrayOf("JSON", """{"data":{"result":true,"response":{"data":[{"pay_type":"800212"}]}}}""", "true, message=800212", json),
            arrayOf("FORM_DATA", """{"data":{"response":[{"pay_type":"7"}]}}""", "false, message=7", form),
            arrayOf("JSON", """{"data":{"result":"yes"}}""", "false, message=", json),
        )
        for ((type, body, result, sentBody) in cases) {
            assertEquals("Success(PaymentCheckResult(isSuccess=$result))", check(PayloadType.valueOf(type), body))
            val sent = server.takeRequest()
            assertEquals("POST", sent.method)
            val contentType = if (type == "JSON") "application/json" else "application/x-www-form-urlencoded"
            // startsWith is used because the JSON type carries a charset parameter.
            assertTrue(sent.getHeader("Content-Type")!!.startsWith(contentType))
            assertEquals(sentBody, sent.body.readUtf8())
        }
    }

    @Test
    fun errorsComeBackAsFailures() {
        assertEquals("Failure(java.io.IOException: HTTP error 500)", check(PayloadType.JSON, """{"data":{}}""", 500))
        assertEquals(1, client.connectionPool.idleConnectionCount()) // the error reply's connection is released
        assertEquals("Failure(java.lang.Exception: Missing 'data' object)", check(PayloadType.JSON, """{"result":true}"""))
        assertEquals("Failure(java.lang.Exception: Invalid JSON format)", check(PayloadType.FORM_DATA, "<html>"))
        server.shutdown()
        assertTrue(check(PayloadType.JSON, null).startsWith("Failure(java.net.ConnectException"))
    }
}
