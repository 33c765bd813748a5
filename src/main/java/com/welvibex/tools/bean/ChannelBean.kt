package com.welvibex.tools.bean

import com.google.gson.annotations.SerializedName

data class ChannelBean(val data: List<Channel>? = null) {
    data class Channel(
        val status: Int = 0,
        // Read under either spelling: the stand-in server writes status_num.
        @SerializedName(value = "statusNum", alternate = ["status_num"])
        val statusNum: Int = 0,
        val pay_status: String? = null
    )
}
