/*
 * Creates one OkHttpClient with default settings on first use and hands that same instance to
 * every caller.
 */
package api.request

import okhttp3.OkHttpClient

object SharedHttpClient {
    private val instance: OkHttpClient by lazy { OkHttpClient() }

    @JvmStatic
    fun getClient(): OkHttpClient = instance
}
