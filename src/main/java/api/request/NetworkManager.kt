/*
 * Runs an OkHttp call on the IO dispatcher and returns the body text or any error as a Result,
 * never throwing.
 */
package api.request

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.gildor.coroutines.okhttp.await
import java.io.IOException

class NetworkManager(
    private val client: OkHttpClient = SharedHttpClient.getClient()
) {

    suspend fun sendRequest(request: Request): Result<String> =
        withContext(Dispatchers.IO) {
            try {
                val response = client.newCall(request).await()
                if (response.isSuccessful) {
                    // A missing body gives an empty string.
                    Result.success(response.body?.string().orEmpty())
                } else {
                    // Error responses are closed here; success bodies close when string() reads
                    // them.
                    response.close()
                    Result.failure(IOException("HTTP error ${response.code}"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
}
