package com.welvibex.tools.bean

/** data is the order string handed to the payment SDK. */
data class OrderResponse(val data: String = "")
