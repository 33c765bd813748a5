/*
 * Retrofit API: one suspend GET, resolved against RetrofitClient's current base URL.
 */
package com.welvibex.tools.http

import com.welvibex.tools.bean.CheckVersionBean
import retrofit2.http.GET

interface ApiService {
    @GET("api/requestVersion")
    suspend fun requestVersion(): BaseResponse<CheckVersionBean>
}
