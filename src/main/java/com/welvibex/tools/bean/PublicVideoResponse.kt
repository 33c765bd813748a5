/*
 * Public video list reply; data defaults to an empty list, and entry strings are nullable.
 */
package com.welvibex.tools.bean

data class PublicVideoResponse(val data: List<DataBean> = emptyList()) {
    data class DataBean(
        val id: Int = 0,
        val title: String? = null,
        val long_link: String? = null,
        val image_long_link: String? = null
    )
}
