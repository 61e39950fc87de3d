/*
 * Lets subclasses build a request from a URL and payload with a chosen builder, then send it
 * through NetworkManager.
 */
package api.request

abstract class BaseApiRequest(
    protected val networkManager: NetworkManager
) {

    protected suspend fun sendRequest(
        url: String,
        payload: Map<String, Any>,
        builder: RequestBuilder
    ): Result<String> {
        val request = builder.build(url, payload)
        return networkManager.sendRequest(request)
    }
}
