/*
 * Builds the Retrofit ApiService on first use and caches it together with the base URL it was
 * built for.
 */
package com.welvibex.tools.http

import com.welvibex.tools.constant.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * One OkHttpClient is shared by every Retrofit instance that gets rebuilt, so its connection
     * pool and threads carry over.
     */
    private val client = OkHttpClient()
    private var baseUrl: String? = null
    private var api: ApiService? = null

    /** The API on ApiConfig.BASE_URL; rebuilt when BASE_URL has been changed since the last use. */
    val service: ApiService
        @Synchronized get() {
            val url = ApiConfig.BASE_URL
            // A cached instance is returned only for an identical URL string. @Synchronized keeps
            // two threads from building and storing at the same time.
            api?.let { if (url == baseUrl) return it }
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also { api = it; baseUrl = url }
        }
}
