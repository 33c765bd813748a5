/*
 * VIP list reply held in a MutableList; money and originalMoney are strings that default to "0".
 */
package com.welvibex.tools.bean

data class VipListResponse(val data: MutableList<DataBean>? = null) {
    data class DataBean(
        val id: Int = 0,
        val money: String = "0",
        val originalMoney: String = "0",
        val day_time: String? = null
    )
}
