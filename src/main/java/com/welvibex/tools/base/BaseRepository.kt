package com.welvibex.tools.base

import com.welvibex.tools.http.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class BaseRepository {

    /** Runs the request off the main thread and returns its reply. */
    suspend fun <T> request(block: suspend () -> BaseResponse<T>): BaseResponse<T> =
        withContext(Dispatchers.IO) { block() }
}
