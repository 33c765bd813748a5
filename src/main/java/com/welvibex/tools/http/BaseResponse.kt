package com.welvibex.tools.http

/** The envelope the Retrofit endpoints reply with; data is the payload. */
data class BaseResponse<T>(val status: Int = 0, val data: T)
