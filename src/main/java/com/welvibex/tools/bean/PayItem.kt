/*
 * Payment item reply whose data holds the order fields under the server's own key names.
 * redirectUrl is a non-null String that defaults to empty, so reading it needs no null check;
 * every other field is nullable.
 */
package com.welvibex.tools.bean

data class PayItem(val data: Data? = null) {
    data class Data(
        val redirectUrl: String = "",
        val code_url: String? = null,
        val version: String? = null,
        val mer_no: String? = null,
        val mer_key: String? = null,
        val mer_order_no: String? = null,
        val create_time: String? = null,
        val expire_time: String? = null,
        val order_amt: String? = null,
        val notify_url: String? = null,
        val return_url: String? = null,
        val create_ip: String? = null,
        val goods_name: String? = null,
        val store_id: String? = null,
        val product_code: String? = null,
        val clear_cycle: String? = null,
        val pay_extra: String? = null,
        val sign: String? = null
    )
}
